package no.dravivio.il.db.impl;

import java.io.IOException;
import java.lang.reflect.Array;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import no.dravivio.common.Logger;
import no.dravivio.common.db.InitializeException;
import no.dravivio.common.db.xmldb.rdbms.AbstractStorageBackend;
import no.dravivio.common.msg.DatabaseException;
import no.dravivio.common.val.AxxValue;
import no.dravivio.il.db.MBeansDbMap;
import no.dravivio.il.db.RelationDbMap;
import no.dravivio.il.db.XmlHelper;
import no.dravivio.mgt.Attribute;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDList;

import org.apache.commons.collections.FastArrayList;

/**
 * Storage plugin for MBean data store, backed by an underlying RDBMS
 * database.
 */
public class RdbmsMBeansPlugin extends AbstractStorageBackend {

   /////////////////////////////////
   // STATIC VARIABLES

   /** Logger instance. */
   private static Logger log = Logger.getLogger();

   //////////////////////////////////////////////////
   // SCHEMA PROPERTIES
   //////////////////////////////////////////////////

   /** The default plugin name is "mbeans". */
   public static final String DEFAULT_PLUGIN_NAME = "mbeans";

   /** The name of the MBEAN_DATA table. */
   public static final String TABLE_MBEAN_DATA = "MBEAN_DATA";

   /** The name of the MBEAN_DATA.MOID column. */
   public static final String MBEAN_COL_MOID_NAME = "MOID";

   /** The data type of the MBEAN_DATA.MOID column. */
   public static final String MBEAN_COL_MOID_TYPE = "CHAR";

   /** The data length of the MBEAN_DATA.MOID column. */
   public static final int MBEAN_COL_MOID_LENGTH = 254;

   /** The name of the MBEAN_DATA.NAME column. */
   public static final String MBEAN_COL_NAME_NAME = "NAME";

   /** The data type of the MBEAN_DATA.NAME column. */
   public static final String MBEAN_COL_NAME_TYPE = "CHAR";

   /** The data length of the MBEAN_DATA.NAME column. */
   public static final int MBEAN_COL_NAME_LENGTH = 128;

   /** The name of the MBEAN_DATA.CLASS column. */
   public static final String MBEAN_COL_CLASS_NAME = "CLASS";

   /** The data type of the MBEAN_DATA.CLASS column. */
   public static final String MBEAN_COL_CLASS_TYPE = "CHAR";

   /** The length of the MBEAN_DATA.CLASS column. */
   public static final int MBEAN_COL_CLASS_LENGTH = 254;

   /** The name of the MBEAN_DATA.TYPE column. */
   public static final String MBEAN_COL_TYPE_NAME = "TYPE";

   /** The data type of the MBEAN_DATA.TYPE column. */
   public static final String MBEAN_COL_TYPE_TYPE = "CHAR";

   /** The length of the MBEAN_DATA.TYPE column. */
   public static final int MBEAN_COL_TYPE_LENGTH = 1;

   /** The name of the MBEAN_DATA.VALUE column. */
   public static final String MBEAN_COL_VALUE_NAME = "VALUE";

   /** The data type of the MBEAN_DATA.VALUE column. */
   public static final String MBEAN_COL_VALUE_TYPE = "CHAR";

   /** The data length of the MBEAN_DATA.VALUE column. */
   public static final int MBEAN_COL_VALUE_LENGTH = 254;

   /** The name of the NESTED_DATA table. */
   public static final String TABLE_NESTED_DATA = "NESTED_DATA";

   /** The name of the NESTED_DATA.REFID column. */
   public static final String NESTED_COL_REFID_NAME = "REFID";

   /** The data type of the NESTED_DATA.REFID column. */
   public static final String NESTED_COL_REFID_TYPE = "CHAR";

   /** The data length of the NESTED_DATA.REFID column. */
   public static final int NESTED_COL_REFID_LENGTH = 140;

   /** The name of the NESTED_DATA.IDX column. */
   public static final String NESTED_COL_IDX_NAME = "IDX";

   /** The data type of the NESTED_DATA.IDX column. */
   public static final String NESTED_COL_IDX_TYPE = "INTEGER";

   /** The data length of the NESTED_DATA.IDX column. */
   public static final int NESTED_COL_IDX_LENGTH = 11;

   /** The name of the NESTED_DATA.VALUE column. */
   public static final String NESTED_COL_VALUE_NAME = "VALUE";

   /** The data type of the NESTED_DATA.VALUE column. */
   public static final String NESTED_COL_VALUE_TYPE = "CHAR";

   /** The data length of the NESTED_DATA.VALUE column. */
   public static final int NESTED_COL_VALUE_LENGTH = 254;

   /** Holds the next refid number to use. */
   private static Long nextRefid = new Long(0);

   /** Holds the next NESTED_DATA.IDX to use. */
   private static long nextIndex = 0;

   /** A description of the plugin (version). */
   public static final String VERSION_STRING = "DbAdapter MBean data plugin 1.0";

	/** SQL for creating the table. */
   private static String CREATE_MBEAN_DATA =
      "CREATE TABLE MBEAN_DATA (" +
      " MOID CHAR(254) NOT NULL," +
      " NAME CHAR(128) NOT NULL," +
      " CLASS CHAR(254) NOT NULL," +
      " TYPE CHAR(1) NOT NULL," +
      " VALUE CHAR(254) NOT NULL" +
      " )";

   /** SQL for creating the primary key. */
   private static String CREATE_MBEAN_PK_IDX =
      "CREATE UNIQUE INDEX MBEAN_DATA_PK ON MBEAN_DATA( MOID, NAME)";

	/** SQL for creating the nested table. */
   private static String CREATE_NESTED_DATA =
      "CREATE TABLE NESTED_DATA (" +
      " IDX INTEGER NOT NULL," +
      " REFID CHAR( 140) NOT NULL," +
      " VALUE CHAR( 254) NOT NULL" +
      " )";

   /** SQL for creating the primary key. */
   private static String CREATE_NESTED_PK_IDX =
      "CREATE UNIQUE INDEX NESTED_DATA_PK ON NESTED_DATA( IDX, REFID)";

   //////////////////////////////////////////////////
   // SQL COMMANDS
   //////////////////////////////////////////////////

   /** SQL for querying for a resource. */
   private static String STM_GET_RESOURCE =
      "SELECT" +
      " RTRIM(NAME), RTRIM(CLASS), RTRIM(TYPE), RTRIM(VALUE)" +
      " FROM MBEAN_DATA" +
      " WHERE RTRIM(MOID) = ?";

   /** SQL for removing a single resource. */
   private static String STM_DELETE_RESOURCE =
      "DELETE FROM MBEAN_DATA" +
      " WHERE RTRIM(MOID) = ? AND RTRIM(TYPE) = ? AND RTRIM(NAME) = ?";

   /** SQL for inserting a row. */
   private static String STM_INSERT_MBEAN =
      "INSERT INTO MBEAN_DATA(" +
      "MOID, NAME, CLASS, TYPE, VALUE" +
      ") VALUES ( ?,?,?,?,? )";

   /** SQL for inserting nested table row. */
   private static String STM_INSERT_NESTED =
      "INSERT INTO NESTED_DATA (" +
      "IDX, REFID, VALUE" +
      ") VALUES ( ?, ?, ? )";

   /** SQL for getting the most recently used refid and index. */
   private static String STM_GET_LATEST_REFID =
      "SELECT" +
      " RTRIM(REFID), IDX" +
      " FROM NESTED_DATA" +
      " ORDER BY IDX DESC";

   /** SQL to get nested data by refid sorted by idx. */
   private static String STM_NESTED_DATA_BY_REFID =
      "SELECT" +
      " RTRIM(VALUE)" +
      " FROM NESTED_DATA" +
      " WHERE RTRIM(REFID) = ?" +
      " ORDER BY IDX";

   /** SQL for getting resource type and value given its name. */
   private static String STM_GET_RES_TYPE_AND_VALUE =
      "SELECT RTRIM(TYPE), RTRIM(VALUE), RTRIM(CLASS)" +
      " FROM MBEAN_DATA" +
      " WHERE RTRIM(MOID) = ?" +
      " AND RTRIM(NAME) =? ";

   /////////////////////////////////
   // INSTANCE VARIABLES

   /** A prepared statement for reading resources. */
   private PreparedStatement stmGetRes = null;

   /** A prepared statement for deleting a resource. */
   private PreparedStatement stmMbDel = null;

   /** A prepared statement for getting a single data item. */
   private PreparedStatement stmTypeQ = null;

	/** A prepared statement for getting data by refid. */
   private PreparedStatement stmNestedByRefid = null;

	/** A prepared statement for inserting beans. */
   private PreparedStatement stmInsertBean = null;

   /** A prepared statement for inserting nested data rows. */
   private PreparedStatement stmInsertNested = null;

   /** Formatter for Date-type values. */
   private static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS (z)");

   /**
    * Marks the start of each chunk written by splitt, so that getUnescapedData can tell a chunk
    * apart from a plain value.
    */
   private static final char START_OF_TEXT = '\02';

   /**
    * Marks the end of each chunk written by splitt. A chunk of 252 characters plus the two markers
    * exactly fills NESTED_DATA.VALUE (254).
    */
   private static final char END_OF_TEXT = '\03';

   /** Format pattern for Date-type properties. */
   public static final String DATE_FORMAT_PATTERN = "yyyy-MM-dd HH:mm:ss:SSS (z)";


   /////////////////////////////////
   // INSTANCE METHODS
   /////////////////////////////////

   /**
    * Set configuration properties from parameter into this plugin.
    * Nothing is configured here.
    *
    * @param config the set of configuration properties
    */
   protected void configure(final Properties config) {
   }

	/**
	 *
	 * Sets up prepared statements.
	 * Useful in this plugin for obtaining a connection early.
	 *
	 * @param config the configuration properties
	 */
	public synchronized void postConfigure(Properties config) {
		// All six statements are prepared on one connection. A failure is only logged, so any
		// statement after the failing one stays null.
		try {
         Connection con = getConnection();

         // These shared statements are reused by every call and closed in close().
         stmGetRes = con.prepareStatement(STM_GET_RESOURCE);
         if (log.isDebugEnabled()) {
			   log.debug("[configure] Created: " + stmGetRes);
         }
         stmMbDel = con.prepareStatement(STM_DELETE_RESOURCE);
         if (log.isDebugEnabled()) {
			   log.debug("[configure] Created: " + stmMbDel);
         }
         stmTypeQ = con.prepareStatement(STM_GET_RES_TYPE_AND_VALUE);
         if (log.isDebugEnabled()) {
			   log.debug("[configure] Created: " + stmTypeQ);
         }
         stmNestedByRefid = con.prepareStatement(STM_NESTED_DATA_BY_REFID);
         if (log.isDebugEnabled()) {
			   log.debug("[configure] Created: " + stmNestedByRefid);
         }
         stmInsertBean = con.prepareStatement(STM_INSERT_MBEAN);
         if (log.isDebugEnabled()) {
			   log.debug("[configure] Created: " + stmInsertBean);
         }
         stmInsertNested = con.prepareStatement(STM_INSERT_NESTED);
         if (log.isDebugEnabled()) {
			   log.debug("[configure] Created: " + stmInsertNested);
         }

      } catch (SQLException sqe) {
         log.error("Exception while configuring plugin " + toString(), sqe);
      }
	}

   /**
    * Delegates to super and fetches the latest index and refid.
    *
    * @return <code>true</code> if the operation was successful,  otherwise <code>false</code>
    *
    * @throws SQLException
    * @throws InitializeException
    */
   @Override
   public synchronized boolean open() throws SQLException, InitializeException {
      boolean rc = super.open();

      ResultSet rs = doQuery(STM_GET_LATEST_REFID);

      // On an empty NESTED_DATA the counters keep their current values and rc stays as
      // super.open() returned it.
      if (rs.next()) {
         String maxRefid = rs.getString(1);
         // The rows are ordered by IDX descending, so the first row holds the highest IDX in the
         // table.
         nextIndex = rs.getLong(2);
         try {
            synchronized (nextRefid) {
               // Refids are written as "REF:<n>" by insertNested. The number after the first ':'
               // is parsed and the next one is one higher; for example, "REF:41" makes nextRefid
               // 42.
               String strNum = maxRefid.substring(maxRefid.indexOf(':') + 1);
               nextRefid = new Long(Long.valueOf(strNum).longValue() + 1);
            }
         } catch (NumberFormatException e) {
            log.error("Exception occurred", e);
         }
         rc = true;
      }

      if (log.isDebugEnabled()) {
         log.debug("Closing: " + rs.getStatement());
      }
      // doQuery creates a fresh Statement for each call, so it is closed here together with the
      // result set.
      Statement stat = rs.getStatement();
      if (null != stat) {
         stat.close();
      }
      rs.close();

      return rc;
   }

   /**
    * Checks for existance of mbean data tables.
    *
	 * @return <code>true</code> if the operation was successful, otherwise <code>false</code>
    *
    * @throws SQLException
    */
   public synchronized boolean assertSchema() throws SQLException {
    	boolean rc = false;

      //try connection
      Connection con = getConnection();
      Statement stm = con.createStatement();
      if (log.isDebugEnabled()) {
   	   log.debug("[assertSchema] Created: " + stm);
      }

      try {
         //try to access table properties
    		rc = assertMBeanData(stm) && assertNestedData(stm);
      } catch (SQLException e) {
			log.warn("Exception occurred", e);
      }
      stm.close();
      if (log.isDebugEnabled()) {
			log.debug("Closed: " + stm);
      }

    	return rc;
   }

   /**
    * Checks for availability of the NESTED_DATA table.
    *
    * @param stm the Statement
    *
    * @return true if all is well
    */
   private boolean assertNestedData(final Statement stm) throws SQLException {
		boolean rc = false;
      boolean tableOk;

      // The LIKE pattern is not expected to match anything. The query only proves that the table
      // and column exist, because a missing table makes execute throw.
      stm.execute("SELECT * FROM NESTED_DATA WHERE REFID LIKE 'WHATEVER DUDE'");
   	tableOk = true;
      rc = tableOk;

   	return rc;
   }

   /**
    * Checks for availability of the MBEAN_DATA table.
    *
    * @param stm the SQL Statement
    *
    * @return true if all is well
    */
   private boolean assertMBeanData(final Statement stm) throws SQLException {
		boolean rc = false;
      boolean tableOk = false;

      try {
         // Same probe as for NESTED_DATA, but here a failure is turned into false instead of being
         // passed on to assertSchema.
         stm.execute("SELECT * FROM MBEAN_DATA WHERE NAME LIKE 'WHATEVER DUDE'");
      } catch (SQLException s) {
         return rc;
      }
   	tableOk = true;

   	rc = tableOk;

   	return rc;
   }

   /**
    * @see AbstractStorageBackend#getCreateStatements()
    */
   protected String[] getCreateStatements() {
      // The tables must be created before their unique indexes, so the order of this array
      // matters.
      String[] rc = {
         CREATE_MBEAN_DATA,
         CREATE_MBEAN_PK_IDX,
         CREATE_NESTED_DATA,
         CREATE_NESTED_PK_IDX,
      };

      return rc;
   }

   /**
    * Deletes resource.
    *
    * @param id the id of the resource (DocID)
    * @param data the data to be deleted. In this implementation must be a legal
    *              instance of <code>MBeansDbMap</code>
    *
    * @return <code>true</code> if the operation was successful,  otherwise <code>false</code>
    *
    * @throws SQLException
    * @throws IllegalArgumentException
    */
   protected synchronized boolean deleteSql(final String id, final Object data)
         throws SQLException, IllegalArgumentException {
      boolean rc = false;

      if (log.isDebugEnabled()) {
         log.debug(getName() + ": Deleting resource: " + id);
      }

      // A null data deletes every MBEAN_DATA row for the id. A map deletes only the listed
      // attributes of each MOID.
      if ((data instanceof MBeansDbMap) || (null == data)) {
         MBeansDbMap theMap = (MBeansDbMap) data;

         Connection con = getConnection();
         // All deletes below run in one transaction. On SQLException the catch rolls back and
         // restores autocommit, so the finally block only commits when no error occurred.
         con.setAutoCommit(false);
         try {
            if (null != theMap) {
               Iterator<MOID> it = theMap.keySet().iterator();
               while (it.hasNext()) {
                  synchronized (stmMbDel) {
                     MOID m = it.next();
                     AttributeList list = theMap.get(m);
                     Iterator<Attribute> attIt = list.iterator();
                     while (attIt.hasNext()) {
                        Attribute att = attIt.next();
                        String name = att.getName();

                        //What we have to do:
                        //  - if type = M or X, unlink from NESTED_DATA, where refid equals VALUE
                        //  - delete resource with TYPE and NAME equal param name
                        stmTypeQ.setString(1, m.toString());
                        stmTypeQ.setString(2, name);
                        stmTypeQ.execute();
                        ResultSet typeRs = stmTypeQ.getResultSet();
                        // If no row exists for the attribute, it is treated as a single value, so
                        // the delete below simply matches nothing.
                        String type = "S";
                        if (typeRs.next()) {
                           type = typeRs.getString(1);
                        }
                        // Multivalue (M) and oversized (X) attributes keep the refid of their
                        // NESTED_DATA rows in VALUE, so those rows must be removed as well as the
                        // MBEAN_DATA row.
                        if (("M".equals(type)) || ("X".equals(type))) {
                           String refId = typeRs.getString(2);

                           String removeSql = "DELETE FROM NESTED_DATA WHERE RTRIM(REFID) = ?";
                           // A new statement is prepared for each nested delete and closed right
                           // after use.
                           PreparedStatement nestedDelete = con.prepareStatement(removeSql);
                           if (log.isDebugEnabled()) {
                              log.debug("[deleteBinary] Created: " + nestedDelete);
                           }
                           nestedDelete.setString(1, refId);
                           nestedDelete.execute();
                           nestedDelete.close();
                           if (log.isDebugEnabled()) {
                              log.debug("Closed: " + nestedDelete);
                           }
                        }

                        stmMbDel.setString(1, m.toString());
                        stmMbDel.setString(2, type);
                        stmMbDel.setString(3, name);
                        int n = stmMbDel.executeUpdate();
                        if (log.isDebugEnabled()) {
                           log.debug("Update execution returned " + n);
                        }
                     }
                  }
               }
            } else {
               // Removes all attributes of the MOID in one statement. NESTED_DATA rows referred to
               // by M or X attributes are not touched on this path.
               PreparedStatement singleStm = con.prepareStatement(
                  "DELETE FROM MBEAN_DATA WHERE RTRIM(MOID) = ?");
               if (log.isDebugEnabled()) {
                  log.debug("[deleteBinary] Created: " + singleStm);
               }
               singleStm.setString(1, id);
               singleStm.execute();
               singleStm.close();
               if (log.isDebugEnabled()) {
                  log.debug("Closed: " + singleStm);
               }
            }
         } catch (SQLException e) {
            con.rollback();
            con.setAutoCommit(true);
            throw e;
         } finally {
            if (!con.getAutoCommit()) {
               con.commit();
               con.setAutoCommit(true);
            }
         }
         rc = true;
      } else {
         // A RelationDbMap is declined with false instead of an exception.
         if (data instanceof RelationDbMap) {
            rc = false;
         } else {
            throw new IllegalArgumentException("Can only insert objects of class " + MBeansDbMap.class.getName());
         }
      }
      return rc;
   }

   /**
    * Inserts resource.
    *
    * @param id the ID of the resource to insert (DocID)
    * @param object the data to be inserted. In this implementation must be a legal
    *   instance of <code>MBeansDbMap</code>
    * @param overwrite if allowed to overwrite existing resource or not
    *
    * @return <code>true</code> if the operation was successful,  otherwise <code>false</code>
    *
    * @throws SQLException
    * @throws IllegalArgumentException
    */
   public synchronized boolean insertSql(String id, final Object object,
                                         final boolean overwrite)
         throws SQLException, IllegalArgumentException {
      boolean rc = false;

      if (object instanceof MBeansDbMap) {
         // When overwrite is set, existing rows for the same MOIDs and attribute names are deleted
         // first. Any failure there is ignored, and the insert goes ahead.
         if (overwrite) {
            try {
               deleteSql(id, object);
            } catch (Exception e) {
               // ignore
            }
         }

         Connection con = getConnection();
         // The whole map is written in one transaction. This follows the same commit and rollback
         // rule as deleteSql.
         con.setAutoCommit(false);

         try {
            // Since we know the exact type, cast to what it is
            MBeansDbMap theMap = (MBeansDbMap) object;

            // Get all the OIDs and their AttributeLists.
            Iterator<MOID> it = theMap.keySet().iterator();

            // loop through the MOIDs
            while (it.hasNext()) {
               MOID moid = it.next();
               AttributeList al = theMap.get(moid);

               Iterator<Attribute> attIt = al.iterator();
               while (attIt.hasNext()) {
                  Attribute att = attIt.next();
                  synchronized (stmInsertBean) {
                     stmInsertBean.setString(1, moid.toString());
                     stmInsertBean.setString(2, att.getName());

                     if (null != att.getValue()) {
                        Object attValue = att.getValue();
                        String attClass = attValue.getClass().getName();
                        // For an AxxValue, the CLASS column records the class of the wrapped
                        // value, because that is the class getSql uses to find a value factory.
                        if (attValue instanceof AxxValue) {
                           attClass = ((AxxValue) attValue).getValue().getClass().getName();
                        }
                        stmInsertBean.setString(3, attClass);

                        // Arrays are stored as type M. CLASS then holds the array class name, for
                        // example "[Ljava.lang.String;", which getSql trims back to the element
                        // class.
                        if (att.getValue().getClass().isArray()) {
                           Object[] arr;
                           if (attValue instanceof Object[]) {
                              arr = (Object[]) attValue;
                           } else {
                              // Primitive arrays are boxed element by element, and CLASS records the
                              // matching wrapper array class so getSql can read them back.
                              arr = new Object[Array.getLength(attValue)];
                              for (int k = 0; k < arr.length; k++) {
                                 arr[k] = Array.get(attValue, k);
                              }
                              Class<?> wrapper = Array.get(Array.newInstance(attValue.getClass().getComponentType(), 1), 0).getClass();
                              stmInsertBean.setString(3, Array.newInstance(wrapper, 0).getClass().getName());
                           }

                           stmInsertBean.setString(4, "M"); // multivalue
                           // insert into nested and return reference
                           String refId = insertNested(arr); // VALUE = refId
                           stmInsertBean.setString(5, refId);
                           stmInsertBean.execute();
                        } else {
                           Object value = att.getValue();
                           if (value instanceof AxxValue) {
                              value = ((AxxValue) value).getValue();
                           } else if (value instanceof Date) {
                              // Dates are stored in the text form of sdf, which uses the same
                              // pattern as DATE_FORMAT_PATTERN.
                              value = sdf.format((Date) value);
                           } else if (value instanceof MOID) {
                              MOID m = (MOID) value;
                              // The MOID is rebuilt from its parts, so only the class name, object
                              // id and resource id reach its string form.
                              value = new MOID(m.getClassname(), m.getObjectId().getId(), m.getResourceId());
                           } else if (value instanceof MOIDList) {
                              MOIDList ml = (MOIDList) value;
                              // A MOIDList is stored as its MOIDs joined by ';', for example
                              // "a;b;c", with no trailing separator.
                              StringBuffer joined = new StringBuffer();
                              Iterator<MOID> iter = ml.iterator();
                              while (iter.hasNext()) {
                                 MOID listMoid = iter.next();
                                 joined.append(listMoid.toString());
                                 if (iter.hasNext()) {
                                    joined.append(";");
                                 }
                              }
                              value = joined.toString();
                           }

                           String stringValue = value.toString();
                           long charCount = stringValue.toCharArray().length;
                           // Only values shorter than the 254-character VALUE column are stored
                           // inline. A value of exactly 254 characters or more goes to
                           // NESTED_DATA.
                           if (charCount < MBEAN_COL_VALUE_LENGTH) {
                              stmInsertBean.setString(4, "S"); // singular value
                              // Set above VALUE
                              if (0 == charCount) {
                                 // An empty string is stored as one blank so the NOT NULL CHAR
                                 // column holds a value. RTRIM on read yields an empty string
                                 // again.
                                 stringValue = " ";
                              }
                              stmInsertBean.setString(5, stringValue);
                           } else {
                              stmInsertBean.setString(4, "X"); // extreme!
                              // For example, a 600-character value becomes 3 chunks of 252, 252
                              // and 96 characters, each wrapped in the markers.
                              String[] elements = splitt(stringValue);
                              String refId = insertNested(elements); // VALUE = refId
                              stmInsertBean.setString(5, refId);
                           }
                           // A failed insert of a single or X attribute is logged and passed on,
                           // so the whole map is rolled back, the same as a failure on the M path.
                           try {
                              stmInsertBean.execute();
                           } catch (SQLException sqe) {
                              Logger.getLogger().error("Failed to insert m: " + moid + ", A: " + al, sqe);
                              throw sqe;
                           }
                        }
                     }
                  }
               }
            }
         } catch (SQLException e) {
            con.rollback();
            con.setAutoCommit(true);
            throw e;
         } finally {
            if (!con.getAutoCommit()) {
               con.commit();
               con.setAutoCommit(true);
            }
         }
      } else {
         throw new IllegalArgumentException("Can only insert objects of class " + MBeansDbMap.class.getName());
      }
      // rc is never set to true, so this method always returns false even when every row was
      // written.
      return rc;
   }

   /**
    * Strips off the start and end tags used to mark values
    * in the data.
    *
    * @param val a value string
    *
    * @return a 'clean' string with the start and end tags removed
    */
   private static String getUnescapedData(String val) {
      // null becomes an empty string. An empty string is returned as it is, because charAt(0)
      // would fail on it.
      if (val == null) {
         return "";
      } else if (val.equals("")) {
         return val;
      }

      int lenght = (val.length() - 1);
      // The markers are removed only when both are present. A value without them is returned
      // unchanged.
      if ((val.charAt(0) == START_OF_TEXT) && (val.charAt(lenght) == END_OF_TEXT)) {
         val = val.substring(1, lenght);
      }

      return val;
   }

   /**
    * Splits a long value into chunks and encloses each chunk in start and
    * end of text tags, so that every element fits into NESTED_DATA.VALUE.
    *
    * @param val the string to split
    *
    * @return an array of strings, each holding at most
    *         <code>NESTED_COL_VALUE_LENGTH - 2</code> characters of the value
    */
   private static String[] splitt(String val) {
      int valLength = val.length();
      int chunkLength = NESTED_COL_VALUE_LENGTH - 2;
      // The array size is the number of chunks rounded up; for example, 253 characters need 2. An
      // empty string gives an empty array.
      String[] elements = new String[(int) Math.ceil((double) valLength / chunkLength)];

      int startIdx = 0;
      int endIdx = 0;
      int i = 0;
      while (startIdx < valLength) {
         endIdx = startIdx + chunkLength;
         if (endIdx > valLength) {
            endIdx = valLength;
         }
         String s = val.substring(startIdx, endIdx);
         elements[i] = START_OF_TEXT + s + END_OF_TEXT;
         startIdx = endIdx;
         i++;
      }
      return elements;
   }

   /**
    * Inserts data into the nested table.
    *
    * @param arr the elements to insert, one row each
    * @return the refid referring to the inserted rows
    * @throws SQLException
    */
   private String insertNested(final Object[] arr) throws SQLException {
      long myIdx = -1;
      long myRowIdx = -1;
      // The refid and a block of arr.length IDX values are reserved under the lock. This lets
      // concurrent callers write their rows without sharing numbers.
      synchronized (nextRefid) {
         myIdx = nextRefid.longValue();
         myRowIdx = nextIndex;
         nextRefid = new Long(nextRefid.longValue() + 1);
         nextIndex += arr.length;
      }
      // This "REF:<n>" form is what open() parses to restore nextRefid.
      String refId = "REF:" + myIdx;
      for (int l = 0; l < arr.length; l++) {
         stmInsertNested.setLong(1, myRowIdx);
         stmInsertNested.setString(2, refId);
         Object value = arr[l];
         if (value instanceof AxxValue) {
            value = ((AxxValue) value).getValue();
         }
         String strVal = value.toString();
         // Empty elements are stored as one blank for the NOT NULL VALUE column, the same as in
         // insertSql.
         if ("".equals(strVal)) {
            strVal = " ";
         }
         stmInsertNested.setString(3, strVal);
         // Each element becomes one row. Consecutive IDX values keep them in order for
         // STM_NESTED_DATA_BY_REFID.
         stmInsertNested.execute();
         myRowIdx += 1;
      }

      return refId;
   }

   /**
    * Executes an SQL query passed in, against the MBEAN_DATA table.
    *
    * @param sql the SQL to execute
    *
    * @return a <code>ResultSet</code> containing the values from the base table
    *
    * @throws SQLException
    * @throws IllegalArgumentException
    */
   protected synchronized ResultSet doQuery(String sql) throws SQLException,
         IllegalArgumentException {

      ResultSet rc = null;

      // The query runs only when it names one of this plugin's tables. Otherwise null is returned,
      // and so is null when the statement yields no ResultSet.
      int mbIndex = sql.indexOf(TABLE_MBEAN_DATA);
      int ndIndex = sql.indexOf(TABLE_NESTED_DATA);
      if ((-1 < mbIndex) || (-1 < ndIndex)) {
         Connection con = getConnection();
         // The Statement is left open, since the caller needs it for the ResultSet. Callers close
         // it through rs.getStatement() when they are done.
         Statement stm = con.createStatement();
         if (log.isDebugEnabled()) {
            log.debug("[doQuery] Created: " + stm + " - " + sql);
         }

         if (stm.execute(sql)) {
            rc = stm.getResultSet();
         } else {
            //otherwise, update_variant of some sort.
            log.warn("No ResultSet returned by query '" + sql + "'");
         }
      } else {
         if (log.isDebugEnabled()) {
            log.debug("Query not applicable to " + toString() + ": " + sql);
         }
      }

      return rc;
   }

   /**
    * Returns a <code>String</code> array with supported resource types.
    *
    *  @return An array of class names supported
    */
   public String[] getSupportedClasses() {
      String[] rc = {MBeansDbMap.class.getName()};
      return rc;
   }

   /**
    * This method will return a brief description of this plugin,  including
    * version descriptions.
    *
    * @return the vendor and version description
    */
   public String getVersionString() {
      return VERSION_STRING;
   }


   /**
    * Returns an approximate count of resources contained in the storage back end
    * plugin.
    *
    * @return count of resources held by the plugin
    *
    * @throws SQLException
    */
   public synchronized int getResourceCount() throws SQLException {
      // -1 means the count query returned no row.
      int rc = -1;

      ResultSet rs = doQuery("SELECT COUNT(*) FROM MBEAN_DATA");

      if (rs.next()) {
         rc = rs.getInt(1);
      }

      closeQuery(rs);

      return rc;
   }

   /**
    * Returns an array of Strings of all known resources (document IDs).
    *
    * @return a list of all resource IDs contained in this plugin
    *
    * @throws SQLException
    */
   public synchronized String[] getResourceList() throws SQLException {
      String[] rc = null;

      ResultSet rs = doQuery("SELECT DISTINCT RTRIM(MOID) AS MOID FROM MBEAN_DATA");

      FastArrayList list = new FastArrayList();
      while (rs.next()) {
         String s = rs.getString(1);
         list.add(s);
      }

      closeQuery(rs);

      rc = new String[list.size()];
      list.toArray(rc);

      return rc;
   }

   /**
    * Not supported here.
    */
   public String createUniqueId() throws SQLException {
		throw new UnsupportedOperationException("Not supported by " + getClass().getName());
   }

   /**
    * Retrieves a single mbean resource, whose primary key is equal to the <code>id</code>
    * argument.
    *
    * @param id the id of the resource (DocID)
    *
    * @return a resource for the <code>id</code> argument
    *
    * @throws SQLException
    * @throws IOException
    * @throws DatabaseException if no such resource exists.
    */
   public synchronized Object getSql(final String id) throws SQLException,
         IOException, DatabaseException {
      MBeansDbMap rc = null;

      if (log.isDebugEnabled()) {
         log.debug(getName() + ": Retrieving resource: " + id);
      }
      //how do we get the data:
      // get name, class, type, value from ROW=MOID
      AttributeList list = new AttributeList();
      MBeansDbMap retMap = new MBeansDbMap();
      MOID moid = MOID.createMOID(id);

      // The prepared statement is shared, so its parameters and result set are guarded against
      // interleaving.
      synchronized (stmGetRes) {
         stmGetRes.setString(1, id);
         stmGetRes.execute();
         ResultSet rs = stmGetRes.getResultSet();
         while (rs.next()) {
            Attribute att = null;
            String name = rs.getString(1);
            String clazz = rs.getString(2);
            String type = rs.getString(3);
            String value = rs.getString(4);

            try {
               if ("M".equals(type)) {
                  // array class names look like "[Lpkg.Class;"
                  String elemClassName = clazz;
                  // The "[L" prefix and the trailing ';' are removed, for example
                  // "[Ljava.lang.Integer;" becomes "java.lang.Integer".
                  elemClassName = elemClassName.substring(2, elemClassName.length() - 1);
                  Object[] array = getArray(elemClassName, value);
                  att = new Attribute(name, array);
               } else {
                  //convert value to correct type
                  Class.forName(clazz);
                  Map<String, XmlHelper.XmlMBeanParser.ValueFactory> valFactories = XmlHelper.XmlMBeanParser.valFactories;
                  XmlHelper.XmlMBeanParser.ValueFactory factory = valFactories.get(clazz);
                  if ("S".equals(type)) {
                     if (null != factory) {
                        // Single values are converted back from their stored string by the factory
                        // registered for the recorded class. Without a factory, the raw string is
                        // kept.
                        att = new Attribute(name, factory.createValue(value));
                     } else {
                        log.warn("[" + name + "] Cannot create value from string form (will use String): '" + value + "'");
                        att = new Attribute(name, value);
                     }
                  } else if ("X".equals(type)) {
                     // X rows are read back as raw strings first, so the chunk markers can be
                     // removed before the factory converts the joined text.
                     Object[] array = getArray(String.class.getName(), value);
                     String str = makeString(array);
                     if (null != factory) {
                        att = new Attribute(name, factory.createValue(str));
                     } else {
                        log.warn("Cannot create value from string form (will use String): '" + value + "'");
                        att = new Attribute(name, str);
                     }
                  } else {
                     log.warn("Unknown MBEAN_DATA.TYPE value '" + type + "'");
                  }
               }

               if (null != att) {
                  list.add(att);
               }
            } catch (Exception e) {
               log.error("Failed to instantiate value for attribute '"+name+"' on "+id, e);
            }
         }
         rs.close();
      }

      if (!list.isEmpty()) {
         retMap.put(moid, list);
         rc = retMap;
      }

      // A MOID with no rows, or with no readable attribute, is reported as missing instead of as
      // an empty map.
      if (null == rc) {
         throw new DatabaseException(300, "NO_SUCH_RESOURCE: " + id);
      }

      return rc;
   }

   /**
    * Builds a single String when more than one row in NESTED_DATA was used
    * to store the value string.
    *
    * @param array an array of strings each enclosed by <code>START_OF_TEXT</code>
    *              and <code>END_OF_TEXT</code>
    *
    * @return the concatenated value string
    */
   private String makeString(Object[] array) {
      StringBuffer rc = new StringBuffer();

      for (int i = 0; i < array.length; i++) {
         // Every element must be a String, which holds when getArray was called with String as the
         // class name.
         String object = (String) array[i];
         String s = getUnescapedData(object);
         rc.append(s);
      }

      return rc.toString();
   }

   /**
    * Fetches an array from the NESTED_DATA table, with the refid passed in,
    * assuming every element has the same type.
    *
    * @param className the elements' class
    * @param refid the refid
    *
    * @return an array of elements of type className
    *
    * @throws SQLException
    */
   private Object[] getArray(final String className, final String refid)
       throws SQLException {
      Object[] rc = null;

      FastArrayList list = new FastArrayList();
      synchronized (stmNestedByRefid) {
         stmNestedByRefid.setString(1, refid);
         stmNestedByRefid.execute();
         ResultSet rs = stmNestedByRefid.getResultSet();

         while (rs.next()) {
            String value = rs.getString(1);
            Map<String, XmlHelper.XmlMBeanParser.ValueFactory> valFactories = XmlHelper.XmlMBeanParser.valFactories;
            // The factory depends only on className, so every element is converted the same way.
            // Elements without a factory stay strings.
            XmlHelper.XmlMBeanParser.ValueFactory factory = valFactories.get(className);
            if (null != factory) {
               list.add(factory.createValue(value));
            } else {
               log.warn("Cannot create value from string form (will use String): '" + value + "'");
               list.add(value);
            }
         }

         rs.close();
      }

      try {
         Class<?> cls = Class.forName(className);
         // A typed array is created so that callers get, for example, an Integer[] and not an
         // Object[].
         rc = (Object[]) Array.newInstance(cls, list.size());
      } catch (ClassNotFoundException e) {
			log.error("Exception occurred", e);
      }
      // If the class cannot be loaded, an Object[] of the same length is used instead.
      if (null == rc) {
         rc = new Object[list.size()];
      }

      // toArray fills rc in place because its size already matches the list.
      list.toArray(rc);

      return rc;
   }

   /**
    * Builds the result object of a query fetched row.
    *
    * @param resultRow the result row
    *
    * @return an object as the representation of <code>resultRow</code>
    * @throws IllegalArgumentException
    */
   public Object createObject(Map resultRow) throws IllegalArgumentException {
      // Rows are returned unchanged, as the Map given by the query.
      return resultRow;
   }

   /**
	 * Closes all resources.
	 *
	 * @param waitForCompletion passed on to the closing of the backend
	 */
	@Override
	public void close(boolean waitForCompletion) {
      try {
         // The statements are closed in the same group they were created in postConfigure. An
         // exception here skips the remaining closes but still reaches super.close.
         stmGetRes.close();
         if (log.isDebugEnabled()) {
            log.debug("Closed: " + stmGetRes);
         }
         stmTypeQ.close();
         if (log.isDebugEnabled()) {
            log.debug("Closed: " + stmTypeQ);
         }
         stmMbDel.close();
         if (log.isDebugEnabled()) {
            log.debug("Closed: " + stmMbDel);
         }
         stmNestedByRefid.close();
         if (log.isDebugEnabled()) {
            log.debug("Closed: " + stmNestedByRefid);
         }
         stmInsertBean.close();
         if (log.isDebugEnabled()) {
            log.debug("Closed: " + stmInsertBean);
         }
         stmInsertNested.close();
         if (log.isDebugEnabled()) {
            log.debug("Closed: " + stmInsertNested);
         }

         Connection con = getConnection();
         // Any work still pending in a manual transaction is committed before the backend closes
         // the connection.
         if ((null != con) && (!con.getAutoCommit())) {
            con.commit();
         }
		} catch (SQLException e) {
			log.error("Exception occurred during close()", e);
		}
      super.close(waitForCompletion);
	}
}
