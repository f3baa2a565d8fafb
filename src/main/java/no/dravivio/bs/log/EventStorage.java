package no.dravivio.bs.log;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;
import java.util.HashMap;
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
import no.dravivio.mgt.notification.EventNotification;

/**
 * Stores EventNotification objects in one table whose columns are named by DBF; one JDBC
 * connection and a set of shared prepared statements serve all operations.
 */
public class EventStorage extends AbstractEventStorage<Object> {

    private RdbmsTableMonitor monitor = null;
	// DBFields for this storage. The first field MUST be an empty string.
	//Field names in database
	public static final String[] DBF = {"", "Id", "AddTxt", "EmsTime", "EmsTimeLabel",
		"Source_Class", "Source_Oid", "Source_Rid", "NE_Class", "NE_Oid", "NE_Rid",
		"NeSeq", "NeTime", "NeTimeLabel", "EventId", "EventType", "Description",
		"NativeValues", "NativeValuesExt"};
    
	private static Logger log = Logger.getLogger();
	// This is connection that will be used to perform all SQL operations.
	private Connection con = null;

	// Configured SQL statements (stored from database.xml) for insert into and select from
	private PreparedStatement insert;
	/**
	 * Each prepared statement is shared between threads, so every use must hold the statement's
	 * own monitor while setting parameters and executing.
	 */
	private PreparedStatement deleteById;
	private PreparedStatement countAll;
	private PreparedStatement queryDistNe;

	// Native values are split over two columns: the first holds this many characters
	private static final int NESTED_DATA_LENGTH = 254;
	// Longer native values are truncated and marked with a trailing "+"
	private static final int MAX_NESTED_DATA_LENGTH = 500;
    
    /**
     * Runs the configured "queryDistNe" query and turns its rows into a MOIDList; the lock keeps
     * another thread from re-executing the statement while this one reads the result set.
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
		// Stays null for any id other than "queryDistNe", so callers must handle a null result.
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
		// Nothing to do
	}
    
    /**
     * The connection is opened here only if assertSchema has not opened it already; all four
     * statements are prepared on that one connection.
     */
    public void postConfigure(Properties config) {
		try {
			if (null == con) {
				con = getConnection();
			}
            
			PluginConfigContainer cc = getConfigContainer();
			insert = cc.getStatement(con, getName(), null, "insert");
			deleteById = cc.getStatement(con, getName(), null, "delete");
			countAll = cc.getStatement(con, getName(), null, "countAll");
			queryDistNe = cc.getStatement(con, getName(), null, "queryDistNe");
			// Malformed numbers end up in the catch below and are reported as an
			// OperationException, like a missing statement.
			int maxRows = Integer.parseInt(config.getProperty("MaxRowsInResultset", "10000"));
            setMaxRowsInResultset(maxRows);
            
            // A MaxLog of 0 or less (the default) means no table monitor is started; the monitor
            // gets its own connection, so its scans do not contend with the shared statements.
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
        // The monitor exists only when MaxLog was positive, so it is stopped before the base
        // storage closes.
        if (monitor != null)
            monitor.cleanUp();
        super.close(waitForCompletion);
    }

	/**
	 * Probes the table with a query that is expected to match no row; any failure, including not
	 * getting a connection, yields false rather than an exception.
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
	public synchronized boolean insertSql(String id, Object object, boolean overwrite)
			throws SQLException, IllegalArgumentException {
		// Never set to true, so this always returns false even when the row is written.
		boolean res = false;
		EventNotification event = (EventNotification) object;
		//Store event in database (in table corresponding to this storage).
        synchronized (insert) {
            // Parameter positions 1-18 follow DBF[1]..DBF[18] with NeTimeLabel at 13; the
            // configured insert statement must list its columns in that order.
            insert.setLong(1, event.getSequenceNumber());
            insert.setString(2, event.getAdditionalText());
            long emsTime = event.getEmsTimeStamp();
            insert.setLong(3, emsTime);
            insert.setString(4, TIMEFORMAT.format(new Date(emsTime)));
            // Source MOID
            MOID source = (MOID) event.getSource();
            insert.setString(5, source.getClassname());
            insert.setString(6, source.getObjectId().getId());
            insert.setString(7, source.getResourceId().getId());
            MOID me = event.getMeMoid();
            // Events without a managed element store empty strings, which createObject reads back
            // as "no managed element".
            insert.setString(8, ((me == null) ? "" : me.getClassname()));
            insert.setString(9, ((me == null) ? "" : me.getObjectId().getId()));
            insert.setString(10, ((me == null) ? "" : me.getResourceId().getId()));
            insert.setLong(11, event.getNeSequenceNumber());
            long neTime = event.getNeTimeStamp();
            insert.setLong(12, neTime);
            insert.setString(13, TIMEFORMAT.format(new Date(neTime)));
            insert.setString(14, event.getEventId());
            insert.setString(15, event.getEventType());
            insert.setString(16, event.getDescription());
            Map<String,String> natValMap = event.getNativeValues();
            if(natValMap != null){
                // Assumes a non-null map always holds a "NativeValues" entry; a missing entry
                // fails here with NullPointerException.
                String natVal = natValMap.get("NativeValues");
                int natValLength = natVal.length();
                
                // Up to 254 characters fit in NativeValues and NativeValuesExt is empty; 255..500
                // characters are split at 254.
                if(natValLength <= NESTED_DATA_LENGTH){
                    insert.setString(17, natVal);
                    insert.setString(18, "");
                }else if((natValLength > NESTED_DATA_LENGTH) && (natValLength <= MAX_NESTED_DATA_LENGTH)) {
                    insert.setString(17, natVal.substring(0,NESTED_DATA_LENGTH));
                    insert.setString(18, natVal.substring(NESTED_DATA_LENGTH));
                    
                }else if(natValLength > MAX_NESTED_DATA_LENGTH){
                    insert.setString(17, natVal.substring(0,NESTED_DATA_LENGTH));
                    // Longer values keep 254 + 245 characters plus "+", 500 in all; for example a
                    // 600-character value loses its last 101 characters.
                    insert.setString(18, natVal.substring(NESTED_DATA_LENGTH, MAX_NESTED_DATA_LENGTH - 1) + "+");
                }
            } else {
                insert.setString(17, "");
                insert.setString(18, "");
            }
            insert.execute();
        }
		return res;
	}
	
	/**
	 * The id must be the numeric sequence number stored in the Id column; a non-numeric id throws
	 * NumberFormatException.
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
     *          if not correct for any reason. An example would be a empty field
     *          holding a string containing some object field data.
     */
    
	public Object createObject(Map<String,Object> rs) throws IllegalArgumentException {
		// The DBF indexes here must match the column order used by insertSql; index 13 (the time
		// label) is derived data and is not read back.
		MOID source = new MOID(getString(rs,DBF[5]),
		getString(rs,DBF[6]),
		new RID(getString(rs,DBF[7])));
		EventNotification event = new EventNotification(source, getLong(rs,DBF[1]));
		event.setAdditionalText(getString(rs,DBF[2]));
		event.setEmsTimeStamp(getLong(rs,DBF[3]));
		String meClass = getString(rs,DBF[8]);
		// An empty NE_Class means the event was stored without a managed element.
		if (meClass != null && !meClass.equals("")) {
			event.setMeMoid(new MOID(meClass,
			getString(rs,DBF[9]),
			new RID(getString(rs,DBF[10]))));
		}
		event.setNeSequenceNumber(getLong(rs,DBF[11]));
		event.setNeTimeStamp(getLong(rs,DBF[12]));
		event.setEventId(getString(rs,DBF[14]));
		event.setEventType(getString(rs,DBF[15]));
		event.setDescription(getString(rs,DBF[16]));

		String natValStr = getString(rs,DBF[17]);
		// The two native-value columns are concatenated again; a value cut to 500 characters comes
		// back with its trailing "+".
		if(natValStr != null && !natValStr.equals("")){
            natValStr += getString(rs,DBF[18]);
            HashMap<String,String> natValMap = new HashMap<String,String>();
            natValMap.put("NativeValues", natValStr);
            event.setNativeValues(natValMap);
        }
        return event;
	}
	
	/**
     * Get the class names of the classes stored in the database and returned by
     * the {@link #createObject} method.
     *
     * @return A array containing the class names.
     */
	public String[] getSupportedClasses() {
		String[] sc = {EventNotification.class.getName()};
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
