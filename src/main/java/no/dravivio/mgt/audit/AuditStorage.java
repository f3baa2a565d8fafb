/*
 * Stores audit log records in SQL tables and rebuilds stored rows as audit record notifications.
 * postConfigure must run before insertSql, since it prepares the two shared insert statements.
 * Each record becomes one main row keyed by its sequence number, and its attributes become
 * name=value text split over fixed-size data rows under the same key, which createObject joins
 * back together.
 */
package no.dravivio.mgt.audit;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import no.dravivio.common.Logger;
import no.dravivio.common.config.ConfigManager;
import no.dravivio.common.db.xmldb.rdbms.AbstractStorageBackend;
import no.dravivio.common.db.xmldb.rdbms.PluginConfigContainer;
import no.dravivio.common.msg.DatabaseException;
import no.dravivio.il.db.DBTransformer;
import no.dravivio.mgt.Attribute;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.RID;
import no.dravivio.mgt.notification.AuditRecordNotification;

/**
 *  StorageBackend That saves all the audit log records in a sql table.
 *
 */
public class AuditStorage extends AbstractStorageBackend {
  /**
   * Uses a 24-hour pattern; insertSql stores this text beside the raw millisecond value of the
   * same time.
   */
  public static final SimpleDateFormat TIMEFORMAT=new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

  private static Logger log = Logger.getLogger();
  private Connection con;
  /**
   * Prepared once in postConfigure and shared by all callers, so insertSql locks on it around
   * setting parameters and executing.
   */
  private PreparedStatement insert;

  private PreparedStatement insertData;

  /**
   * Maximum characters per attribute data row; splitt cuts the serialized attributes into pieces
   * of this size.
   */
  private static final int NESTED_DATA_LENGTH = 254;


  /* (non-Javadoc)
   * @see no.dravivio.common.db.xmldb.rdbms.AbstractStorageBackend#configure(java.util.Properties)
   */
  protected void configure(Properties config) {
    // todo: how do i get the name of the table??
  }

  /* (non-Javadoc)
   * @see no.dravivio.common.db.xmldb.rdbms.AbstractStorageBackend#postConfigure(java.util.Properties)
   */
  public void postConfigure(Properties config) {
    con = getConnection();
    ConfigManager cm= ConfigManager.Default.lookup();
    PluginConfigContainer cc= (PluginConfigContainer) cm.getContainer("database","DEFAULT",true);
    // Both statements are looked up by backend name, vendor and statement key; if preparation
    // fails the error is only logged and the fields stay null.
    try {
      insert = cc.getStatement(con, getName(), getVendor(), "insert");
      insertData = cc.getStatement(con, getName(), getVendor(), "insertData");
    } catch (SQLException e) {
      log.error("Caught exeption", e);
    }
  }

  /* (non-Javadoc)
   * @see no.dravivio.common.db.xmldb.rdbms.AbstractStorageBackend#assertSchema()
   */
  public boolean assertSchema() throws SQLException {
    boolean res = true;
    Statement stmt = null;
    try {
      if (null == con) {
        con = this.getConnection();
      }
      stmt = con.createStatement();
       // The probe's rows are ignored; any failure, such as a missing table, yields false, and
       // success means the query ran.
       stmt.executeQuery("SELECT * FROM "+getName()+" WHERE id = -1");
    } catch (Exception e) {
      res = false;
    } finally {
      if (stmt != null) {
        stmt.close();
      }
    }

    return res;
  }


  protected String[] getCreateStatements() {
    ConfigManager cm= ConfigManager.Default.lookup();
    PluginConfigContainer cc= (PluginConfigContainer) cm.getContainer("database","DEFAULT",true);
    cc.init();
    return cc.getStatements(getName(),getVendor(),"create");
  }
  protected boolean deleteSql(String id, Object data)
    throws SQLException, IllegalArgumentException {
    // Only an empty id with null data removes anything, and then every auditlog row; other
    // requests change nothing, yet return true.
    if (data == null && id.equals("")) {
      Statement stmt = getConnection().createStatement();
      try {
        stmt.executeUpdate("delete from auditlog");
      } finally {
        stmt.close();
      }
    }

    return true;
  }

  public String[] getSupportedClasses() {
    String[] sc = {AuditLogRecord.class.getName(), byte[].class.getName()};
    return sc;
  }

  public String getVersionString() {
    return "1.0";
  }
  public int getResourceCount() throws SQLException {
    int result = 0;
    Statement stmt = getConnection().createStatement();
    try {
      // The count is aliased SIZE and read from the first row only; with no row the result stays
      // 0.
      ResultSet rc=stmt.executeQuery("select count(id) size  from auditlog");
      while (rc.next()) {
        result = rc.getInt("SIZE");
        break;
      }
      rc.close();
    } finally {
      stmt.close();
    }
    return result;
  }
  public String[] getResourceList() throws SQLException {
    return null;
  }
  public String createUniqueId() throws SQLException {
    return null;
  }

  public Object getSql(String id)
    throws SQLException, IOException, DatabaseException {
    return null;
  }

  protected ResultSet doQuery(String sql)
    throws SQLException,IllegalArgumentException {
    ResultSet rs=null;
    Statement stmt = getConnection().createStatement();
    // Caps returned rows; the statement stays open because closing it would also close the result
    // set handed to the caller.
    stmt.setMaxRows(getMaxRowsInResultset());
    // An empty query selects all rows; otherwise DBTransformer turns the query text into the WHERE
    // condition.
    if (sql.equals("")) {
      rs = stmt.executeQuery("SELECT * FROM " + getName());
    } else {
  
      DBTransformer trans = new DBTransformer(sql);
      final String normQuery = trans.toString();
      rs = stmt.executeQuery("SELECT * FROM " + getName() + " WHERE " + normQuery);
    }
    return rs;
  }

  public boolean insertSql(String id, Object _object, boolean overwrite)
  throws SQLException, IllegalArgumentException {
    AuditLogRecord record = (AuditLogRecord) _object;
    // Parameters 1 to 14 must match the column order of the configured insert statement; the lock
    // keeps concurrent callers from mixing values on the shared statement.
    synchronized (insert) {
      //todo: deal with NULL values !!!
  
      insert.setLong(1, record.getSeq_no());
      // Time stamp
      insert.setLong(2,record.getDate().getTime());
      // The time goes in twice: epoch milliseconds in parameter 2, formatted text here.
      insert.setString(3,TIMEFORMAT.format(record.getDate()));
      insert.setString(4, record.getFunction());
      insert.setInt(5, record.getAction());
      insert.setString(6, record.getUser());
      MOID meMoid=record.getMeMoid();
      // A missing NE MOID is written as three empty strings; createObject reads an empty NE class
      // as none.
      if (meMoid!=null) {
        insert.setString(7,meMoid.getClassname());
        insert.setString(8,meMoid.getObjectId().getId());
        // A missing NE resource id is stored as an empty string, as for the source MOID.
        RID meRid=meMoid.getResourceId();
        insert.setString(9,(meRid==null) ? "" : meRid.getId());
      } else {
        insert.setString(7, "");
        insert.setString(8, "");
        insert.setString(9, "");
      }
      MOID  moid=record.getMoid();
      if (moid!=null) {
        insert.setString(10,moid.getClassname());
        insert.setString(11,moid.getObjectId().getId());
        RID rid=moid.getResourceId();
        insert.setString(12,(rid==null) ? "" : rid.getId());
      } else {
        insert.setString(10, "");
        insert.setString(11, "");
        insert.setString(12, "");
      }
      insert.setString(13,record.getMessage());
      // Stored as 1 or 0; createObject treats only 1 as true.
      insert.setInt(14,record.isSecurityViolation() ? 1 : 0);
      insert.executeUpdate();
    }
    // handle attributes special
  
    AttributeList attributes=record.getAttributes();
  
    // Records without attributes write no data rows; otherwise 600 characters, for example, become
    // rows of 254, 254 and 92 characters, all keyed by the sequence number.
    if (attributes!=null) {
      String serialAttr=serializeAttributes(attributes);
      List elements=splitt(serialAttr,NESTED_DATA_LENGTH);
  
      synchronized (insertData) {
        for (Iterator iter=elements.iterator();iter.hasNext();) {
          String element = (String) iter.next();
  
          insertData.setLong(1,record.getSeq_no());
          insertData.setString(2,element);
          insertData.executeUpdate();
        }
      }
    }
    // The result is always false; database failures surface as SQLException rather than through
    // this value.
    return false;
  }

  /**
   * Builds comma-separated name=value pairs such as a=1,b=2; a null value becomes the text null,
   * and an empty list gives an empty string.
   */
  private static String serializeAttributes(AttributeList attrList) {
    StringBuffer sb = new StringBuffer();

    // Fetch values
    for (int i = 0; i < attrList.size(); ++i) {

      // Concat current value and append next
      if (sb.length() > 0) {
        sb.append(",");
      }

      Attribute attr = attrList.getAttribute(i);
      sb.append(attr.getName());
      sb.append("=");
      sb.append(String.valueOf(attr.getValue()));
    }

    return sb.toString();
  }

  /**
   * For 600 characters at 254 this gives pieces 0-254 and 254-508 plus tail 508-600; exactly 508
   * gives no tail, and an empty string an empty list.
   */
  private static List splitt(String s,int chunkSize) {
    int size=s.length();
    int chunks=size/chunkSize;
    int count=0;
    List result=new ArrayList(chunks+1);
    for (int i=0;i<chunks;i++) {
      int next= count+chunkSize;
      result.add(s.substring(count,next));
      count=next;
    }
    // add the rest
    int current=chunks*chunkSize;
    if (current<size)
      result.add(s.substring(current,size));
    return result;
  }

  public Object createObject(Map rs) throws IllegalArgumentException {
    // The object id.
    long id = getLong(rs,"Id");
    String clazz = getString(rs, "Source_Class");
    String oid = getString(rs, "Source_Oid");
    String rid = getString(rs, "Source_Rid");

    // todo: is this the correct way to do the alarm MOID.
    MOID source = new MOID(clazz, oid, new RID(rid));
    // The Id column serves both as the notification id and as the key for the attribute data rows
    // read below.
    AuditRecordNotification ar = new AuditRecordNotification(source, id);
    ar.setAction(getInt(rs, "Action"));
    ar.setEmsTimeStamp(getLong(rs, "EmsTime"));
    ar.setFunction(getString(rs, "Function"));
    String meClass = getString(rs, "NE_Class");
    if (meClass != null && !meClass.equals("")) {
      ar.setMeMoid(new MOID(meClass, getString(rs, "NE_Oid"), new RID(getString(rs, "NE_Rid"))));
    }
    ar.setMessage(getString(rs, "Message"));
    ar.setUser(getString(rs, "UserId"));
    int securityViolation=getInt(rs,"SecurityViolation");
    // Only 1 counts, matching the 1 or 0 written by insertSql.
    ar.setSecurityViolation(securityViolation==1);

    try {
      Statement stmt = getConnection().createStatement();
      // Joins every data row for this id back into the attribute text; on failure the error is
      // logged and the notification returned without attributes.
      ResultSet dataSet = stmt.executeQuery("select data from auditdata where Id=" + id);
      StringBuffer sb = new StringBuffer();
      while (dataSet.next()) {
        sb.append(dataSet.getString(1));
      }
      ar.setAttributes(sb.toString());
      stmt.close();
    } catch (Exception e) {
      log.error("Error retrieving Audit attributes", e);
    }
    return ar;
  }
}
