/*
 * Single-method contract that takes a Collection to write, and implementations may throw any
 * Exception.
 */
package no.dravivio.il.db;

import java.util.Collection;

public interface IXmlRelWriter{
    public void write(Collection mocs)
    throws Exception;
}
