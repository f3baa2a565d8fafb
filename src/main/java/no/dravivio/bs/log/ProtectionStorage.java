package no.dravivio.bs.log;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;
import java.util.Map;
import java.util.Properties;

import no.dravivio.common.Logger;
import no.dravivio.common.db.xmldb.rdbms.PluginConfigContainer;
import no.dravivio.common.msg.DatabaseException;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDList;
import no.dravivio.mgt.OperationException;
import no.dravivio.mgt.RID;
import no.dravivio.mgt.db.RdbmsTableMonitor;
import no.dravivio.mgt.notification.ProtectionSwitchNotification;

/**
 * Stores ProtectionSwitchNotification objects; columns 17-20 hold MOIDs as strings, with an empty
 * string for "none".
 */
public class ProtectionStorage extends AbstractEventStorage<Object> {

    private RdbmsTableMonitor monitor = null;
    // DBFields for this storage. The first field MUST be an empty string.
    //Field names in database
    public static final String[] DBF = {"", "Id", "AddTxt", "EmsTime", "EmsTimeLabel",
        "Source_Class", "Source_Oid", "Source_Rid", "NE_Class", "NE_Oid", "NE_Rid", "NeSeq",
        "NeTime", "NeTimeLabel", "SwitchId", "SwitchType", "Description", "SwitchTo", "SwitchFrom",
        "SwitchReason", "DefAggr"};
    
    private static Logger log = Logger.getLogger();
    // This is connection that will be used to perform all SQL operations.
    // It is created on the invocation of configure.
    private Connection con = null;
    
    // Configured SQL statements (stored from database.xml) for insert into and select from
    private PreparedStatement insert;
    /**
     * Each shared prepared statement must be used only while holding its own monitor.
     */
    private PreparedStatement deleteById;
    private PreparedStatement countAll;
    private PreparedStatement queryDistNe;
    
    
    /**
     * The lock keeps the shared statement from being executed again while its result set is read.
     */
    protected MOIDList getNetworkElements() throws SQLException {
        ResultSet rs;
        //Make sure that no other thread uses the PreparedStatement at the same time
        synchronized (queryDistNe) {
            rs = queryDistNe.executeQuery();
            return getNetworkElements(rs);
        }
    }
    
    /**
     * Retrieve desired resource from storage.
     *
     * @param id The storage specific identifier (resource descriptor).
     */
    public Object getSql(String id) throws SQLException, IOException, DatabaseException {
        // Any id other than "queryDistNe" is logged and gives null.
        MOIDList br = null;
        //Call the desired method
        if (id.equals("queryDistNe")) {
            br = getNetworkElements();
        } else {
            log.warn("Unknown resource id for storage: " + id);
        }
        return br;
    }
    
    /**
     * Use this method to setup connections and perform other pre-configuration tasks.
     *
     * @param config The configuration that will be used to configure this storage.
     */
    protected void configure(Properties config) {
        // Unlike EventStorage, the connection is opened here, so postConfigure depends on
        // configure having run first.
        con = getConnection();
    }
    
    /**
     * Any failure, including a bad number in the properties, becomes an OperationException.
     */
    public void postConfigure(Properties config) {
        try {
            PluginConfigContainer cc = getConfigContainer();
            insert = cc.getStatement(con, getName(), null, "insert");
            deleteById = cc.getStatement(con, getName(), null, "delete");
            countAll = cc.getStatement(con, getName(), null, "countAll");
            queryDistNe = cc.getStatement(con, getName(), null, "queryDistNe");
            int maxRows = Integer.parseInt(config.getProperty("MaxRowsInResultset", "10000"));
            setMaxRowsInResultset(maxRows);
            
            // A positive MaxLog starts a monitor on a connection of its own; 0, the default,
            // disables it.
            int max = Integer.parseInt(config.getProperty("MaxLog", "0"));
            if (max > 0) {
                long scanInterval = Integer.parseInt(config.getProperty("TableScanInterval", "0"));
                monitor = new RdbmsTableMonitor(createConnection(), getName(), max, scanInterval);
                monitor.init();
            }
        } catch (Exception e) {
            log.error("Error in DEFAULT.database.xml. Could not retrieve SQL statements");
            throw new OperationException(e.getMessage());
        }
    }
    
    /**
     * Stop the table monitor, if any, before closing the storage.
     */
    @Override
    public void close(boolean waitForCompletion) {
        // Stops the monitor started for a positive MaxLog before the base class closes.
        if (monitor != null)
            monitor.cleanUp();
        super.close(waitForCompletion);
    }
    
    /**
     * Returns false on any failure, including failure to get a connection, instead of throwing.
     */
    public boolean assertSchema() throws SQLException {
        boolean res = true;
        Statement stmt = null;
        try {
            if (null == con) {
                con = getConnection();
            }
            stmt = con.createStatement();
            stmt.executeQuery("SELECT * FROM " + getName() + " WHERE id = -1");
        } catch (Exception e) {
            res = false;
        } finally {
            if (stmt != null) {
                stmt.close();
            }
        }
        return res;
    }
    
    /**
     * Insert the given <code>object</code> into this storage.
     *
     * @param id Identifier/resource descriptor describing where to put the object.
     * @param object The object to insert.
     * @param overwrite Indicates if the data should overwrite existing data at the
     *			specified resource if applicable.
     */
    public synchronized boolean insertSql(String id, Object object, boolean overwrite) throws SQLException, IllegalArgumentException {
        // Never updated, so the method always returns false.
        boolean res = false;
        ProtectionSwitchNotification notif = (ProtectionSwitchNotification) object;
        //Store event in database (in table corresponding to this storage).
        synchronized (insert) {
            // Positions 1-20 follow DBF[1]..DBF[20]; the configured insert must list its columns
            // in that order.
            insert.setLong(1, notif.getSequenceNumber());
            insert.setString(2, notif.getAdditionalText());
            long emsTime = notif.getEmsTimeStamp();
            insert.setLong(3, emsTime);
            insert.setString(4, TIMEFORMAT.format(new Date(emsTime)));
            // Source MOID
            MOID source = (MOID) notif.getSource();
            insert.setString(5, source.getClassname());
            insert.setString(6, source.getObjectId().getId());
            insert.setString(7, source.getResourceId().getId());
            MOID me = notif.getMeMoid();
            insert.setString(8, ((me == null) ? "" : me.getClassname()));
            insert.setString(9, ((me == null) ? "" : me.getObjectId().getId()));
            insert.setString(10, ((me == null) ? "" : me.getResourceId().getId()));
            insert.setLong(11, notif.getNeSequenceNumber());
            long neTime = notif.getNeTimeStamp();
            insert.setLong(12, neTime);
            insert.setString(13, TIMEFORMAT.format(new Date(neTime)));
            insert.setString(14, notif.getSwitchId());
            insert.setString(15, notif.getSwitchType());
            insert.setString(16, notif.getDesciption());
            MOID toMo = notif.getSwitchToMO();
            // MOIDs are stored via toString and read back with MOID.createMOID, so that conversion
            // must round-trip.
            insert.setString(17, ((toMo == null) ? "" : toMo.toString()));
            MOID fromMo = notif.getSwitchFromMO();
            insert.setString(18, ((fromMo == null) ? "" : fromMo.toString()));
            String reason = notif.getSwitchReason();
            insert.setString(19, ((reason == null) ? "" : reason));
            MOID defAggrMo = notif.getDefinedAggregation();
            insert.setString(20, ((defAggrMo == null) ? "" : defAggrMo.toString()));
            insert.execute();
        }
        return res;
    }
    
    /**
     * The id is parsed as the Id sequence number; a non-numeric id throws NumberFormatException.
     */
    protected boolean deleteSql(String id, Object object) throws SQLException, IllegalArgumentException {
        long seqNum = Long.parseLong(id);
        synchronized (deleteById) {
            deleteById.setLong(1, seqNum);
            deleteById.executeUpdate();
        }
        return true;
    }
    
    /**
     * Create an object from the RecordSet object given as a parameter.
     *
     * @param rs The object containing all the field values for the database record.
     * @return The object
     * @throws IllegalArgumentException Is thrown if a field value for an object
     *				if not correct for any reason. An example would be a empty field
     *				holding a string containing some object field data.
     */
    public Object createObject(Map<String,Object> rs) throws IllegalArgumentException {
        // DBF indexes must match insertSql; the NeTimeLabel column (13) is not read back.
        MOID source = new MOID(getString(rs,DBF[5]),
                getString(rs,DBF[6]),
                new RID(getString(rs,DBF[7])));
        ProtectionSwitchNotification notif = new ProtectionSwitchNotification(source, getLong(rs,DBF[1]));
        notif.setAdditionalText(getString(rs,DBF[2]));
        notif.setEmsTimeStamp(getLong(rs,DBF[3]));
        String meClass = getString(rs,DBF[8]);
        if (meClass != null && !meClass.equals("")) {
            notif.setMeMoid(new MOID(meClass, getString(rs,DBF[9]), new RID(getString(rs,DBF[10]))));
        }
        notif.setNeSequenceNumber(getLong(rs,DBF[11]));
        notif.setNeTimeStamp(getLong(rs,DBF[12]));
        notif.setSwitchId(getString(rs,DBF[14]));
        notif.setSwitchType(getString(rs,DBF[15]));
        notif.setDescription(getString(rs,DBF[16]));
        String moToStr = getString(rs,DBF[17]);
        // An empty string stands for a missing MOID, as written by insertSql.
        if (moToStr != null && !moToStr.equals(""))
            notif.setSwitchToMO(MOID.createMOID(moToStr));
        String moFromStr = getString(rs,DBF[18]);
        if (moFromStr != null && !moFromStr.equals(""))
            notif.setSwitchFromMO(MOID.createMOID(moFromStr));
        // A missing reason was stored as "", so it comes back as an empty string rather than null.
        notif.setSwitchReason(getString(rs,DBF[19]));
        String defAggrMoStr = getString(rs,DBF[20]);
        if (defAggrMoStr != null && !defAggrMoStr.equals(""))
            notif.setDefinedAggregation(MOID.createMOID(defAggrMoStr));
        return notif;
    }
    
    /**
     * Get the class names of the classes stored in the database and returned by
     * the {@link #createObject} method.
     *
     * @return A array containing the class names.
     */
    public String[] getSupportedClasses() {
        String[] sc = {ProtectionSwitchNotification.class.getName()};
        return sc;
    }
    
    public int size() throws SQLException {
        // Stays -1 if the count query returns no row.
        int size = -1;
        synchronized (countAll) {
            ResultSet rs = countAll.executeQuery();
            if (rs.next()) {
                size = rs.getInt(1);
            }
            rs.close();
        }
        return size;
    }
}
