/*
 * Wraps a JDBC Connection so that a query naming configured tables runs against per-query session
 * tables, which are created and filled from Table objects just before the query is prepared on the
 * delegate. prepareStatement(String) calls preProcessStatement, which takes the table list between
 * "from" and the first where, order by or group by. Each table gets a name made of the table name,
 * "_" and a class-wide counter, and is created and loaded through getTable and the generic or
 * detailed create/load pair. The new names are then spliced back into the SQL. Every session table
 * name is kept in loadedTables, and close drops them before closing the delegate. Most other
 * Connection methods forward to the delegate, while the wrapper, LOB, SQLXML, array, struct,
 * client-info and isValid methods return null or false or do nothing.
 */
package no.dravivio.im.mgttable;

import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import no.dravivio.common.Logger;
import no.dravivio.common.val.AxxEnum;
import no.dravivio.common.val.AxxInteger;
import no.dravivio.common.val.AxxMOIDEnum;
import no.dravivio.common.val.AxxStringEnum;
import no.dravivio.im.util.IMUtil;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.ManagementServer;
import no.dravivio.mgt.RID;

public class MgtConnection implements Connection {
	private static Logger log = Logger.getLogger();
    /**
     * Separator between the real table name and the session id, so table "ports" with id 7 becomes
     * session table "ports_7".
     */
    private static final String SESSION_TBL_DEL = "_";

	private Connection con = null;
	/**
	 * Session table names created through this connection; close drops each one and then clears
	 * the set.
	 */
	private Set loadedTables = new HashSet();
	/**
	 * Shared by every instance and only changed inside the class-locked getSessionId, so
	 * connections in the same class loader never get the same id until the int wraps past
	 * Integer.MAX_VALUE.
	 */
	private static int sessionId = 0;
	private RID rid = null;
	private ManagementServer server = null;
	/**
	 * Maps a table name to a map from resource type ("local", an equipment type or "default") to
	 * the Table to use; lookups come from getTableString and so use lower-case names.
	 */
	private Map tables = null;
	/**
	 * Java class name to SQL column type for createDetailedTable; a type missing here, or a null
	 * type, becomes VARCHAR.
	 */
	private static Map dbTypeMap = new HashMap();
		
	static {
		dbTypeMap.put("java.lang.String","VARCHAR");
		dbTypeMap.put("no.dravivio.common.val.AxxEnum","VARCHAR");
		dbTypeMap.put("no.dravivio.common.val.AxxStringEnum","VARCHAR");
		dbTypeMap.put("no.dravivio.mgt.MOID","VARCHAR");
		dbTypeMap.put("java.lang.Integer","INTEGER");
		dbTypeMap.put("no.dravivio.common.val.AxxInteger","BIGINT");
		dbTypeMap.put("java.lang.Boolean","BIT");
		dbTypeMap.put("java.lang.Long","BIGINT");				
		dbTypeMap.put("java.lang.Double","DOUBLE");		
	}

	/**
	 * Constructor for MgtConnection.
	 * 
	 * @param server
	 *            the underlying ManagementServer
	 * @param tables
	 *            the table mappings
	 * @param rid
	 *            the current resource id
	 * @param con
	 *            the delegated JDBC connection
	 */
	public MgtConnection(ManagementServer server, Map tables, RID rid,
			Connection con) {
		this.server = server;
		this.tables = tables;
		this.rid = rid;
		this.con = con;
		// The fields are assigned before the checks, but the exception still stops construction;
		// rid is not checked and may be null, which getTable handles by skipping the equipment
		// lookup.
		if (tables == null)
			throw new IllegalArgumentException(
					"Table definitions can not be null");
		if (server == null)
			throw new IllegalArgumentException(
					"Management Server can not be null");
		if (con == null)
			throw new IllegalArgumentException(
					"JDBC connection can not be null");
	}

	private String getTableString(String sqlStmt) {
		// Lower-casing lets the keyword search match any case. The result is lower case, so
		// preProcessStatement locates it in a lower-cased copy of the statement.
		sqlStmt = sqlStmt.toLowerCase();
		// Uses the first "from" in the statement; if there is none, indexOf gives -1 and the slice
		// starts at index 3.
		int idxStart = sqlStmt.indexOf("from") + 4;
		// Example: "SELECT a FROM Ports p WHERE x=1" lower-cases to a string where the slice
		// between "from"+4 and "where" is " ports p ", spaces included, which preProcessStatement
		// later searches for verbatim.
		int idxEnd = getTableEndIndex(sqlStmt);
		String tableStr = null;
		if (idxEnd != -1) {
			tableStr = sqlStmt.substring(idxStart, idxEnd);
		} else {
			tableStr = sqlStmt.substring(idxStart);
		}
		return tableStr;
	}

	/**
	 * Index of the first keyword ending the table list, checked in the order
	 * [where, order by, group by]. If none is found -1 is returned.
	 */
	private int getTableEndIndex(String sqlStmt) {
		int idx = -1;
		idx = sqlStmt.indexOf("where");
		if (idx != -1) {
			return idx;
		}
		idx = sqlStmt.indexOf("order by");
		if (idx != -1) {
			return idx;
		}
		idx = sqlStmt.indexOf("group by");
		if (idx != -1) {
			return idx;
		}
		// no keyword found
		return idx;
	}

	/**
	 * Increments before returning, so the first id handed out is 1.
	 */
	private static synchronized int getSessionId() {
		sessionId++;
		return sessionId;
	}

	/**
	 * Check which resource type is active for the equipment and return the
	 * corresponding table configuration. If no active resource type exists
	 * the default table configuration is used
	 * 
	 * @param tableName
	 * @return the table configuration, or null if none is found
	 */
	private Table getTable(String tableName) {
		Table tbl = null;
		Map tblResourceMap = (Map) tables.get(tableName);
		if (tblResourceMap != null) {
			// check if resource type is default type for local resource
			String resourceType = "local";
			tbl = (Table) tblResourceMap.get(resourceType);
			if (tbl == null && rid != null) {
				// look up the active resource type for the equipment
				resourceType = server.getEquipmentType(rid);
				tbl = (Table) tblResourceMap.get(resourceType);
				if (tbl == null) {
					resourceType = "default";
					tbl = (Table) tblResourceMap.get(resourceType);
				}
			} else {
				//check if local type is defined
				tbl = (Table) tblResourceMap.get("local");
				if(tbl == null){
					tbl = (Table) tblResourceMap.get("default");   
				}
			}
			// In the rid-null branch resourceType stays "local" even when the "default" entry was
			// chosen, so that table gets RID("DBResource"); only the equipment or "default" choice
			// in the first branch gets this connection's rid. The same Table instance is returned
			// for every lookup of the name, so these setters change that shared object.
			if (tbl instanceof IMTable) {
				((IMTable) tbl).setResource(resourceType.equals("local")?new RID("DBResource"):rid);
				((IMTable) tbl).setManagementServer(server);
			}			
		} else {
			log.error("No table config found for table : " + tableName);
		}
		return tbl;
	}

	/**
	 * Create and load the session table for the given table
	 * 
	 * @param tableName
	 * 		  the real table name
	 * @param sessionTableName
	 *            the session table name
	 * @throws Exception
	 */
	private void createAndLoadTable(String tableName, String sessionTableName)
			throws Exception {
		try {
			Table table = getTable(tableName);
			// An unknown table name returns null from getTable, which logs it, and no session
			// table is created here.
			if (table != null) {
				if (table.getMode() == Table.MODE_GENERIC) {
					createGenericTable(table, sessionTableName);
					loadGenericTable(table, sessionTableName);
				} else {
					try {
						createDetailedTable(table, sessionTableName);
						loadDetailedTable(table, sessionTableName);
					} catch(Exception ex){
						throw ex;
					} finally {
					    // Runs even when creating or loading fails, so rows buffered by load are
					    // released; loadDetailedTable also calls cleanUp in its own finally.
					    table.cleanUp();
					}
				}
			}
		} catch (Exception e) {
			log.error("Exception during loading of table data."
					+ e.getMessage(), e);
			// Rethrown after logging so preProcessStatement can wrap it in an SQLException.
			throw e;
		}
	}

	/**
	 * Create a 'generic' table with a structure of two sql-columns, NAME and
	 * VALUE
	 * 
	 * @param table
	 * @param sessionTableName
	 * @throws Exception
	 */
	private void createGenericTable(Table table, String sessionTableName)
			throws Exception {
		StringBuffer stmtStr = new StringBuffer();
		stmtStr.append("CREATE TABLE " + sessionTableName
				+ " (name VARCHAR, value VARCHAR)");
		Statement stmt = null;
		try {
			stmt = con.createStatement();
			stmt.executeUpdate(stmtStr.toString());
		} catch (SQLException se) {
			// A failed CREATE is logged and swallowed, so loadGenericTable still runs afterwards.
			log.error("Exception during create generic table"+ se.getMessage(), se);
		} finally {
			if (stmt != null)
				stmt.close();
		}
	}

	/**
	 * @param table
	 * @param sessionTableName
	 * @throws Exception
	 */
	private void loadGenericTable(Table table, String sessionTableName)
			throws Exception {

		// Locks the Table instance for the whole read, so threads that resolve the same Table
		// cannot interleave their loads and reads of it.
		synchronized (table) {
			int rows = table.rows();
			PreparedStatement stmt = null;			
			try {
				stmt = con.prepareStatement("INSERT INTO " + sessionTableName
						+ " VALUES " + createQuestionMarks(2));
				for (int i = 0; i < rows; i++) {
					// Each row gives one NAME/VALUE pair: the name comes from getName with the row
					// index, and the value comes from column 1 of that row.
					String name = table.getName(i);
					Object value = table.getValue(i, 1);
					value = transformValue(value);						
					setParameter(stmt, 1, name);
					setParameter(stmt, 2, value);
					stmt.executeUpdate();
				}
				
			} finally {
				if (stmt != null) {
                    stmt.close();
                }				
			}
		}
	}

	/**
	 * Create the session table with one sql-column per table column
	 * 
	 * @param table
	 * @param sessionTableName
	 * @throws Exception
	 */
	private void createDetailedTable(Table table, String sessionTableName)
			throws Exception {
		// Map column names to java type
		Map colTypeMap = new LinkedHashMap();
		// A LinkedHashMap keeps the column order, so the CREATE column order matches the value
		// order of the INSERT in loadDetailedTable. A duplicate column name keeps its first
		// position but takes the later type, leaving one SQL column fewer.
		int cols = table.columns();
		if (cols > 0) {
			for (int i = 0; i < cols; i++) {
				String colName = table.getName(i);
				String type = table.getType(i);
				colTypeMap.put(colName, type);
			}
			StringBuffer stmtStr = new StringBuffer();
			stmtStr.append("CREATE TABLE " + sessionTableName + " (");
			Iterator iter = colTypeMap.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry entry = (Map.Entry) iter.next();
				String column = (String) entry.getKey();
				String javaType = (String) entry.getValue();
				String dbType = (String) dbTypeMap.get(javaType);
				if (dbType == null) {
					dbType = "VARCHAR";
				}
				stmtStr.append(column + " " + dbType + ",");
			}
			// Replaces the trailing comma: columns name:String and count:Integer give "CREATE
			// TABLE ports_7 (name VARCHAR,count INTEGER )".
			stmtStr.setCharAt(stmtStr.length() - 1, ' ');
			stmtStr.append(")");
			Statement stmt = null;
			try {
				stmt = con.createStatement();
				stmt.executeUpdate(stmtStr.toString());
			} catch (SQLException ex) {
				log.error("Error execute SQL state: " + stmtStr, ex);
			} finally {	
				if (stmt != null){
					stmt.close();
				}
			}

		} else {
			// With zero columns no session table is created; only a warning is logged.
			log.warn("Table "+ table.getTableName() + " have no columns");
		}
	}

	
	/**
	 * Turns a cell into something setParameter can bind. Null becomes "", and enum-like values and
	 * MOIDs become labels. Exceptions pass through unchanged so loadDetailedTable can replace them
	 * with placeholders.
	 */
	private Object transformValue(Object value) {
		Object transValue = null;
		if (value == null) {
			transValue = "";
		} else if (value instanceof String || value instanceof Number
				|| value instanceof AxxInteger || value instanceof Exception) {
			transValue = value;
		} else if (value instanceof AxxEnum) {
			transValue = ((AxxEnum) value).getLabel();
		} else if (value instanceof MOID) {
			// Do label look up for moid
			transValue = IMUtil.getInstance().getLabel((MOID) value);
		} else if (value instanceof AxxStringEnum) {
			transValue = ((AxxStringEnum) value).getLabel();
		} else if (value instanceof AxxMOIDEnum) {
			AxxMOIDEnum moidEnumVal = (AxxMOIDEnum) value;
			Object labelVal = moidEnumVal.getLabel();
			if (labelVal instanceof MOID) {
				transValue = IMUtil.getInstance().getLabel((MOID) labelVal);
			} else {
				// A non-MOID label is bound as its string form; a null label would throw here.
				transValue = labelVal.toString();
			}
		} else {
			transValue = value.toString();
		}

		return transValue;
	}

	/**
	 * Builds the VALUES placeholder list: for 2 it appends "(", "?,", "?," and then turns the last
	 * comma into ")", giving "(?,?)". For 0 the "(" itself is replaced, giving ")".
	 */
	private String createQuestionMarks(int num) {
		StringBuffer s = new StringBuffer(num * 2 + 3);
		s.append("(");
		for (int i = 0; i < num; i++) {
			s.append("?,");
		}
		s.setCharAt(s.length() - 1, ')');
		return s.toString();
	}

	private void setParameter(PreparedStatement stmt, int stmtIdx, Object value)
			throws Exception {
		// Only String, Integer, Boolean, Long, AxxInteger, Double and java.util.Date get typed
		// setters; other Number types such as Float fall to setString with their toString. A null
		// value would throw, so callers pass values through transformValue first.
		if (value instanceof String) {
			stmt.setString(stmtIdx, value.toString());
		} else if (value instanceof Integer) {
			stmt.setInt(stmtIdx, ((Number) value).intValue());
		} else if (value instanceof Boolean) {
			stmt.setBoolean(stmtIdx, ((Boolean) value).booleanValue());
		} else if (value instanceof Long) {
			stmt.setLong(stmtIdx, ((Number) value).longValue());
		} else if (value instanceof AxxInteger) {
			stmt.setLong(stmtIdx, ((AxxInteger) value).longValue());
		} else if (value instanceof Double) {
			stmt.setDouble(stmtIdx, ((Number) value).doubleValue());
		} else if (value instanceof Date) {
			stmt.setDate(stmtIdx, new java.sql.Date(((Date) value).getTime()));
		} else {
			stmt.setString(stmtIdx, value.toString());
		}
	}

	/**
	 * 
	 * @param table
	 * @param sessionTableName
	 * @throws Exception
	 */
	private void loadDetailedTable(Table table, String sessionTableName)
			throws Exception {
		synchronized (table) {
			PreparedStatement stmt = null;
			try {
			    // load must run before rows and columns are read, because a SimpleLoader fills its
			    // buffered rows only in load; the parent MOID is built from "eqroot" and this
			    // connection's rid.
			    table.load(new MOID(null, "eqroot", rid));
				int rows = table.rows();
				int cols = table.columns();
				stmt = con.prepareStatement("INSERT INTO " + sessionTableName
						+ " VALUES " + createQuestionMarks(cols));
				for (int i = 0; i < rows; i++) {
					for (int j = 0; j < cols; j++) {
						// JDBC parameter indexes start at 1, so column j binds to placeholder j+1.
						int stmtIdx = j + 1;
						Object value = table.getValue(i, j);
						value = transformValue(value);

						// Substitute placeholder values for failed or empty cells
						if (value instanceof Exception) {
							String expectedValueType = table.getType(j);
							if (expectedValueType != null
									&& (expectedValueType
											.equals("java.lang.Integer") 
											|| expectedValueType
											.equals("java.lang.Long"))) {
								setParameter(stmt, stmtIdx, new Integer(-999999));
							} else {
								setParameter(stmt, stmtIdx, value.toString());
							}
						} else if (value instanceof String) {
							String str = (String) value;
							// An empty string binds -1 only for an Integer column; a Long column
							// still binds "" as a string.
							if (str.equals("")) {
								String expectedValueType = table.getType(j);
								if (expectedValueType != null
										&& expectedValueType
												.equals("java.lang.Integer")) {
									setParameter(stmt, stmtIdx, new Integer(-1));
								} else {
									setParameter(stmt, stmtIdx, value);
								}
							} else {
								setParameter(stmt, stmtIdx, value);
							}
						} else {
							setParameter(stmt, stmtIdx, value);
						}
					}
					// One INSERT per table row, reusing the same prepared statement.
					stmt.executeUpdate();
				}
			} finally {
			    table.cleanUp();
				if (stmt != null) {
                    stmt.close();
                }
			}
		}

	}

	/**
	 * Create and load the session tables referenced by the statement and
	 * replace the table names with the session table names
	 * 
	 * @param sqlStmt
	 * @return the transformed statement
	 * @throws SQLException
	 */
	private String preProcessStatement(String sqlStmt) throws SQLException {
		// The check is case-sensitive, so "select * from mgt.ports" passes through unchanged but
		// "FROM mgt.ports" is rewritten.
		int idx = sqlStmt.indexOf("from mgt");
		if (idx != -1) {
			// jump over the pre-processing part if [from mgt.[table]] is
			// given
			return sqlStmt;
		}
		try {
			String tblNamesCsv = getTableString(sqlStmt);
			// Example: "select * from Ports p, Alarms where p.id=1" gives " ports p, alarms ",
			// which splits into "ports p" and "alarms" after trimming. With ids 7 and 8 these
			// build "ports_7 p,alarms_8", where the alias keeps its leading space.
			String[] tblNames = tblNamesCsv.split(",");
			StringBuffer sessionTblNameStr = new StringBuffer();
			for (int i = 0; i < tblNames.length; i++) {
				String tblName = tblNames[i].trim();
				int aliasIdx = tblName.indexOf(' ');
				String sessionTblName = null;
				if (aliasIdx != -1) {
					String nameAndAlias = tblName;
					tblName = tblName.substring(0, aliasIdx);
					sessionTblName = tblName + SESSION_TBL_DEL
							+ getSessionId();
					String alias = nameAndAlias.substring(aliasIdx, nameAndAlias.length());
					sessionTblNameStr.append(sessionTblName + alias);

				} else {
					sessionTblName = tblName + SESSION_TBL_DEL
							+ getSessionId();
					sessionTblNameStr.append(sessionTblName);
				}
				if (i < tblNames.length - 1) {
					sessionTblNameStr.append(",");
				}

				// Load table if not already loaded
				if (!loadedTables.contains(sessionTblName)) {
					loadedTables.add(sessionTblName);
					createAndLoadTable(tblName, sessionTblName);
				}
			}
			// replace table name with session table name
			int tblIdx = sqlStmt.toLowerCase().indexOf(tblNamesCsv);
			sqlStmt = sqlStmt.substring(0, tblIdx) + " "
					+ sessionTblNameStr.toString() + " "
					+ sqlStmt.substring(tblIdx + tblNamesCsv.length());
		} catch (Exception e) {
			// Any failure, including runtime exceptions from table loading, reaches the caller as
			// an SQLException with the original as its cause.
			SQLException ex = new SQLException(e.getMessage());
			ex.initCause(e);
			throw ex;
		}
		return sqlStmt;
	}

	public PreparedStatement prepareStatement(String sqlStmt)
			throws SQLException {
		long start = System.currentTimeMillis();

		String sqlStmtTransformed = preProcessStatement(sqlStmt);
		if (log.isDebugEnabled()) {
			long delta = System.currentTimeMillis() - start;
			log.debug("Orginal SQL statement: " + sqlStmt);
			log.debug("Session transformed SQL statement: "	+ sqlStmtTransformed);
			log.debug("Loading of table defined by statement '"	+ sqlStmt + "' done in " + delta + " ms");
		}

		// Only this one-argument overload rewrites SQL; the other prepareStatement overloads,
		// createStatement and prepareCall pass SQL to the delegate unchanged.
		return con.prepareStatement(sqlStmtTransformed);
	}

	public void clearWarnings() throws SQLException {
		con.clearWarnings();
	}

	public void close() throws SQLException {
		Iterator iter = loadedTables.iterator();
		while (iter.hasNext()) {
			Statement stmt = null;
			try {
				String tblName = (String) iter.next();
				stmt = con.createStatement();
				// A DROP failure is ignored so that the remaining session tables are still
				// dropped.
				stmt.executeUpdate("DROP TABLE " + tblName);
			} catch (Exception e) {
				// just eat it
			} finally {
				if (stmt != null) {
                    stmt.close();
                }
			}
		}
		con.close();
		loadedTables.clear();
		// After close the delegate reference is null, so this object must not be used again;
		// forwarded calls would throw NullPointerException.
		con = null;
	}

	public void commit() throws SQLException {
		con.commit();
	}

	public Statement createStatement() throws SQLException {
		return con.createStatement();
	}

	public Statement createStatement(int resultSetType, int resultSetConcurrency)
			throws SQLException {
		return con.createStatement(resultSetType, resultSetConcurrency);
	}

	public Statement createStatement(int resultSetType,
			int resultSetConcurrency, int resultSetHoldability)
			throws SQLException {
		return con.createStatement(resultSetType, resultSetConcurrency,
				resultSetHoldability);
	}

	public boolean equals(Object obj) {
		// Equality and hashCode both come from the delegate, so they stay consistent with each
		// other.
		return con.equals(obj);
	}

	public boolean getAutoCommit() throws SQLException {
		return con.getAutoCommit();
	}

	public String getCatalog() throws SQLException {
		return con.getCatalog();
	}

	public int getHoldability() throws SQLException {
		return con.getHoldability();
	}

	public DatabaseMetaData getMetaData() throws SQLException {
		return con.getMetaData();
	}

	public int getTransactionIsolation() throws SQLException {
		return con.getTransactionIsolation();
	}

	public Map getTypeMap() throws SQLException {
		return con.getTypeMap();
	}

	public SQLWarning getWarnings() throws SQLException {
		return con.getWarnings();
	}

	public int hashCode() {
		return con.hashCode();
	}

	public boolean isClosed() throws SQLException {
		return con.isClosed();
	}

	public boolean isReadOnly() throws SQLException {
		return con.isReadOnly();
	}

	public String nativeSQL(String sql) throws SQLException {
		return con.nativeSQL(sql);
	}

	public CallableStatement prepareCall(String sql) throws SQLException {
		return con.prepareCall(sql);
	}

	public CallableStatement prepareCall(String sql, int resultSetType,
			int resultSetConcurrency) throws SQLException {
		return con.prepareCall(sql, resultSetType, resultSetConcurrency);
	}

	public CallableStatement prepareCall(String sql, int resultSetType,
			int resultSetConcurrency, int resultSetHoldability)
			throws SQLException {
		return con.prepareCall(sql, resultSetType, resultSetConcurrency,
				resultSetHoldability);
	}

	public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys)
			throws SQLException {
		return con.prepareStatement(sql, autoGeneratedKeys);
	}

	public PreparedStatement prepareStatement(String sql, int resultSetType,
			int resultSetConcurrency) throws SQLException {
		return con.prepareStatement(sql, resultSetType, resultSetConcurrency);
	}

	public PreparedStatement prepareStatement(String sql, int resultSetType,
			int resultSetConcurrency, int resultSetHoldability)
			throws SQLException {
		return con.prepareStatement(sql, resultSetType, resultSetConcurrency,
				resultSetHoldability);
	}

	public PreparedStatement prepareStatement(String sql, int[] columnIndexes)
			throws SQLException {
		return con.prepareStatement(sql, columnIndexes);
	}

	public PreparedStatement prepareStatement(String sql, String[] columnNames)
			throws SQLException {
		return con.prepareStatement(sql, columnNames);
	}

	public void releaseSavepoint(Savepoint savepoint) throws SQLException {
		con.releaseSavepoint(savepoint);
	}

	public void rollback() throws SQLException {
		con.rollback();
	}

	public void rollback(Savepoint savepoint) throws SQLException {
		con.rollback(savepoint);
	}

	public void setAutoCommit(boolean autoCommit) throws SQLException {
		con.setAutoCommit(autoCommit);
	}

	public void setCatalog(String catalog) throws SQLException {
		con.setCatalog(catalog);
	}

	public void setHoldability(int holdability) throws SQLException {
		con.setHoldability(holdability);
	}

	public void setReadOnly(boolean readOnly) throws SQLException {
		con.setReadOnly(readOnly);
	}

	public Savepoint setSavepoint() throws SQLException {
		return con.setSavepoint();
	}

	public Savepoint setSavepoint(String name) throws SQLException {
		return con.setSavepoint(name);
	}

	public void setTransactionIsolation(int level) throws SQLException {
		con.setTransactionIsolation(level);
	}

	public void setTypeMap(Map map) throws SQLException {
		con.setTypeMap(map);
	}

	public String toString() {
		return con.toString();
	}

	public RID getRid() {
		// The rid given at construction, possibly null.
		return rid;
	}

    /* (non-Javadoc)
     * @see java.sql.Wrapper#unwrap(java.lang.Class)
     */
    public <T> T unwrap(Class<T> iface) throws SQLException {
        // Returns null for every interface, so callers cannot reach the delegate through the
        // Wrapper API.
        return null;
    }

    /* (non-Javadoc)
     * @see java.sql.Wrapper#isWrapperFor(java.lang.Class)
     */
    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        return false;
    }

    /* (non-Javadoc)
     * @see java.sql.Connection#createClob()
     */
    public Clob createClob() throws SQLException {        
        return null;
    }

    /* (non-Javadoc)
     * @see java.sql.Connection#createBlob()
     */
    public Blob createBlob() throws SQLException {        
        return null;
    }

    /* (non-Javadoc)
     * @see java.sql.Connection#createNClob()
     */
    public NClob createNClob() throws SQLException {        
        return null;
    }

    /* (non-Javadoc)
     * @see java.sql.Connection#createSQLXML()
     */
    public SQLXML createSQLXML() throws SQLException {        
        return null;
    }

    /* (non-Javadoc)
     * @see java.sql.Connection#isValid(int)
     */
    public boolean isValid(int timeout) throws SQLException {        
        // Reports false for any timeout without consulting the delegate.
        return false;
    }

    /* (non-Javadoc)
     * @see java.sql.Connection#setClientInfo(java.lang.String, java.lang.String)
     */
    public void setClientInfo(String name, String value) {
    }

    /* (non-Javadoc)
     * @see java.sql.Connection#setClientInfo(java.util.Properties)
     */
    public void setClientInfo(Properties properties) {
        
    }

    /* (non-Javadoc)
     * @see java.sql.Connection#getClientInfo(java.lang.String)
     */
    public String getClientInfo(String name) throws SQLException {        
        return null;
    }

    /* (non-Javadoc)
     * @see java.sql.Connection#getClientInfo()
     */
    public Properties getClientInfo() throws SQLException {        
        return null;
    }

    /* (non-Javadoc)
     * @see java.sql.Connection#createArrayOf(java.lang.String, java.lang.Object[])
     */
    public Array createArrayOf(String typeName, Object[] elements) throws SQLException {        
        return null;
    }

    /* (non-Javadoc)
     * @see java.sql.Connection#createStruct(java.lang.String, java.lang.Object[])
     */
    public Struct createStruct(String typeName, Object[] attributes) throws SQLException {        
        return null;
    }

    public void setSchema(String schema) throws SQLException {
        // The later JDBC schema, abort and network-timeout calls forward to the delegate like the
        // older methods.
        con.setSchema(schema);
    }

    public String getSchema() throws SQLException {
        return con.getSchema();
    }

    public void abort(java.util.concurrent.Executor executor) throws SQLException {
        con.abort(executor);
    }

    public void setNetworkTimeout(java.util.concurrent.Executor executor, int milliseconds) throws SQLException {
        con.setNetworkTimeout(executor, milliseconds);
    }

    public int getNetworkTimeout() throws SQLException {
        return con.getNetworkTimeout();
    }

}
