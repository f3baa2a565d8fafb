package no.dravivio.common.db;

import no.dravivio.common.AxxIterator;
import no.dravivio.common.msg.DatabaseException;

/**
 * A view of one data source of the storage: its resources by id, and queries over them.
 */
public interface IDataview {

    /**
     * Stores object under id; overwrite tells whether an existing resource may be replaced.
     */
    public boolean insert(String id, Object object, boolean overwrite) throws DatabaseException;

    /**
     * Deletes the resource id, or the given object.
     */
    public boolean delete(String id, Object object) throws DatabaseException;

    /**
     * Returns the resource with the given id, or null.
     */
    public Object get(String id) throws DatabaseException;

    /**
     * Returns the objects matching the query (a filter expression; "" for all).
     */
    public AxxIterator query(String query) throws DatabaseException;

    /**
     * Returns the number of resources held (the argument is not used by the SQL data sources).
     */
    public int size(String query) throws DatabaseException;
}
