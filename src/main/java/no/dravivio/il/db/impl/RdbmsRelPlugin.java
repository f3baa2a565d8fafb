package no.dravivio.il.db.impl;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import no.dravivio.common.Logger;
import no.dravivio.common.db.xmldb.rdbms.AbstractStorageBackend;
import no.dravivio.common.msg.DatabaseException;
import no.dravivio.il.db.MBeansDbMap;
import no.dravivio.il.db.RelationDbMap;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.relation.Relation;

import org.apache.commons.collections.FastArrayList;

/**
 * Storage backend plugin implementation for relation data.
 *
 * @see         AbstractStorageBackend
 */
public class RdbmsRelPlugin extends AbstractStorageBackend {
    // The logging subsystem
    private static Logger log = Logger.getLogger();

    /** The default name that this plugin shall have. */
    public static final String DEFAULT_PLUGIN_NAME = "relations";

    /** The name of the table where relation data is stored. */
    public static final String TABLE_RELATION_DATA = "RELATION_DATA";

    /** The name of the ID column in the relation table. */
    public static final String RELATION_COL_ID_NAME = "ID";
    /** The type of the ID column in the relation table. */
    public static final String RELATION_COL_ID_TYPE = "CHAR";
    /** The length of the ID column in the relation table. */
    public static final int RELATION_COL_ID_LENGTH = 128;

    /** The name of the TYPE column in the relation table*/
    public static final String RELATION_COL_TYPE_NAME = "TYPE";
    /** The type of the TYPE column in the relation table*/
    public static final String RELATION_COL_TYPE_TYPE = "CHAR";
    /** The length of the TYPE column in the relation table. */
    public static final int RELATION_COL_TYPE_LENGTH = 50;

    /** The name of the ROLE_A column in the relation table. */
    public static final String RELATION_COL_ROLE_A_NAME = "ROLE_A";
    /** The type of the ROLE_A column in the relation table. */
    public static final String RELATION_COL_ROLE_A_TYPE = "CHAR";
    /** The length of the ROLE_A column in the relation table. */
    public static final int RELATION_COL_ROLE_A_LENGTH = 100;

    /** The name of the VALUE_A column in the relation table. */
    public static final String RELATION_COL_VALUE_A_NAME = "VALUE_A";
    /** The type of the VALUE_A column in the relation table. */
    public static final String RELATION_COL_VALUE_A_TYPE = "CHAR";
    /** The length of the VALUE_A column in the relation table. */
    public static final int RELATION_COL_VALUE_A_LENGTH = 254;

    /** The name of the ROLE_B column in the relation table. */
    public static final String RELATION_COL_ROLE_B_NAME = "ROLE_B";
    /** The type of the ROLE_B column in the relation table. */
    public static final String RELATION_COL_ROLE_B_TYPE = "CHAR";
    /** The length of the ROLE_B column in the relation table. */
    public static final int RELATION_COL_ROLE_B_LENGTH = 100;

    /** The name of the VALUE_B column in the relation table. */
    public static final String RELATION_COL_VALUE_B_NAME = "VALUE_B";
    /** The type of the VALUE_B column in the relation table. */
    public static final String RELATION_COL_VALUE_B_TYPE = "CHAR";
    /** The length of the VALUE_B column in the relation table. */
    public static final int RELATION_COL_VALUE_B_LENGTH = 254;

    /** The version string for this plugin. */
    public static final String VERSION_STRING = "DbAdapter Relation data plugin 1.0";

    // Update one or more of these if you change the table definition above
    private static String CREATE_RELATION_DATA =
        "CREATE TABLE " + TABLE_RELATION_DATA + " ( "
        + RELATION_COL_ID_NAME + " " + RELATION_COL_ID_TYPE + "( " + RELATION_COL_ID_LENGTH + ") NOT NULL,"
        + RELATION_COL_TYPE_NAME + " " + RELATION_COL_TYPE_TYPE + "( " + RELATION_COL_TYPE_LENGTH + ") NOT NULL,"
        + RELATION_COL_ROLE_A_NAME + " " + RELATION_COL_ROLE_A_TYPE + "( " + RELATION_COL_ROLE_A_LENGTH + ") NOT NULL,"
        + RELATION_COL_VALUE_A_NAME + " " + RELATION_COL_VALUE_A_TYPE + "( " + RELATION_COL_VALUE_A_LENGTH + ") NOT NULL,"
        + RELATION_COL_ROLE_B_NAME + " " + RELATION_COL_ROLE_B_TYPE + "( " + RELATION_COL_ROLE_B_LENGTH + ") NOT NULL, "
        + RELATION_COL_VALUE_B_NAME + " " + RELATION_COL_VALUE_B_TYPE + "( " + RELATION_COL_VALUE_B_LENGTH + ") NOT NULL )";
    /**
     * The unique index spans ID, TYPE, ROLE_A and ROLE_B, so the same ID may appear in several
     * rows as long as type or roles differ; VALUE_A and VALUE_B are not part of the key.
     */
    private static String CREATE_RELATION_PK_IDX =
        "CREATE UNIQUE INDEX " + TABLE_RELATION_DATA + "_PK"
        + " ON " + TABLE_RELATION_DATA + "(" + RELATION_COL_ID_NAME + ","+RELATION_COL_TYPE_NAME + ","+RELATION_COL_ROLE_A_NAME+","+RELATION_COL_ROLE_B_NAME+")";

    /**
     * These statements are built once in the static block below, from the column constants, so a
     * column rename only needs changing in one place.
     */
    private static String STM_INSERT_RELATION;
    private static String STM_DELETE_RELATION;
    private static String STM_SELECT_ALL;

    static {
        StringBuffer sb = new StringBuffer();
        sb.append("INSERT INTO " + TABLE_RELATION_DATA + " ( ");
        sb.append(RELATION_COL_ID_NAME + ", ");
        sb.append(RELATION_COL_TYPE_NAME + ",");
        sb.append(RELATION_COL_ROLE_A_NAME + ", ");
        sb.append(RELATION_COL_VALUE_A_NAME + ", ");
        sb.append(RELATION_COL_ROLE_B_NAME + ", ");
        sb.append(RELATION_COL_VALUE_B_NAME + ") ");
        sb.append(" VALUES( ?,?,?,?,?,?)");
        STM_INSERT_RELATION = sb.toString();

        // CHAR columns are blank-padded to their declared length, so the WHERE clause trims stored
        // values before comparing them with unpadded parameters; without RTRIM no row would match.
        sb = new StringBuffer();
        sb.append("DELETE FROM " + TABLE_RELATION_DATA + " WHERE ");
        sb.append("RTRIM(" + RELATION_COL_ID_NAME + ") = ? AND ");
        sb.append("RTRIM(" + RELATION_COL_TYPE_NAME + ") = ? AND ");
        sb.append("RTRIM(" + RELATION_COL_ROLE_A_NAME + ") = ? AND ");
        sb.append("RTRIM(" + RELATION_COL_ROLE_B_NAME + ") = ?");
        STM_DELETE_RELATION = sb.toString();

        // Each column is trimmed and aliased back to its own name, so callers of QUERY_ALL read
        // plain column names without padding.
        sb = new StringBuffer();
        sb.append("SELECT ");
        sb.append("RTRIM(" + RELATION_COL_ID_NAME + ")      AS ID, ");
        sb.append("RTRIM(" + RELATION_COL_TYPE_NAME + ")    AS TYPE, ");
        sb.append("RTRIM(" + RELATION_COL_ROLE_A_NAME + ")  AS ROLE_A, ");
        sb.append("RTRIM(" + RELATION_COL_VALUE_A_NAME + ") AS VALUE_A, ");
        sb.append("RTRIM(" + RELATION_COL_ROLE_B_NAME + ")  AS ROLE_B, ");
        sb.append("RTRIM(" + RELATION_COL_VALUE_B_NAME + ") AS VALUE_B ");
        sb.append("FROM " + TABLE_RELATION_DATA);
        STM_SELECT_ALL = sb.toString();
    }

    /**
     * Symbolic query name that doQuery swaps for the full SELECT over all relation columns.
     */
    public static final String QUERY_ALL = "ALL_RELATIONS";

    /*
     * Implementation of abstract methods
     */
    /**
     * Called during init to configure this instance.
     *
     * @param config    The configuration information.
     *
     *@see   AbstractStorageBackend
     */
    protected void configure(Properties config) {
        if (log.isDebugEnabled()) {
            log.debug("configure() not implemented; but we're going ta sho tha co'phig: " + config);
        }
    }

    /**
     * Called during init to configure this instance.
     *
     * @param config    The configuration information.
     *
     *@see   AbstractStorageBackend
     */
    public void postConfigure(Properties config) {
        if (log.isDebugEnabled()) {
            log.debug("configure() not implemented; but we're going ta sho tha co'phig: " + config);
        }
    }

    /**
     * Called during init to assert the schema.
     *
     * @return      <code>true</code> if the schema is found to be ok after attempting any updates/creation that may be needed.
     *
     * @throws SQLException If it fails assert the schema.
     *
     *@see   AbstractStorageBackend
     */
    public boolean assertSchema() throws SQLException {
        // Stays false when the probe query fails, so a missing table is reported as false instead
        // of as an exception.
        boolean rc = false;
        Connection con = getConnection();
        Statement stm = con.createStatement();
        if (log.isDebugEnabled()) {
            log.debug("[assertSchema] Created: " + stm);
        }
        try {
            rc = assertRelations(stm);
        } catch (SQLException pe) {
            log.warn("Exception occurred", pe);
        }
        stm.close();
        if (log.isDebugEnabled()) {
            log.debug("Closed: " + stm);
        }
        return rc;
    }

    /**
     * Checks that the relation table exists by querying it.
     *
     * @param   stm     The statement to use
     */
    private boolean assertRelations(Statement stm) throws SQLException {
        boolean rc = false;
        boolean tableExists = false;
        try {
            // Probe query whose only purpose is to see whether the table exists; the literal is
            // not expected to match any row, and only the absence of an SQLException counts.
            stm.execute("SELECT * FROM " + TABLE_RELATION_DATA + " WHERE ID LIKE 'WHATEVER DUDE'");
            tableExists = true;
        } catch (SQLException se) {
            rc = false;
            tableExists = false;
        }
        // TODO: check schema
        if (tableExists) {
            boolean tableOk = true;
            rc = tableOk;
        }
        return rc;
    }

    /**
     * Gets the SQL statements which may be used to create the schema this plugin needs.
     *
     * @return      A list of SQL statements.
     *@see   AbstractStorageBackend
     */
    protected String[] getCreateStatements() {
        // Order matters: the table must exist before the unique index on it can be created.
        String[] rc = { CREATE_RELATION_DATA, CREATE_RELATION_PK_IDX };
        return rc;
    }

    /**
     * Deletes all data for a resource.
     *
     * @param id    The id of the resource.
     * @param data  The relation data to remove.
     *
     * @throws SQLException If it fails to delete the data.
     * @throws IllegalArgumentException If <code>data</code> is of a illegal class.
     *@see   AbstractStorageBackend
     */
    protected boolean deleteSql(String id, Object data) throws SQLException, IllegalArgumentException {
        // Always returned as false, whichever branch runs.
        boolean rc = false;
        // When an id is given and data is absent or a plain Relation, the stored relation map for
        // that id is loaded instead, so deletion uses the persisted type and roles.
        if (id != null && (data == null || data instanceof Relation)) {
            data = get(id);
        }
        if (data instanceof RelationDbMap) {
            RelationDbMap theMap = (RelationDbMap) data;
            Connection con = getConnection();
            // With an id only that relation is deleted; with a null id every relation in the map
            // is deleted.
            if (null != id) {
                String type = theMap.getType(id);
                String aRole = theMap.getRoleAName(id);
                String bRole = theMap.getRoleBName(id);
                deleteRelation(con, id, type, aRole, bRole);
            } else {
                Iterator it = theMap.keySet().iterator();
                String theId;
                while (it.hasNext()) {
                    theId = (String) it.next();
                    String type = theMap.getType(theId);
                    String aRole = theMap.getRoleAName(theId);
                    String bRole = theMap.getRoleBName(theId);
                    deleteRelation(con, theId, type, aRole, bRole);
                }
            }
            // deleteRelation already commits after each row; this commit covers the case where
            // nothing was deleted through it.
            if (!con.getAutoCommit()) {
                con.commit();
            }
        } else if (data instanceof MBeansDbMap) {
            rc = false;
        } else {
            throw new IllegalArgumentException("Can only delete objects of class " + RelationDbMap.class.getName());
        }
        return rc;
    }

    /**
     * Deletes the rows matching id, type and both roles, which together form the unique key; the
     * values are not compared. Commits right away when auto-commit is off.
     */
    private void deleteRelation(Connection con, String id, String type, String roleA, String roleB) throws SQLException {
        PreparedStatement pstm = con.prepareStatement(STM_DELETE_RELATION);
        if (log.isDebugEnabled()) {
            log.debug("[deleteRelation] Created: " + pstm);
        }
        pstm.setString(1, id);
        pstm.setString(2, type);
        pstm.setString(3, roleA);
        pstm.setString(4, roleB);
        pstm.executeUpdate();
        pstm.close();
        if (log.isDebugEnabled()) {
            log.debug("Closed: " + pstm);
        }
        if (!con.getAutoCommit()) {
            con.commit();
        }
    }

    /**
     * Inserts a set of relations.
     *
     * @param id        The id of the parent resource.
     * @param object    The relation object to insert.
     * @param overwrite Not used by this plugin.
     *
     * @return      Always <code>false</code>.
     *
     * @throws SQLException If it fails to insert the data.
     * @throws IllegalArgumentException If <code>object</code> is of a illegal class.
     *
     *@see   AbstractStorageBackend
     */
    public boolean insertSql(String id, Object object, boolean overwrite) throws SQLException, IllegalArgumentException {
        boolean rc = false;
        if (object instanceof RelationDbMap) {
            RelationDbMap theMap = (RelationDbMap) object;

            Iterator it = theMap.keySet().iterator();
            String theId;

            Connection con = getConnection();
            // One prepared statement is reused for every relation in the map; parameters are
            // overwritten on each pass of the loop.
            PreparedStatement pstm = con.prepareStatement(STM_INSERT_RELATION);
            if (log.isDebugEnabled()) {
                log.debug("Close : " + pstm);
            }
            while (it.hasNext()) {
                theId = (String) it.next();
                String type = theMap.getType(theId);
                String roleA = theMap.getRoleAName(theId);
                MOID valueA = theMap.getValueA(theId);
                String roleB = theMap.getRoleBName(theId);
                MOID valueB = theMap.getValueB(theId);

                pstm.setString(1, theId);
                pstm.setString(2, type);
                pstm.setString(3, roleA);
                // MOID values are stored by their string form; getSql and createObject hand them
                // back as strings.
                pstm.setString(4, valueA.toString());
                pstm.setString(5, roleB);
                pstm.setString(6, valueB.toString());

                // Each relation is executed on its own; a key clash on the unique index raises an
                // SQLException and stops the loop, leaving earlier rows inserted.
                pstm.execute();
            }
            pstm.close();
            if (log.isDebugEnabled()) {
                log.debug("Closed: " + pstm);
            }
        } else {
            throw new IllegalArgumentException("Can only insert objects of class " + RelationDbMap.class.getName());
        }
        return rc;
    }

    /**
     * Executes an SQL-query against the underlying datastore.
     *
     * @param sql       The SQL-query to use.
     *
     * @return      result is an resultset; for <code>QUERY_ALL</code> it has the
     *          following columns:
     *          <code>ID</code>,
     *          <code>TYPE</code>,
     *          <code>ROLE_A</code>,
     *          <code>VALUE_A</code>,
     *          <code>ROLE_B</code> and
     *          <code>VALUE_B</code>.
     *
     * @see   RdbmsRelPlugin#QUERY_ALL
     *@see   AbstractStorageBackend
     */
    protected ResultSet doQuery(String sql) throws SQLException, IllegalArgumentException {
        ResultSet rc = null;

        // QUERY_ALL is replaced by the full SELECT before the table name check below, which it
        // then passes.
        if (RdbmsRelPlugin.QUERY_ALL.equals(sql)) {
            sql = STM_SELECT_ALL;
        }

        // Only SQL that mentions RELATION_DATA is run; anything else returns null so other plugins
        // can handle it.
        if (-1 < sql.indexOf("RELATION_DATA")) {
            Connection con = getConnection();
            // A null connection is taken as a sign of shutdown and yields a null result instead of
            // an exception.
            if (null != con) {
                Statement stm = con.createStatement();
                if (log.isDebugEnabled()) {
                    log.debug("[doQuery] Created: " + stm + " - " + sql);
                }
                // The statement stays open because the returned ResultSet depends on it; the
                // caller must close both.
                if (stm.execute(sql)) {
                    rc = stm.getResultSet();
                } else {
                    log.warn("No ResultSet returned by query '" + sql + "'");
                }
            } else {
                log.warn("Cannot query: Probably shutting down");
            }
        } else {
            if (log.isDebugEnabled()) {
                log.debug("Query not applicable to " + this.toString() + ": " + sql);
            }
        }
        return rc;
    }

    /**
     * Gets the list of classes which this plugin supports as input to the
     * <code>StorageBackend.insertSql</code>, <code>StorageBackend.deleteSql</code>
     * and <code>StorageBackend.getSql</code> methods.
     *
     * @return      A list of fully qualified class names organized as an array of <code>String</code> objects.
     *@see   AbstractStorageBackend
     */
    public String[] getSupportedClasses() {
        String[] rc = { RelationDbMap.class.getName() };
        return rc;
    }

    /*
     * Implementation of other public methods
     */
    /**
     * Gets the version string of this plugin.
     *
     * @return      The version string.
     */
    public String getVersionString() {
        return VERSION_STRING;
    }

    /**
     * Gets the number of separate requests (or 'resources') this storage backend would accept.
     *
     * @return      The number of rows in the relation table, or -1 if none could be counted.
     *
     * @throws SQLException If it fails to do the requested query.
     *@see   AbstractStorageBackend
     */
    public int getResourceCount() throws SQLException {
        // Stays -1 when the count query returns no row.
        int rc = -1;
        ResultSet rs = doQuery("SELECT COUNT(*) FROM " + TABLE_RELATION_DATA);
        if (rs.next()) {
            rc = rs.getInt(1);
        }
        closeQuery(rs);
        return rc;
    }

    /**
     * Gets a list of the resources (or 'general-name') this storage backend would accept.
     *
     * @return      The trimmed IDs of all stored relations.
     *
     * @throws SQLException If it fails to do the requested query.
     * @see   AbstractStorageBackend
     */
    public String[] getResourceList() throws SQLException {
        String[] rc = null;
        ResultSet rs = doQuery("SELECT ID FROM " + TABLE_RELATION_DATA);
        FastArrayList list = new FastArrayList();
        String s;
        while (rs.next()) {
            s = rs.getString(1);
            // IDs are trimmed because the CHAR column pads them with blanks.
            s = s.trim();
            list.add(s);
        }
        closeQuery(rs);
        rc = new String[list.size()];
        list.toArray(rc);
        return rc;
    }

    /**
     * Not supported by this plugin.
     *
     * @throws UnsupportedOperationException Always.
     */
    public String createUniqueId() throws SQLException {
        throw new UnsupportedOperationException("Not supported by " + this.getClass().getName());
    }

    /**
     * Gets a java object representation of the relation data for the specified id,
     * or null if no such data exists.
     *
     * @param id    The unique id for the object to get
     *
     * @return      The relation data for the specified id, or null.
     *
     * @throws SQLException If it fails to do the requested query.
     * @throws IOException If it fails to parse the requested data.
     * @throws DatabaseException If it fails to parse the requested data.
     * @see   AbstractStorageBackend
     */
    public Object getSql(String id) throws SQLException, IOException, DatabaseException {
        Object rc = null;
        // Double single quotes so the id cannot break out of the SQL literal
        String quotedId = (null == id) ? null : id.replace("'", "''");
        ResultSet rs = doQuery("SELECT * FROM " + TABLE_RELATION_DATA + " WHERE " + RELATION_COL_ID_NAME + "='" + quotedId + "'");
        if (null != rs) {
            // Only the first matching row is read, although the unique key allows several rows per
            // id.
            if (rs.next()) {
                RelationDbMap map = new RelationDbMap();

                // SELECT * returns padded CHAR values, so every field is trimmed here.
                String type = rs.getString(RELATION_COL_TYPE_NAME).trim();
                String roleAName = rs.getString(RELATION_COL_ROLE_A_NAME).trim();
                String valueA = rs.getString(RELATION_COL_VALUE_A_NAME).trim();
                String roleBName = rs.getString(RELATION_COL_ROLE_B_NAME).trim();
                String valueB = rs.getString(RELATION_COL_VALUE_B_NAME).trim();

                map.addRelation(id, type, roleAName, valueA, roleBName, valueB);
                rc = map;
            }
        }
        if (null != rs) {
            // The statement must be taken from the result set before closing it, since doQuery
            // leaves it open.
            Statement stat = rs.getStatement();
            rs.close();
            if (stat != null) {
                stat.close();
            }
            if (log.isDebugEnabled()) {
                log.debug("Closed: " + stat);
            }
        }
        return rc;
    }

    /**
     * Takes the result row as from the query
     * <code>SELECT * FROM RELATION_DATA</code>
     * and formats it as the expected data object.
     *
     * @param resultRow The result row to parse.
     *
     * @return  The result as a data object.
     *
     * @throws IllegalArgumentException If the whole resultRow, or any part of it, is of wrong type or format.
     *
     * @see   AbstractStorageBackend#getSql
     */
    public Object createObject(Map resultRow) throws IllegalArgumentException {
        RelationDbMap rc = null;
        // Rows without an ID produce null instead of an empty map.
        String id = (String) resultRow.get(RELATION_COL_ID_NAME);
        if (null != id) {
            rc = new RelationDbMap();
            String type = (String) resultRow.get(RELATION_COL_TYPE_NAME);
            String aRole = (String) resultRow.get(RELATION_COL_ROLE_A_NAME);
            String aValue = (String) resultRow.get(RELATION_COL_VALUE_A_NAME);
            String bRole = (String) resultRow.get(RELATION_COL_ROLE_B_NAME);
            String bValue = (String) resultRow.get(RELATION_COL_VALUE_B_NAME);
            rc.addRelation(id, type, aRole, aValue, bRole, bValue);
        }
        return rc;
    }
}
