package no.dravivio.common.db;

import java.util.List;

import no.dravivio.common.msg.DatabaseException;

/**
 * The storage system: the dataviews of its data sources.
 */
public interface IStorage {

    /**
     * Returns the dataview of the named data source, opening it on first use.
     */
    public IDataview getDataview(String name) throws DatabaseException;

    /**
     * Returns the descriptions of all data sources.
     */
    public List<DataSourceInfo> getDatasourceInfo();
}
