package no.dravivio.common.db;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import no.dravivio.common.AxxIterator;
import no.dravivio.common.AxxIteratorWrapper;
import no.dravivio.common.DirectoryView;
import no.dravivio.common.Logger;
import no.dravivio.common.as.ApplicationRunner;
import no.dravivio.common.config.ConfigManager;
import no.dravivio.common.db.xmldb.rdbms.AbstractStorageBackend;
import no.dravivio.common.db.xmldb.rdbms.PluginConfigContainer;
import no.dravivio.common.msg.DatabaseException;

/**
 * The storage system of the process. Its data sources and their SQL statements are described by
 * the configuration DEFAULT.database.xml. Local data sources are folders of files (property
 * Root); the SQL data sources are kept in the database named by
 * the profile property Storage.URL (user Storage.User, password Storage.Password), by default an
 * embedded database under ../datastore/db/.
 */
public class Storage implements IStorage {
    private static Logger log = Logger.getLogger(Storage.class);

    private static final String URL_PROPERTY = "Storage.URL";
    private static final String USER_PROPERTY = "Storage.User";
    private static final String PASSWORD_PROPERTY = "Storage.Password";
    /**
     * File database relative to the working directory. In HSQLDB, shutdown=true closes it with the
     * last connection, and write_delay=false writes each change at once.
     */
    private static final String DEFAULT_URL = "jdbc:hsqldb:file:../datastore/db/storage;shutdown=true;hsqldb.write_delay=false";
    private static final String CONFIG_ID = "DEFAULT";
    private static final String SYS_PROP = "sys_prop";

    private static Storage instance;

    private Map<String, IDataview> dataviews = new HashMap<String, IDataview>();
    private String url;
    private String user;
    private String password;

    private Storage() {
        Properties profile = ApplicationRunner.getCurrentProfile();
        // With no profile every property takes its default, so the embedded database is used.
        if (profile == null) {
            profile = new Properties();
        }
        url = profile.getProperty(URL_PROPERTY, DEFAULT_URL);
        user = profile.getProperty(USER_PROPERTY, "SA");
        password = profile.getProperty(PASSWORD_PROPERTY, "");
    }

    public static synchronized IStorage getInstance() {
        if (instance == null) {
            instance = new Storage();
        }
        return instance;
    }

    private PluginConfigContainer getConfig() {
        return (PluginConfigContainer) ConfigManager.Default.lookup().getContainer("database", CONFIG_ID, true);
    }

    public List<DataSourceInfo> getDatasourceInfo() {
        // A new list, so callers may change it without changing the configuration's list.
        List<DataSourceInfo> list = new ArrayList<DataSourceInfo>(getConfig().getDataSources());
        for (DataSourceInfo info : list) {
            // Local data sources have no database, so their connection is reported as empty.
            if (info.isLocal()) {
                info.setConnection("", "");
            } else {
                info.setConnection(url, user);
            }
        }
        return list;
    }

    /**
     * Returns the dataview of the named data source; the first request creates its backend,
     * creating its tables if they are missing.
     */
    public synchronized IDataview getDataview(String name) throws DatabaseException {
        // One view per name, created once and shared by every caller. Guarded by this method's
        // lock.
        IDataview view = dataviews.get(name);
        if (view == null) {
            DataSourceInfo info = null;
            // The search does not stop at a match, so if two data sources share a name, the last
            // one in the configuration wins.
            for (DataSourceInfo ds : getDatasourceInfo()) {
                if (ds.getDataSourceName().equals(name)) {
                    info = ds;
                }
            }
            if (info == null) {
                throw new DatabaseException("No data source named " + name);
            }
            try {
                if (info.isLocal()) {
                    // Root is read as a path relative to the working directory unless it is
                    // absolute.
                    view = new FileDirectoryView(name, new File(info.getConfig().getProperty("Root")));
                } else {
                    // The class named in the configuration must extend AbstractStorageBackend and
                    // have a public no-argument constructor.
                    AbstractStorageBackend backend = (AbstractStorageBackend) Class.forName(info.getStorageBackend()).newInstance();
                    backend.initialize(name, url, user, password, info.getConfig());
                    view = backend;
                }
            } catch (Exception e) {
                // A view that failed to open is not cached, so the next request tries again.
                throw new DatabaseException("Could not open data source " + name, e);
            }
            log.info("Opened data source " + name);
            dataviews.put(name, view);
        }
        return view;
    }

    /**
     * Returns the directory view of the local data source id (e.g. "map", "image", "template").
     */
    public static DirectoryView getDirectoryView(String id) throws DatabaseException {
        // Only for data sources whose view is a DirectoryView; any other view fails the cast.
        return (DirectoryView) getInstance().getDataview(id);
    }

    /**
     * Returns the rows of the table of persistent properties (columns AxxKey, AxxValue,
     * AxxComment and LastUpdate) as maps; the table is created if it is missing.
     */
    public AxxIterator getPersistentProperties() throws SQLException {
        List<Object> rows = new ArrayList<Object>();
        // A connection of its own, closed in the finally block, separate from any backend
        // connection.
        Connection con = DriverManager.getConnection(url, user, password);
        try {
            Statement stmt = con.createStatement();
            ResultSet rs;
            String query = getConfig().getStatements(SYS_PROP, null, "queryAll")[0];
            try {
                rs = stmt.executeQuery(query);
            } catch (SQLException e) {
                String[] create = getConfig().getStatements(SYS_PROP, null, "create");
                for (int i = 0; i < create.length; i++) {
                    stmt.execute(create[i]);
                }
                rs = stmt.executeQuery(query);
            }
            while (rs.next()) {
                rows.add(AbstractStorageBackend.readRow(rs));
            }
            stmt.close();
        } finally {
            con.close();
        }
        return new AxxIteratorWrapper(rows);
    }
}
