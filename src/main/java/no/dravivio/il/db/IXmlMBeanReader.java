/*
 * Single-method contract that returns a Map, and implementations may throw any Exception.
 */
package no.dravivio.il.db;

import java.util.Map;

public interface IXmlMBeanReader {
    public Map read()
    throws Exception;
}
