/*
 * Single-method contract that takes a Map to write, and implementations may throw any Exception.
 */
package no.dravivio.il.db;

import java.util.Map;

public interface IXmlMBeanWriter{
    public void write(Map map)
    throws Exception;
}
