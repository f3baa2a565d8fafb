package no.dravivio.common.db.xmldb.rdbms;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import no.dravivio.common.config.ConfigContainerImpl;
import no.dravivio.common.db.DataSourceInfo;

/**
 * Configuration of type "database" (&lt;id&gt;.database.xml): the data sources of the storage and
 * the SQL statements of their tables, by table, vendor and statement name. A statement given
 * without vendor serves every vendor.
 */
public class PluginConfigContainer extends ConfigContainerImpl {

    private List<DataSourceInfo> dataSources = new ArrayList<DataSourceInfo>();
    /**
     * Keyed by table, vendor and name. Each list keeps every statement with that key in file
     * order, so a table can have several create statements.
     */
    private Map<String, List<String>> statements = new HashMap<String, List<String>>();

    public PluginConfigContainer() {
        super();
    }

    void addDataSource(DataSourceInfo info) {
        dataSources.add(info);
    }

    void addStatement(String table, String vendor, String name, String sql) {
        String key = key(table, vendor, name);
        List<String> list = statements.get(key);
        if (list == null) {
            list = new ArrayList<String>();
            statements.put(key, list);
        }
        list.add(sql);
    }

    /**
     * Returns the data sources of the storage.
     */
    public List<DataSourceInfo> getDataSources() {
        ensureInitialized();
        return dataSources;
    }

    /**
     * Returns the statements with the given name for the table, in the order of the file, or
     * an empty array.
     */
    public String[] getStatements(Object table, Object vendor, String name) {
        ensureInitialized();
        List<String> list = statements.get(key(table, vendor, name));
        // A vendor-specific statement wins over the vendorless one. For example, with vendor "X",
        // the key "alarmlog/X/insert" is tried first, then "alarmlog//insert".
        if (list == null && vendor != null) {
            list = statements.get(key(table, null, name));
        }
        // A new array each call; an unknown name gives length 0, never null.
        return list == null ? new String[0] : list.toArray(new String[list.size()]);
    }

    /**
     * Prepares the (first) statement with the given name for the table on con.
     */
    public PreparedStatement getStatement(Connection con, Object table, Object vendor, String name) throws SQLException {
        String[] sql = getStatements(table, vendor, name);
        if (sql.length == 0) {
            throw new SQLException("No statement '" + name + "' for table " + table + " in " + getId() + ".database.xml");
        }
        // Only the first statement of the name is used; any others are ignored here.
        return con.prepareStatement(sql[0]);
    }

    public void clear() {
        super.clear();
        dataSources.clear();
        statements.clear();
    }

    private static String key(Object table, Object vendor, String name) {
        // Only the table is lower-cased; vendor and name must match exactly. For example,
        // ("AlarmLog", null, "insert") gives "alarmlog//insert", and a null table gives
        // "null/...".
        return String.valueOf(table).toLowerCase() + "/" + (vendor == null ? "" : vendor) + "/" + name;
    }
}
