package no.dravivio.bs.log;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;

import no.dravivio.common.config.ConfigManager;
import no.dravivio.common.db.xmldb.rdbms.AbstractStorageBackend;
import no.dravivio.common.db.xmldb.rdbms.PluginConfigContainer;
import no.dravivio.il.db.DBTransformer;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDList;
import no.dravivio.mgt.RID;
import no.dravivio.mgt.notification.Notification;
import no.dravivio.mgt.security.AxxAccessController;
import no.dravivio.mgt.security.MBeanPermission;

import org.apache.commons.collections.Predicate;

/**
 * Abstract StorageBackend for Eventlog/Alarmlog.
 */
public abstract class AbstractEventStorage<T> extends AbstractStorageBackend<T>
{
    /**
     * Resultset contant for getting NE's.
     */
    public static final String RES_NE = "queryDistNe";

    public static final String TRUE = "1";
    public static final String FALSE = "0";
    /**
     * This single SimpleDateFormat is shared by all users. It keeps state while formatting, so
     * callers on several threads must synchronize on it.
     */
    public static final SimpleDateFormat TIMEFORMAT = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

    /**
     * Checks read permission on the source of a notification.
     */
    public static final Predicate PERMISSION = new Predicate() {
        // Anything that is not a Notification is rejected. A notification's source must be a MOID,
        // or the cast throws.
        public boolean evaluate(Object o) {
            boolean result = false;
            if(o instanceof Notification) {
                Notification notif = (Notification)o;
                MOID moid = (MOID)notif.getSource();
                // Sources without a classname are not allowed
                if(moid.getClassname() == null || moid.getClassname().length() == 0) {
                    return false;
                }
                // The permission is built from the whole source MOID. The result depends only on
                // the access controller's answer.
                MBeanPermission perm = new MBeanPermission(moid,"read");
                result = AxxAccessController.getAccessController().isAllowed(perm);
            }
            return result;
        }
    };

    /**
     * Helper function for getting a resultset converted to list of NEs.
     */
    protected MOIDList getNetworkElements(ResultSet rs) throws SQLException {
        MOIDList moidList = new MOIDList();
        while(rs.next()) {
            // Columns 1 and 2 go to the MOID constructor in that order, and column 3 is the
            // resource id. An empty result set gives an empty list.
            MOID ne = new MOID(rs.getString(1),rs.getString(2),new RID(rs.getString(3)));
            moidList.add(ne);
        }
        // The result set is closed here after it is fully read, so callers must not use it
        // afterwards.
        rs.close();
        return moidList;
    }

    /**
     * Returns the version of this storage type.
     * @return the version of this storagetype.
     */
    public String getVersionString() {
        // Subclasses inherit this version unless they override it.
        return "1.0";
    }

    /**
     * Returns the size of this storage system. <code>getResourceList</code> is
     * prefferable if many resources are hosted by this storage system.
     * @return resource count.
     * @throws SQLException on database error.
     * @see #getResourceList
     */
    public int getResourceCount() throws SQLException {
        // Default for subclasses that do not track resources.
        return 0;
    }

    /**
     * Creates a unique id for this storage back-end. The id created must be
     * unique for a specified resource id and classid. This string is used to uniquely identify
     * a notification.
     * @return the unique String or <code>null</code> if no id could be created.
     */
    public String createUniqueId() {
        // By default no id can be created, which callers see as null.
        return null;
    }

    /**
     * The list of resources that this backend currently stores. Alarms from all
     * these resources are stored in this datastore.
     * Note that this operation can be costly and return a large result.
     * @return array containing resource ids.
     * @see #getResourceCount
     */
    public String[] getResourceList() {
        return new String[]{};
    }

    /**
     * Helper function for checking permissions.
     */
    protected void checkPermissions(MOID moid) {
        // This permission uses only the classname, unlike PERMISSION, which passes the whole MOID.
        MBeanPermission perm = new MBeanPermission(moid.getClassname(),"read");
        AxxAccessController.getAccessController().checkPermission(perm);
    }

    /**
     * Gets a PluginConfigContainer for the default datasource. Used
     * for fetching the prepared statements.
     */
    protected PluginConfigContainer getConfigContainer() {
        ConfigManager cm = ConfigManager.Default.lookup();
        return (PluginConfigContainer)cm.getContainer("database",getContainerId(),true);
    }

    /**
     * Gets the datasource id.
     * Can be overwritten by concrete implementation.
     * The default implementation returns "DEFAULT".
     * @return the id as a string.
     */
    protected String getContainerId() {
        return "DEFAULT";
    }

    /**
     * A null sql throws NullPointerException. An empty sql returns the whole table, newest EmsTime
     * first. Any other text is converted by DBTransformer and used as the WHERE clause.
     */
    protected ResultSet doQuery(String sql) throws SQLException, IllegalArgumentException {
        // Get JDBC connection
        ResultSet rs = null;
        // The statement stays open because closing it would also close the returned ResultSet.
        Statement stmt = getConnection().createStatement();
        // Caps every query, including the unfiltered one, at getMaxRowsInResultset rows.
        stmt.setMaxRows(getMaxRowsInResultset());

        if(sql.equals("")) {
            rs = stmt.executeQuery("SELECT * FROM " + 
                getName() + " ORDER BY " + 
                "EmsTime" + " DESC");
        } else {
            // Convert to dbspecific SQL
            DBTransformer trans = new DBTransformer(sql);
            String normQuery = trans.toString();
            rs = stmt.executeQuery("SELECT * FROM " + 
                getName() + " WHERE " + 
                normQuery + " ORDER BY " +
                "EmsTime" + " DESC");
        }
        return rs;
    }

    protected String[] getCreateStatements() {
        PluginConfigContainer cc = getConfigContainer();
        // Fetches the "create" statements registered under this storage's table name.
        return cc.getStatements(getName(),null,"create");
    }

}
