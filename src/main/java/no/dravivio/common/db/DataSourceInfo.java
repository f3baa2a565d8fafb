package no.dravivio.common.db;

import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Properties;

/**
 * Description of one data source of the storage, as a map from field name to value ("Data
 * Source", "Description", "Storage Backend", "URL", "User Name", "Local"). The configuration
 * properties handed to its backend come along.
 */
public class DataSourceInfo extends HashMap<String, Object> {
    private static final long serialVersionUID = 1L;

    /**
     * Transient: not serialized with the map, so a deserialized copy has no config.
     */
    private transient Properties config;

    public DataSourceInfo(String name, String description, String storageBackend, boolean local, Properties config) {
        put("Data Source", name);
        // Stored as "" so the field always holds a string.
        put("Description", description == null ? "" : description);
        put("Storage Backend", storageBackend);
        // Kept as a Boolean in the map; isLocal reads it back.
        put("Local", Boolean.valueOf(local));
        this.config = config;
    }

    void setConnection(String url, String userName) {
        put("URL", url);
        put("User Name", userName);
    }

    public String getDataSourceName() {
        return (String) get("Data Source");
    }

    public String getDescription() {
        return (String) get("Description");
    }

    public String getStorageBackend() {
        return (String) get("Storage Backend");
    }

    public String getURL() {
        return (String) get("URL");
    }

    public String getUserName() {
        return (String) get("User Name");
    }

    /**
     * Tells whether the data source is held by the process itself rather than in the database.
     */
    public boolean isLocal() {
        // A missing or non-Boolean value reads as false.
        return Boolean.TRUE.equals(get("Local"));
    }

    /**
     * Returns the JDBC version of the driver for the URL, or "" if there is none.
     */
    public String getJDBCVersion() {
        try {
            // Throws SQLException when no registered driver accepts the URL, giving "".
            Driver driver = DriverManager.getDriver(getURL());
            // E.g. major 4 and minor 2 give "4.2".
            return driver.getMajorVersion() + "." + driver.getMinorVersion();
        } catch (SQLException e) {
            return "";
        }
    }

    Properties getConfig() {
        return config;
    }
}
