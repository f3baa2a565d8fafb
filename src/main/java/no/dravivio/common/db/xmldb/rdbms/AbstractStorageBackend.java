package no.dravivio.common.db.xmldb.rdbms;

import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import no.dravivio.common.AxxIterator;
import no.dravivio.common.AxxIteratorWrapper;
import no.dravivio.common.Logger;
import no.dravivio.common.db.IDataview;
import no.dravivio.common.db.InitializeException;
import no.dravivio.common.msg.DatabaseException;

/**
 * Base of the storage backends kept in a relational database through JDBC. A backend is the
 * dataview of one data source: the subclass stores, reads and deletes its objects with SQL
 * and turns result rows (maps from column name to value, names in any case) into objects.
 * <p>
 * Life cycle, run by {@link #initialize}: {@link #configure}, {@link #open} (which creates
 * the schema from {@link #getCreateStatements} when {@link #assertSchema} fails), then
 * {@link #postConfigure}.
 */
public abstract class AbstractStorageBackend<T> implements IDataview {
    private static Logger log = Logger.getLogger(AbstractStorageBackend.class);

    private String name;
    private String url;
    private String user;
    private String password;
    private Connection connection;
    /**
     * Defaults to 0.
     */
    private int maxRowsInResultset = 0;

    /**
     * Sets up the backend for the data source name in the database at url and makes it ready
     * for use.
     */
    public void initialize(String name, String url, String user, String password, Properties config)
            throws SQLException, InitializeException {
        // The fields are set before configure, because open and the subclass hooks use name and
        // the connection settings.
        this.name = name;
        this.url = url;
        this.user = user;
        this.password = password;
        // Order matters: configure must come before open, since assertSchema and
        // getCreateStatements may depend on the configuration. postConfigure runs only once the
        // tables exist.
        configure(config);
        open();
        postConfigure(config);
    }

    protected abstract void configure(Properties config);

    public abstract void postConfigure(Properties config);

    /**
     * Tells whether the tables of this backend exist.
     */
    public abstract boolean assertSchema() throws SQLException;

    /**
     * The statements that create the tables of this backend, in order.
     */
    protected abstract String[] getCreateStatements();

    public abstract boolean insertSql(String id, Object object, boolean overwrite) throws SQLException, IllegalArgumentException;

    protected abstract boolean deleteSql(String id, Object object) throws SQLException, IllegalArgumentException;

    public abstract Object getSql(String id) throws SQLException, IOException, DatabaseException;

    /**
     * Runs a query; the caller closes the result set and its statement.
     */
    protected abstract ResultSet doQuery(String sql) throws SQLException, IllegalArgumentException;

    /**
     * Closes a result set of doQuery together with the statement doQuery made for it.
     */
    protected static void closeQuery(ResultSet rs) throws SQLException {
        // Taken before closing, since JDBC may not return the statement of a closed result set. It
        // is null for result sets that have no statement.
        Statement stmt = rs.getStatement();
        rs.close();
        if (stmt != null) {
            stmt.close();
        }
    }

    /**
     * Makes the object of one result row.
     */
    public abstract T createObject(Map<String, Object> row) throws IllegalArgumentException;

    public abstract String[] getSupportedClasses();

    public abstract String getVersionString();

    public abstract int getResourceCount() throws SQLException;

    public abstract String[] getResourceList() throws SQLException;

    public abstract String createUniqueId() throws SQLException;

    /**
     * Connects and creates the tables if they are missing.
     */
    public boolean open() throws SQLException, InitializeException {
        Connection con = getConnection();
        // Tables are created only when assertSchema reports them missing; existing tables are
        // never changed here.
        if (!assertSchema()) {
            log.info("Creating tables of data source " + name);
            String[] stmts = getCreateStatements();
            Statement stmt = con.createStatement();
            try {
                for (int i = 0; i < stmts.length; i++) {
                    stmt.execute(stmts[i]);
                }
            } catch (SQLException e) {
                throw new InitializeException("Could not create the tables of data source " + name, e);
            } finally {
                stmt.close();
            }
            // With auto-commit off the new tables would not be kept without this commit.
            if (!con.getAutoCommit()) {
                con.commit();
            }
        }
        return true;
    }

    /**
     * Closes the connection of this backend.
     */
    public void close(boolean waitForCompletion) {
        synchronized (this) {
            // The connection is dropped, so the next getConnection opens a fresh one.
            if (connection != null) {
                try {
                    connection.close();
                } catch (SQLException e) {
                    log.error("Could not close connection of data source " + name, e);
                }
                connection = null;
            }
        }
    }

    /**
     * Returns the connection shared by the operations of this backend.
     */
    public synchronized Connection getConnection() {
        // Made on first use and then shared by every operation of this backend until close.
        if (connection == null) {
            try {
                connection = createConnection();
            } catch (SQLException e) {
                // DatabaseException must be unchecked, since this method declares none; callers
                // get it as a runtime failure.
                throw new DatabaseException("Could not connect data source " + name + " to " + url, e);
            }
        }
        return connection;
    }

    /**
     * Opens a new connection to the database of this backend; the caller closes it.
     */
    public Connection createConnection() throws SQLException {
        // Not the shared connection; each call opens another one.
        return DriverManager.getConnection(url, user, password);
    }

    /**
     * The name of the data source, also the name of its table.
     */
    public String getName() {
        return name;
    }

    /**
     * The name of the database product.
     */
    public String getVendor() {
        try {
            // Opens the shared connection if needed, so connection failures still come as
            // DatabaseException.
            return getConnection().getMetaData().getDatabaseProductName();
        } catch (SQLException e) {
            return null;
        }
    }

    public int getMaxRowsInResultset() {
        return maxRowsInResultset;
    }

    public void setMaxRowsInResultset(int maxRows) {
        maxRowsInResultset = maxRows;
    }

    public boolean insert(String id, Object object, boolean overwrite) throws DatabaseException {
        try {
            return insertSql(id, object, overwrite);
        } catch (SQLException e) {
            throw new DatabaseException("Could not insert " + id + " into " + name, e);
        }
    }

    public boolean delete(String id, Object object) throws DatabaseException {
        try {
            return deleteSql(id, object);
        } catch (SQLException e) {
            throw new DatabaseException("Could not delete " + id + " from " + name, e);
        }
    }

    public Object get(String id) throws DatabaseException {
        try {
            return getSql(id);
        } catch (SQLException e) {
            throw new DatabaseException("Could not read " + id + " from " + name, e);
        } catch (IOException e) {
            throw new DatabaseException("Could not read " + id + " from " + name, e);
        }
    }

    /**
     * Runs the query and returns the objects made from its rows.
     */
    public AxxIterator query(String query) throws DatabaseException {
        try {
            List<Object> result = new ArrayList<Object>();
            ResultSet rs = doQuery(query);
            // A null result set from doQuery gives an empty result.
            if (rs != null) {
                while (rs.next()) {
                    // Every row is read before returning, so the iterator holds no open result
                    // set.
                    result.add(createObject(readRow(rs)));
                }
                closeQuery(rs);
            }
            return new AxxIteratorWrapper(result);
        } catch (SQLException e) {
            throw new DatabaseException("Query '" + query + "' on " + name + " failed", e);
        }
    }

    public int size(String query) throws DatabaseException {
        try {
            // The query argument is ignored; this is always the total count.
            return getResourceCount();
        } catch (SQLException e) {
            throw new DatabaseException("Could not count " + name, e);
        }
    }

    /**
     * Returns the current row of rs as a map from column name (in any case) to value, with the
     * blanks that CHAR columns pad strings with removed.
     */
    public static Map<String, Object> readRow(ResultSet rs) throws SQLException {
        ResultSetMetaData md = rs.getMetaData();
        // Case-insensitive keys let subclasses read "ID" or "id" alike. Two columns whose labels
        // differ only in case share one key, and the later column wins.
        Map<String, Object> row = new TreeMap<String, Object>(String.CASE_INSENSITIVE_ORDER);
        for (int i = 1; i <= md.getColumnCount(); i++) {
            Object value = rs.getObject(i);
            if (value instanceof String) {
                value = rtrim((String) value);
            }
            // The label rather than the name, so a column alias in the SQL becomes the key.
            row.put(md.getColumnLabel(i), value);
        }
        return row;
    }

    /** Removes the blanks a CHAR column pads its values with. */
    private static String rtrim(String s) {
        int end = s.length();
        // Only trailing blanks are removed: "abc  " becomes "abc", "  abc" stays the same, and "
        // " becomes "".
        while (end > 0 && s.charAt(end - 1) == ' ') {
            end--;
        }
        return s.substring(0, end);
    }

    public String getString(Map<String, Object> row, String column) {
        Object value = row.get(column);
        return value == null ? null : value.toString();
    }

    public long getLong(Map<String, Object> row, String column) {
        Object value = row.get(column);
        // SQL NULL and a missing column both give 0, the same as a stored 0. A value that is not a
        // Number fails with ClassCastException.
        return value == null ? 0 : ((Number) value).longValue();
    }

    public int getInt(Map<String, Object> row, String column) {
        Object value = row.get(column);
        return value == null ? 0 : ((Number) value).intValue();
    }

    public short getShort(Map<String, Object> row, String column) {
        Object value = row.get(column);
        return value == null ? 0 : ((Number) value).shortValue();
    }
}
