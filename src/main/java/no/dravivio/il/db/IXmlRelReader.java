/*
 * Single-method contract that returns a Collection, and implementations may throw any Exception.
 */
package no.dravivio.il.db;

import java.util.Collection;

public interface IXmlRelReader{
    public Collection read()
    throws Exception;
}
