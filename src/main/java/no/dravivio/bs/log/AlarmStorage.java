/*
 * Persists alarm notifications in one relational table whose name comes from getName(), and
 * rebuilds them from its rows. Statements are loaded by name from the plugin configuration in
 * postConfigure(), using the connection that configure() or assertSchema() stores in con. Each
 * prepared statement is shared and is used as its own lock while its parameters are set and its
 * results read. The positional array DBF is the single map between insert parameters and
 * result-set column names, so writes in add() and reads in getAlarm() and createObject() stay in
 * step. assertSchema() counts the table's columns and runs the configured upgrade scripts when the
 * table is older than DBF expects.
 */
package no.dravivio.bs.log;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import no.dravivio.bs.fm.SeverityInfo;
import no.dravivio.common.Logger;
import no.dravivio.common.db.xmldb.rdbms.PluginConfigContainer;
import no.dravivio.il.db.DBTransformer;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDList;
import no.dravivio.mgt.OperationException;
import no.dravivio.mgt.RID;
import no.dravivio.mgt.db.RdbmsTableMonitor;
import no.dravivio.mgt.notification.AlarmLocation;
import no.dravivio.mgt.notification.AlarmNotification;
import no.dravivio.mgt.notification.AlarmNotificationFactory;
import no.dravivio.mgt.notification.LayerRate;
import no.dravivio.mgt.notification.MgtInfo;
import no.dravivio.mgt.notification.Severity;
import no.dravivio.mgt.notification.TrendIndication;
import no.dravivio.mgt.notification.filter.NotExprFilter;

/**
 * Storage Object encapsulating a DB for storing Alarm Notifications.
 */
public class AlarmStorage extends AbstractEventStorage<Object> {
    public static final String RES_SEVERITYINFO = "1";

    // Should avoid removing of columns. Rather, mark as unused, to maintain compatabilty...
    private static final String[] DBF = new String[]{"", "Id", "AddTxt", "EmsTime",
            "EmsTimeLabel", "Source_Class", "Source_Oid", "Source_Rid",
            "NE_Class", "NE_Oid", "NE_Rid", "NeSeq", "NeTime",
            "NeTimeLabel", "Supr", "DefAggr", "SCM", "AlarmType",
            "AlarmId", "Clearable", "LayerRate", "Location", "NativeValues",
            "PrvId", "ProbCause", "ProbCauseQ", "Severity",
            "Trend", "AckSign", "AckTime", "AckTimeLabel",
            "Acked", "Comments", "Duration", "NumUpdated",
            "Synch", "Link_Class", "Link_Oid", "Link_Rid", "NativeValuesExt", "PrvSeverity",
            "AdjNE_Class", "AdjNE_Oid", "AdjNE_Rid", "RaisedTime"};
    /**
     * Written to the PrvSeverity column when an alarm has no previous severity; on read, this
     * value means "leave prevSeverity unset".
     */
    private static final int SEVERITY_NULL = 100;
    /**
     * Width of the first NativeValues column; a longer text spills into NativeValuesExt.
     */
    private static final int NESTED_DATA_LENGTH = 254;
    /**
     * Cap on the total stored native-values text; add() cuts anything longer and marks the cut
     * with a trailing "+".
     */
    private static final int MAX_NESTED_DATA_LENGTH = 500;
    /**
     * Matches a filter that is exactly one DefAggr equality, such as DefAggr='x', and nothing
     * more; getMostSevereAlarm() handles that case with a prepared statement.
     */
    private static final String DEFAGGR_REGEXP = "DefAggr='[^']*'";

    /**
     * DBF has 45 entries and slot 0 is a blank placeholder, so the current table has 44 columns;
     * assertSchema() compares the live column count with this value.
     */
    private static final int EXPECTED_COLS = DBF.length - 1;

    private static Logger log = Logger.getLogger();

    /**
     * Each statement below is bound to the shared connection and serves as its own monitor, so two
     * threads can never interleave setXxx/execute calls on the same statement.
     */
    private PreparedStatement insert;
    private PreparedStatement queryAll;
    private PreparedStatement queryById;
    private PreparedStatement queryByNE;
    private PreparedStatement queryBySource;
    private PreparedStatement queryByAlarmPoint;
    private PreparedStatement queryDistNe;
    private PreparedStatement deleteAll;
    private PreparedStatement deleteById;
    private PreparedStatement countAll;
    private PreparedStatement countSeverity;
    private PreparedStatement countSeverityByNe;
    private PreparedStatement synchUpd;
    private PreparedStatement queryMinSeverity;

    @Override
    public String getVersionString() {
        // Matches the level that assertSchema() reaches through upgrade2(), which logs "version
        // 1.2".
        return "1.2";
    }

    /**
     * Created only when MaxLog is above zero, and cleaned up in close().
     */
    private RdbmsTableMonitor monitor = null;
    private Connection con = null;
    /**
     * Counts inserts only to throttle the debug log in add(); it is never reset.
     */
    private long adds = 0;

    public PreparedStatement getInsertStatement() {
        return insert;
    }

    protected boolean deleteSql(String id, Object object) throws SQLException, IllegalArgumentException {
        // A non-numeric id throws NumberFormatException, which is an IllegalArgumentException and
        // matches the declared throws.
        long seqNum = Long.parseLong(id);
        synchronized (deleteById) {
            deleteById.setLong(1, seqNum);
            deleteById.executeUpdate();
        }
        return true;
    }

    /**
     * Add alarm to store.
     */
    public boolean add(AlarmNotification alarm) {

        try {

            // Parameter i of the insert statement holds column DBF[i]; for example, 22 is
            // NativeValues and 39 is NativeValuesExt. Reordering these calls or the DBF array
            // would store values in the wrong columns.
            synchronized (insert) {
                insert.setLong(1, alarm.getSequenceNumber());
                insert.setString(2, alarm.getAdditionalText());
                long emsTime = alarm.getEmsTimeStamp();
                insert.setLong(3, emsTime);
                // The label columns hold a readable copy of the millisecond timestamps. getAlarm()
                // and createObject() never read them back.
                insert.setString(4, TIMEFORMAT.format(new Date(emsTime)));

                MOID source = alarm.getMOID();
                insert.setString(5, source.getClassname());
                insert.setString(6, source.getObjectId().getId());
                insert.setString(7, source.getResourceId().getId());

                MOID me = alarm.getMeMoid();
                // A missing managed element is stored as three empty strings, and the readers
                // treat an empty class name as "no MOID".
                insert.setString(8, (me == null) ? "" : me.getClassname());
                insert.setString(9, (me == null) ? "" : me.getObjectId().getId());
                insert.setString(10, (me == null) ? "" : me.getResourceId().getId());

                insert.setLong(11, alarm.getNeSequenceNumber());
                long neTime = alarm.getNeTimeStamp();
                insert.setLong(12, neTime);
                insert.setString(13, TIMEFORMAT.format(new Date(neTime)));

                // Booleans are stored as "1"/"0" strings; the readers compare against "1", so any
                // other stored value reads as false.
                insert.setString(14, alarm.isSuppressed() ? "1" : "0");
                MOID defAggr = alarm.getDefinedAggregation();
                // The aggregation MOID is stored in its toString() form and parsed back with
                // MOID.createMOID().
                insert.setString(15, (defAggr == null) ? "" : defAggr.toString());

                insert.setInt(16, alarm.getSCM());
                insert.setString(17, alarm.getAlarmType());
                insert.setString(18, alarm.getAlarmId());
                insert.setString(19, alarm.isClearable() ? "1" : "0");
                insert.setShort(20, alarm.getLayerRate().value());
                insert.setString(21, alarm.getLocation().toString());

                Map<String, String> natValMap = alarm.getNativeValues();
                if (natValMap != null) {
                    String natVal = natValMap.get("NativeValues");
                    // A present map is expected to hold a "NativeValues" entry. Without it, natVal
                    // is null and the length call throws NullPointerException, which is not caught
                    // here.
                    int natValLength = natVal.length();
                    // A length of 254 or less fits wholly in column 22, and the extension column
                    // is blanked.
                    if (natValLength <= NESTED_DATA_LENGTH) {
                        insert.setString(22, natVal);
                        insert.setString(39, "");
                    } else if ((natValLength > NESTED_DATA_LENGTH) && (natValLength <= MAX_NESTED_DATA_LENGTH)) {
                        // For lengths 255 to 500, the first 254 chars go to NativeValues and the
                        // rest to NativeValuesExt. A 300-char text splits into 254 + 46.
                        insert.setString(22, natVal.substring(0, NESTED_DATA_LENGTH));
                        insert.setString(39, natVal.substring(NESTED_DATA_LENGTH));
                    } else if (natValLength > MAX_NESTED_DATA_LENGTH) {
                        insert.setString(22, natVal.substring(0, NESTED_DATA_LENGTH));
                        // For lengths over 500, chars 254 to 498 (245 chars) plus "+" go to the
                        // extension. A 700-char text is stored as 254 + 246 = 500 chars.
                        insert.setString(39, natVal.substring(NESTED_DATA_LENGTH, (MAX_NESTED_DATA_LENGTH - 1)) + "+");
                    }
                } else {
                    // No native values are stored as two empty strings; the readers skip an empty
                    // first column and leave nativeValues unset.
                    insert.setString(22, "");
                    insert.setString(39, "");
                }

                insert.setLong(23, alarm.getPreviousSequence());
                insert.setString(24, alarm.getProbableCause());
                insert.setString(25, alarm.getProbCauseQual());
                insert.setInt(26, alarm.getSeverity().value());
                insert.setInt(27, alarm.getTrendIndicaton().value());

                MgtInfo mgtInfo = alarm.getManagementInfo();
                insert.setString(28, mgtInfo.getAckSign());
                long ackTime = mgtInfo.getAckTime();
                insert.setLong(29, ackTime);
                // An ack time of 0 means not acknowledged, so the label reads "NA" instead of a
                // formatted epoch date.
                insert.setString(30, (ackTime == 0) ? "NA" : TIMEFORMAT.format(new Date(ackTime)));
                insert.setString(31, mgtInfo.isAcked() ? "1" : "0");
                insert.setString(32, mgtInfo.getComment());
                insert.setLong(33, mgtInfo.getDuration().longValue());
                insert.setInt(34, mgtInfo.getNumUpdated());
                insert.setString(35, mgtInfo.isSynchronized() ? "1" : "0");

                MOID link = mgtInfo.getLink();
                insert.setString(36, (link == null) ? "" : link.getClassname());
                insert.setString(37, (link == null) ? "" : link.getObjectId().getId());
                insert.setString(38, (link == null) ? "" : link.getResourceId().getId());
                // SEVERITY_NULL marks an absent previous severity, so getAlarm() can tell it apart
                // from a real severity value.
                insert.setInt(40, (alarm.getPrevSeverity() == null) ? SEVERITY_NULL : alarm.getPrevSeverity().value());

                MOID adjNe = mgtInfo.getAdjacantNe();
                insert.setString(41, (adjNe == null) ? "" : adjNe.getClassname());
                insert.setString(42, (adjNe == null) ? "" : adjNe.getObjectId().getId());
                insert.setString(43, (adjNe == null) ? "" : adjNe.getResourceId().getId());

                insert.setLong(44, alarm.getRaisedTime());

                // Any SQLException while binding or executing lands in the catch below, so add()
                // reports failure as false rather than throwing.
                insert.executeUpdate();
            }
        } catch (SQLException e) {
            log.error("Error while inserting alarm with id " + alarm.getSequenceNumber() + "-" + e.getSQLState(), e);
            return false;
        }

        if (log.isDebugEnabled()) {
            try {
                // Post-increment logs on the 1st insert ("Added notification 1"), then on the
                // 1001st, 2001st and so on. A failure in size() only loses the log line.
                if (adds++ % 1000 == 0) {
                    log.debug("Added notification " + adds + ". Current size is: " + size());
                }
            } catch (SQLException e) {
            }
        }
        return true;
    }

    /**
     * Remove alarm with given sequence number from store
     */
    public boolean remove(long seqNum) throws SQLException {
        // Same statement and lock as deleteSql(); an unknown sequence number deletes nothing and
        // still returns true.
        synchronized (deleteById) {
            deleteById.setLong(1, seqNum);
            deleteById.executeUpdate();
        }
        return true;
    }

    public void update(String[] ids, AlarmNotification alarm) throws SQLException {
        // The synchUpd lock is held across remove() and add(), so those take deleteById and then
        // insert while still holding it.
        synchronized (synchUpd) {
            // Only ids[0] is checked. "Synch" rewrites just the Synch flag; any other value
            // replaces the whole row by delete and then insert.
            if (ids[0].equals("Synch")) {
                synchUpd.setString(1, alarm.getManagementInfo().isSynchronized() ? "1" : "0");
                synchUpd.setLong(2, alarm.getSequenceNumber());
                synchUpd.executeUpdate();
            } else {
                // Not atomic. If add() fails after the delete, the row is gone, and add() signals
                // that only through its false result, which is ignored here.
                remove(alarm.getSequenceNumber());
                add(alarm);
            }
        }
    }

    public boolean contains(long seqNum) throws SQLException {
        // Loads and rebuilds the full alarm just to test for its presence.
        return (query(seqNum) != null);
    }

    public AlarmNotification query(long seqNum) throws SQLException {
        AlarmNotification alarm = null;
        // Only the first matching row is used; no row gives null.
        synchronized (queryById) {
            queryById.setLong(1, seqNum);
            ResultSet rs = queryById.executeQuery();
            if (rs.next()) {
                alarm = getAlarm(rs);
            }
            rs.close();
        }
        return alarm;
    }

    public List<AlarmNotification> queryManagedElement(MOID meMoid) throws SQLException {
        List<AlarmNotification> res = null;
        // A null MOID returns null, not an empty list, so callers must check for null.
        if (meMoid != null) {
            synchronized (queryByNE) {
                // Matches on class name and resource id only; the object id is not bound.
                queryByNE.setString(1, meMoid.getClassname());
                queryByNE.setString(2, meMoid.getResourceId().getId());
                ResultSet rs = queryByNE.executeQuery();
                res = getAllAlarms(rs);
            }
        }
        return res;
    }

    public List<AlarmNotification> queryAlarmPoint(MOID moid, String alarmId) throws SQLException {
        List<AlarmNotification> res = null;
        // Either argument null gives null. The match uses object id, resource id and alarm id, but
        // not the class name.
        if (moid != null && alarmId != null) {
            synchronized (queryByAlarmPoint) {
                queryByAlarmPoint.setString(1, moid.getObjectId().getId());
                queryByAlarmPoint.setString(2, moid.getResourceId().getId());
                queryByAlarmPoint.setString(3, alarmId);
                ResultSet rs = queryByAlarmPoint.executeQuery();
                res = getAllAlarms(rs);
            }
        }
        return res;
    }

    public List<AlarmNotification> querySource(MOID moid) throws SQLException {
        List<AlarmNotification> res = null;
        if (moid != null) {
            synchronized (queryBySource) {
                // Matches on all three parts of the source MOID.
                queryBySource.setString(1, moid.getClassname());
                queryBySource.setString(2, moid.getObjectId().getId());
                queryBySource.setString(3, moid.getResourceId().getId());
                ResultSet rs = queryBySource.executeQuery();
                res = getAllAlarms(rs);
            }
        }
        return res;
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

    public List<AlarmNotification> queryAll() throws SQLException {
        synchronized (queryAll) {
            ResultSet rs = queryAll.executeQuery();
            // Returns from inside the lock; getAllAlarms() reads and closes the result set before
            // the lock is released.
            return getAllAlarms(rs);
        }
    }

    /**
     * Turns every row into an alarm through getAlarm() and closes the result set. A row that
     * getAlarm() could not rebuild adds null or a partly filled alarm.
     */
    private List<AlarmNotification> getAllAlarms(ResultSet rs) throws SQLException {
        List<AlarmNotification> res = new LinkedList<AlarmNotification>();
        while (rs.next()) {
            AlarmNotification alarm = getAlarm(rs);
            res.add(alarm);
        }
        rs.close();
        return res;
    }

    /**
     * Create alarm notification reflecting DB record.
     * Subclasses may override to provide their own AlarmNotification implementation.
     */
    protected AlarmNotification createAlarmNotification(final MOID moid, final long seqno) {
        // Provides the alarm instance that getAlarm() and createObject() fill in, so an override
        // changes the type for both read paths.
        return AlarmNotificationFactory.createNotification(moid, seqno);
    }

    protected AlarmNotification getAlarm(ResultSet rs) {
        AlarmNotification alarm = null;
        try {
            // Columns are read by the names in DBF, so their order in the SELECT does not matter,
            // but each name must exist.
            MOID source = new MOID(rs.getString(DBF[5]), rs.getString(DBF[6]), new RID(rs.getString(DBF[7])));
            alarm = createAlarmNotification(source, rs.getLong(DBF[1]));
            String str = rs.getString(DBF[2]);
            // Null text columns become "" on this path; createObject() passes them on unchanged.
            alarm.setAdditionalText(str == null ? "" : str);
            alarm.setEmsTimeStamp(rs.getLong(DBF[3]));

            String meClass = rs.getString(DBF[8]);
            // An empty or null class name means no MOID was stored, matching the "" that add()
            // writes.
            if (meClass != null && (!meClass.equals(""))) {
                alarm.setMeMoid(new MOID(meClass, rs.getString(DBF[9]), new RID(rs.getString(DBF[10]))));
            }

            alarm.setNeSequenceNumber(rs.getLong(DBF[11]));
            alarm.setNeTimeStamp(rs.getLong(DBF[12]));
            // Suppressed, Clearable, Acked and Synch must be non-null; a null here throws and ends
            // the rebuild at this field.
            alarm.setSuppressed((rs.getString(DBF[14]).equals("1")));

            String defAggrMoidStr = rs.getString(DBF[15]);
            // An empty DefAggr means no aggregation; anything else must be a string that
            // MOID.createMOID() accepts.
            if (defAggrMoidStr != null && !defAggrMoidStr.equals("")) {
                alarm.setDefinedAggregation(MOID.createMOID(defAggrMoidStr));
            }

            alarm.setSCM(rs.getInt(DBF[16]));
            alarm.setAlarmType(rs.getString(DBF[17]));
            alarm.setAlarmId(rs.getString(DBF[18]));
            alarm.setClearable((rs.getString(DBF[19]).equals("1")));
            alarm.setLayerRate(LayerRate.from_short(rs.getShort(DBF[20])));
            alarm.setLocation(AlarmLocation.parseAlarmLocation(rs.getString(DBF[21])));
            String natValStr = rs.getString(DBF[22]);
            if (natValStr != null && !natValStr.equals("")) {
                // Rejoins the two halves that add() split. The extension is read only when the
                // first part is non-empty, and a null extension would add the text "null".
                natValStr = natValStr + rs.getString(DBF[39]);
                Map<String, String> natValMap = new HashMap<String, String>();
                natValMap.put("NativeValues", natValStr);
                alarm.setNativeValues(natValMap);
            }
            alarm.setPreviousSequence(rs.getLong(DBF[23]));

            str = rs.getString(DBF[24]);
            alarm.setProbableCause(str == null ? "" : str);

            str = rs.getString(DBF[25]);
            alarm.setProbCauseQual(str == null ? "" : str);

            alarm.setSeverity(Severity.from_int(rs.getInt(DBF[26])));
            alarm.setTrendIndication(TrendIndication.from_int(rs.getInt(DBF[27])));

            MgtInfo mgtInfo = alarm.getManagementInfo();
            str = rs.getString(DBF[28]);
            mgtInfo.setAckSign(str == null ? "" : str); // Ensure we at least get a valid String
            mgtInfo.setAckTime(rs.getLong(DBF[29]));
            mgtInfo.setAcked(rs.getString(DBF[31]).equals("1"));
            str = rs.getString(DBF[32]);
            mgtInfo.setComment(str == null ? "" : str);
            mgtInfo.setDuration(rs.getLong(DBF[33]));
            mgtInfo.setNumUpdated(rs.getInt(DBF[34]));
            mgtInfo.setSynchronized(rs.getString(DBF[35]).equals("1"));

            String linkClass = rs.getString(DBF[36]);
            if (linkClass != null && (!linkClass.equals(""))) {
                mgtInfo.setLink(new MOID(linkClass, rs.getString(DBF[37]), new RID(rs.getString(DBF[38]))));
            }

            // Any stored value other than 100 is turned back into a Severity.
            int prevSeverity = rs.getInt(DBF[40]);
            if (prevSeverity != SEVERITY_NULL) {
                alarm.setPrevSeverity(Severity.from_int(prevSeverity));
            }

            String adjNeClass = rs.getString(DBF[41]);
            if (adjNeClass != null && (!adjNeClass.equals(""))) {
                mgtInfo.setAdjacentNe(new MOID(adjNeClass, rs.getString(DBF[42]), new RID(rs.getString(DBF[43]))));
            }

            alarm.setRaisedTime(rs.getLong(DBF[44]));

        } catch (Exception e) {
            // Any exception stops the rebuild here. The method returns null if it failed before
            // the alarm was created, or else the alarm with only the fields set before the
            // failure.
            log.error("Could not restore alarm from DB", e);
        }
        return alarm;
    }

    public SeverityInfo getSeverityInfo(MOID me) throws SQLException {
        SeverityInfo info = null;
        if (me != null) {
            info = new SeverityInfo();
            info.setMeMoid(me);
            synchronized (countSeverityByNe) {
                countSeverityByNe.setString(1, me.getClassname());
                countSeverityByNe.setString(2, me.getObjectId().getId());
                countSeverityByNe.setString(3, me.getResourceId().getId());
                ResultSet rs = countSeverityByNe.executeQuery();
                // Each row is a (severity, count) pair, and every pair is copied into the info
                // object. A null element gives null, not an empty info.
                while (rs.next()) {
                    int severity = rs.getInt(1);
                    int number = rs.getInt(2);
                    info.setSeverity(severity, number);
                }
                rs.close();
            }
        }
        return info;
    }

    long totTime = 0;
    long count = 0;
    long diff = 0;

    public Severity getMostSevereAlarm(NotExprFilter filter) {
        Severity severity = null;
        try {
            // The filter text is used as the body of a SQL WHERE clause.
            String where = filter.getFilter();

            if (where.matches(DEFAGGR_REGEXP)) {
                // Special case for a plain DefAggr filter
                String moidStr = where.substring(9, where.length() - 1);
                synchronized (queryMinSeverity) {
                    queryMinSeverity.setString(1, moidStr);
                    ResultSet rs = queryMinSeverity.executeQuery();
                    if (rs.next()) {
                        int severityValue = rs.getInt(1);
                        // MIN over no rows gives SQL NULL, which getInt reports as 0; wasNull()
                        // keeps that from turning into a Severity, so the result stays null.
                        if (!rs.wasNull()) {
                            severity = Severity.from_int(severityValue);
                        }
                    }
                    rs.close();
                }
            } else {

                ResultSet rs = null;

                // A fresh Statement from getConnection() is used because the WHERE text varies
                // with each call and cannot be prepared ahead of time.
                Statement stmt = getConnection().createStatement();
                if (where.equals("")) {
                    // An empty filter means every row in the table.
                    rs = stmt.executeQuery("SELECT min(Severity) FROM " + getName());


                } else {
                    // DBTransformer rewrites the filter into the text appended after WHERE.
                    DBTransformer trans = new DBTransformer(where);
                    String normQuery = trans.toString();
                    rs = stmt.executeQuery("SELECT min(Severity) FROM " + getName() + " WHERE " + normQuery);
                }

                if (rs.next()) {
                    int severityValue = rs.getInt(1);
                    if (!rs.wasNull()) {
                        severity = Severity.from_int(severityValue);
                    }
                }
                // Closing the statement also closes its result set. Any exception lands in the
                // catch, which logs it and returns null.
                stmt.close();
            }
        } catch (Exception e) {
            log.error("Failed getting most severe alarm with filter :" + filter.getFilter(), e);
        }

        return severity;
    }

    public int getSeverityCount(Severity sev) throws SQLException {
        int number = 0;
        synchronized (countSeverity) {
            countSeverity.setInt(1, sev.value());
            ResultSet rs = countSeverity.executeQuery();
            // Keeps the last row's value, and 0 if no row comes back.
            while (rs.next()) {
                number = rs.getInt(1);
            }
            rs.close();
        }
        return number;
    }

    public void clear() throws SQLException {
        // Removes every row of the table.
        synchronized (deleteAll) {
            deleteAll.executeUpdate();
        }
    }

    /**
     * Runs the distinct network-element query and lets the inherited getNetworkElements(ResultSet)
     * build the list while the lock is held.
     */
    protected MOIDList getNetworkElements() throws SQLException {
        synchronized (queryDistNe) {
            ResultSet rs = queryDistNe.executeQuery();
            return getNetworkElements(rs);
        }
    }

    /**
     * Only the id "queryDistNe" is understood; any other id is logged and gives null.
     */
    public Object getSql(String id) throws SQLException {
        MOIDList result = null;
        if (id.equals("queryDistNe")) {
            result = getNetworkElements();
        } else {
            log.warn("Unknown resource id for storage: " + id);
        }
        return result;
    }

    public void postConfigure(Properties config) {

        try {
            // Every statement is fetched by its configured name for this table, using con, so
            // configure() or assertSchema() must have set it first.
            PluginConfigContainer cc = getConfigContainer();

            // INSERT must be named 'insert'
            insert = cc.getStatement(con, getName(), null, "insert");

            // DELETE must be named 'delete'
            deleteById = cc.getStatement(con, getName(), null, "delete");

            // DELETE_ALL must be named 'deleteAll'
            deleteAll = cc.getStatement(con, getName(), null, "deleteAll");

            synchUpd = cc.getStatement(con, getName(), null, "updateSynch");

            queryAll = cc.getStatement(con, getName(), null, "queryAll");
            queryById = cc.getStatement(con, getName(), null, "queryById");
            queryByNE = cc.getStatement(con, getName(), null, "queryByNE");
            queryBySource = cc.getStatement(con, getName(), null, "queryBySource");
            queryByAlarmPoint = cc.getStatement(con, getName(), null, "queryByAlarmPoint");
            queryDistNe = cc.getStatement(con, getName(), null, "queryDistNe");
            countAll = cc.getStatement(con, getName(), null, "countAll");
            countSeverityByNe = cc.getStatement(con, getName(), null, "countSeverityByNe");
            countSeverity = cc.getStatement(con, getName(), null, "countSeverity");
            queryMinSeverity = cc.getStatement(con, getName(), null, "queryMinSeverity");

            // Defaults to 10000 when the property is absent; a non-numeric value fails and lands
            // in the catch below.
            int maxRows = Integer.parseInt(config.getProperty("MaxRowsInResultset", "10000"));
            setMaxRowsInResultset(maxRows);

            // MaxLog of 0 or less, the default, means no table monitor is started.
            int max = Integer.parseInt(config.getProperty("MaxLog", "0"));
            if (max > 0) {
                long scanInterval = Integer.parseInt(config.getProperty("TableScanInterval", "0"));
                // The monitor gets its own connection from createConnection(), separate from con.
                monitor = new RdbmsTableMonitor(createConnection(), getName(), max, scanInterval);
                monitor.init();
            }
        } catch (Exception e) {
            log.error("Error in DEFAULT.database.xml. Could not retrieve SQL statements");
            // Only the message of the cause is carried into the OperationException.
            throw new OperationException(e.getMessage());
        }
    }

    /**
     * Stores the connection that postConfigure() later uses to prepare statements.
     */
    protected void configure(Properties config) {
        con = getConnection();
    }

    @Override
    public void close(boolean waitForCompletion) {
        // Stops the table monitor before the inherited close runs.
        if (monitor != null) {
            monitor.cleanUp();
        }
        super.close(waitForCompletion);
    }

    /**
     * Returns false on any exception. An unrecognised column count is logged but still returns
     * true.
     */
    public boolean assertSchema() throws SQLException {

        boolean res = true;
        Statement stmt = null;
        try {
            // Opens the connection itself if configure() has not yet run.
            if (null == con) {
                con = getConnection();
            }

            stmt = con.createStatement();
            // Id -1 is expected to match no row, so only the metadata is needed to count columns.
            ResultSet rs = stmt.executeQuery("SELECT * FROM " + getName() + " WHERE id = -1");
            ResultSetMetaData rsmd = rs.getMetaData();
            int numColumns = rsmd.getColumnCount();
            rs.close();

            // With 44 expected columns, 44 needs nothing, 43 runs upgrade2, 40 runs upgrade, and
            // 39 runs upgrade then upgrade2.
            if (numColumns == EXPECTED_COLS) {
                return true;
            } else if (numColumns == (EXPECTED_COLS - 1)) {
                // Only the version 1.2 upgrade is missing
                upgrade2(con);
            } else if (numColumns == (EXPECTED_COLS - 4)) {
                // Only the version 1.1 upgrade is missing
                upgrade(con);
            } else if (numColumns == (EXPECTED_COLS - 5)) {
                // Both the version 1.1 and 1.2 upgrades are missing
                upgrade(con);
                // Must run after upgrade(), since the 1.2 scripts are applied to a table already
                // at 1.1.
                upgrade2(con);
            } else {
                log.error("Manual upgrade of the alarm tables are neccessary!");
            }
            rs.close();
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
     * Runs each configured "upgrade" script for this table in order. A failing script throws,
     * which assertSchema() turns into a false result.
     */
    private void upgrade(Connection c) throws SQLException {
        PluginConfigContainer cc = getConfigContainer();
        String[] stms = cc.getStatements(getName(), null, "upgrade");
        for (int i = 0; i < stms.length; i++) {
            PreparedStatement stm = c.prepareStatement(stms[i]);
            stm.execute();
        }
        log.info("Upgraded " + getName() + " to version 1.1");
    }

    /**
     * Same as upgrade(), but runs the "upgrade2" scripts that take the table to 1.2.
     */
    private void upgrade2(Connection c) throws SQLException {
        PluginConfigContainer cc = getConfigContainer();
        String[] stms = cc.getStatements(getName(), null, "upgrade2");
        for (int i = 0; i < stms.length; i++) {
            PreparedStatement stm = c.prepareStatement(stms[i]);
            stm.execute();
        }
        log.info("Upgraded " + getName() + " to version 1.2");
    }

    /**
     * Locks the whole storage object and ignores both id and overwrite; the row key comes from the
     * alarm's sequence number.
     */
    public synchronized boolean insertSql(String id, Object object, boolean overwrite) throws IllegalArgumentException {
        boolean res = false;

        // Anything that is not an AlarmNotification is refused with false.
        if (object instanceof AlarmNotification) {
            AlarmNotification alarm = (AlarmNotification) object;
            res = add(alarm);
        }
        return res;
    }

    /**
     * Builds an alarm from a column-name map using the same DBF layout as getAlarm(), via the
     * inherited getString/getLong/getInt/getShort helpers. Unlike getAlarm(), it leaves null text
     * columns as they come.
     */
    public Object createObject(Map<String, Object> rs) throws IllegalArgumentException {
        AlarmNotification alarm = null;
        try {
            MOID source = new MOID(getString(rs, DBF[5]), getString(rs, DBF[6]), new RID(getString(rs, DBF[7])));
            alarm = createAlarmNotification(source, getLong(rs, DBF[1]));
            alarm.setAdditionalText(getString(rs, DBF[2]));
            alarm.setEmsTimeStamp(getLong(rs, DBF[3]));

            String meClass = getString(rs, DBF[8]);
            if (meClass != null && (!meClass.equals(""))) {
                alarm.setMeMoid(new MOID(meClass, getString(rs, DBF[9]), new RID(getString(rs, DBF[10]))));
            }

            alarm.setNeSequenceNumber(getLong(rs, DBF[11]));
            alarm.setNeTimeStamp(getLong(rs, DBF[12]));
            alarm.setSuppressed((getString(rs, DBF[14]).equals("1")));

            String defAggrMoidStr = getString(rs, DBF[15]);
            if (defAggrMoidStr != null && !defAggrMoidStr.equals("")) {
                alarm.setDefinedAggregation(MOID.createMOID(defAggrMoidStr));
            }

            alarm.setSCM(getInt(rs, DBF[16]));
            alarm.setAlarmType(getString(rs, DBF[17]));
            alarm.setAlarmId(getString(rs, DBF[18]));
            alarm.setClearable((getString(rs, DBF[19]).equals("1")));
            alarm.setLayerRate(LayerRate.from_short(getShort(rs, DBF[20])));
            alarm.setLocation(AlarmLocation.parseAlarmLocation(getString(rs, DBF[21])));
            String natValStr = getString(rs, DBF[22]);
            if (natValStr != null && !natValStr.equals("")) {
                natValStr = natValStr + getString(rs, DBF[39]);
                Map<String, String> natValMap = new HashMap<String, String>();
                natValMap.put("NativeValues", natValStr);
                alarm.setNativeValues(natValMap);
            }
            alarm.setPreviousSequence(getLong(rs, DBF[23]));
            alarm.setProbableCause(getString(rs, DBF[24]));
            alarm.setProbCauseQual(getString(rs, DBF[25]));
            alarm.setSeverity(Severity.from_int(getInt(rs, DBF[26])));
            alarm.setTrendIndication(TrendIndication.from_int(getInt(rs, DBF[27])));

            MgtInfo mgtInfo = alarm.getManagementInfo();
            mgtInfo.setAckSign(getString(rs, DBF[28]));
            mgtInfo.setAckTime(getLong(rs, DBF[29]));
            mgtInfo.setAcked(getString(rs, DBF[31]).equals("1"));
            mgtInfo.setComment(getString(rs, DBF[32]));
            mgtInfo.setDuration(getLong(rs, DBF[33]));
            mgtInfo.setNumUpdated(getInt(rs, DBF[34]));
            mgtInfo.setSynchronized(getString(rs, DBF[35]).equals("1"));

            String linkClass = getString(rs, DBF[36]);
            if (linkClass != null && (!linkClass.equals(""))) {
                mgtInfo.setLink(new MOID(linkClass, getString(rs, DBF[37]), new RID(getString(rs, DBF[38]))));
            }

            int prevSeverity = getInt(rs, DBF[40]);
            if (prevSeverity != SEVERITY_NULL) {
                alarm.setPrevSeverity(Severity.from_int(prevSeverity));
            }

            String adjNeClass = getString(rs, DBF[41]);
            if (adjNeClass != null && (!adjNeClass.equals(""))) {

                mgtInfo.setAdjacentNe(new MOID(adjNeClass, getString(rs, DBF[42]), new RID(getString(rs, DBF[43]))));
            }

            alarm.setRaisedTime(getLong(rs, DBF[44]));

        } catch (Exception e) {
            log.error("Could not restore alarm from DB", e);
        }
        return alarm;
    }

    /**
     * Returns the object classes supported by this plugin
     *
     * @return The supported classes
     */
    public String[] getSupportedClasses() {
        String[] sc = {AlarmNotification.class.getName()};
        return sc;
    }

    /**
     * The resource count is the row count from size(), so it can be -1.
     */
    @Override
    public int getResourceCount() throws SQLException {
        return size();
    }
}
