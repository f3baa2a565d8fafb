package no.dravivio.il.db;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Properties;

import no.dravivio.common.AbstractAxxIterator;
import no.dravivio.common.AxxIterator;
import no.dravivio.common.as.ServiceLocator;
import no.dravivio.common.msg.AxxException;
import no.dravivio.common.val.AxxEnum;
import no.dravivio.common.val.AxxIntConstraint;
import no.dravivio.common.val.AxxInteger;
import no.dravivio.common.val.AxxValue;
import no.dravivio.common.val.AxxValueConstraint;
import no.dravivio.common.val.ConstraintRepository;
import no.dravivio.common.val.ConstraintRepositoryImpl;
import no.dravivio.mgt.AbstractGetRowIterator;
import no.dravivio.mgt.Attribute;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.AttributeNotFoundException;
import no.dravivio.mgt.AxxMBTable;
import no.dravivio.mgt.InstanceNotFoundException;
import no.dravivio.mgt.InvalidAttributeValueException;
import no.dravivio.mgt.MBeanAttributeInfo;
import no.dravivio.mgt.MBeanContainer;
import no.dravivio.mgt.MBeanInfo;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDList;
import no.dravivio.mgt.ManagedResource;
import no.dravivio.mgt.ManagementServer;
import no.dravivio.mgt.OID;
import no.dravivio.mgt.OperationException;
import no.dravivio.mgt.RID;
import no.dravivio.mgt.db.DBErrorException;
import no.dravivio.mgt.db.MBeanContainerDB;
import no.dravivio.mgt.notification.Notification;
import no.dravivio.mgt.notification.NotificationListener;
import no.dravivio.mgt.notification.NotificationType;
import no.dravivio.mgt.notification.OCNotification;
import no.dravivio.mgt.notification.ODNotification;

import org.apache.log4j.Logger;

/**
 * Our default implementation of the DBAdapter interface.
 */
public class MemoryDbAdapter implements DBAdapter, NotificationListener {

    /**
     * Cached once per class on first lookup; it is shared by all adapter instances and is not
     * cleared.
     */
    private static ManagementServer server = null;

    static Logger log = Logger.getLogger("il.db.MemoryDbAdapter");    
    /**
     * Must be set through setManagedResource before open or any default-value lookup, since those
     * calls dereference it.
     */
    private  ManagedResource mr;

    /**
    * Underlying data structure for this implementation
    * It is implicitly assumed that tables are stored (as AxxMBTable objects) in the database. 
    * This means that the IL that uses DBAdapter must keep the AxxMBTable entities
    * in sync ("read coherent") with row updates (addRow/deleteRow) made through the DBAdapter
    * interface (using the MBeancontainerDB for example)
    * 
    */
    protected Map<MOID, Map<String, Object>> db = new HashMap<MOID, Map<String, Object>>();    

    ///////////////////////////////////////////////////////////
    // Interface methods
    ///////////////////////////////////////////////////////////
	/**
	 * @see no.dravivio.il.db.DBAdapter#setManagedResource(no.dravivio.mgt.ManagedResource)
	 */
    public void setManagedResource(ManagedResource m) {
    	mr = m;
    }

    /**
     * Return the current managed resource in use. 
     * 
     * @return the currently used ManagedResource.
     */    
    public ManagedResource getManagedResource() {
        return mr;
}

    /**
     * Return the default value of an attribute.
     * 
     * @param moid
     *            Id of the database entity.
     * @param attribute
     *            The attribute to get a default value for.
     * @return A default value for the attribute.
     */
   protected Object getDefaultValue(MOID moid, String attribute) {
        // Computes a default for an attribute that has no stored value. Complex and table defaults
        // are also stored, so later reads return the same MOID.
        Object result;
        MBeanAttributeInfo aInfo = getAttInfo(moid, attribute);
        try {
            if (aInfo == null) {
                // A missing attribute info is expected for the table entries themselves, so it is
                // logged only for other classes.
                if (!AxxMBTable.class.getName().equals(moid.getClassname())) {
                    log.debug("No attribute info for " + moid + " " + attribute);
                }
                result = null;

            } else if (aInfo.getKind() == MBeanAttributeInfo.KIND_STRUCT) {
                // Kind 1 means a complex attribute; its default is a child MOID, and storing it
                // keeps the child id stable.
                result = getDefaultComplex(moid, attribute, aInfo);
                setAttribute(moid, attribute, result);
            } else if (aInfo.getKind() == MBeanAttributeInfo.KIND_TABLE) {
                // Kind 2 means a table attribute; building it also inserts the table MBean into
                // the container DB.
                result = getDefaultTable(moid, attribute, aInfo);
                setAttribute(moid, attribute, result);
            } else {
                String type = aInfo.getType();
                if (type.equals(String.class.getName())) {
                    // String, date and others may have value '' if
                    // they have not been set.
                    result = "";
                } else if (type.equals(Integer.class.getName())) {
                    // Uses the constraint repository for this equipment type; the default is 0
                    // when no constraint exists for the id.
                    String cid = aInfo.getConstraintId();
                    String eqtype = getManagedResource().getEquipmentType();
                    ConstraintRepository rep = 
                    	ConstraintRepositoryImpl.getInstance(eqtype);
                 	// The cast assumes an Integer attribute's constraint is an AxxIntConstraint;
                 	// any other type raises ClassCastException, which the catch turns into a null
                 	// result.
                 	AxxIntConstraint vc = (AxxIntConstraint) rep.getConstraint(cid);
                 	int val = 0;
                 	if (vc != null) {
                    	val = ((AxxInteger) vc.getDefaultValue()).value();
                 	}
                 	result = new Integer(val);                     	
                  } else if (type.equals(AxxEnum.class.getName())) {
                    // With no constraint id, enum defaults to Integer 0. When an id is given but
                    // no constraint is found, vc is null, and the exception below yields a null
                    // result.
                    String constraintId = aInfo.getConstraintId();
                    if (constraintId != null) {
                        ConstraintRepository rep = ConstraintRepositoryImpl.getInstance();
                        AxxValueConstraint vc = rep.getConstraint(constraintId);
                        AxxValue defVal = vc.getDefaultValue();
                        result = defVal.getValue();
                    } else {
                        result = new Integer(0);
                    }
                } else if (type.equals(Boolean.class.getName())) {
                    result = Boolean.FALSE;
                } else if (type.equals(MOID.class.getName())) {
                    // An empty MOID stands for "no reference" rather than null.
                    result = new MOID("", "", new RID(""));
                } else if (type.equals(java.util.Date.class.getName())) {
                    // The epoch date (0 ms) serves as the unset date.
                    result = new Date(0);
                } else {
                    // For complex types with Vectors etc as default 
                    // we use default constructor
                    Class clazz = Class.forName(type);
                    // Any other type needs a public no-argument constructor; a failure results in
                    // null.
                    result = clazz.newInstance();
                }

            }

        } catch (Exception e) {
            // Every failure while computing the default is logged and returned as null, so
            // getAttribute may still return null.
            log.error("getDefaultValue caught exception", e);
            result = null;
        }
        return result;
    }

        /**
        * Return the default value of a complex attribute. This is the
        * implementation way of constructing a complex attribute.
        */
    private Object getDefaultComplex(MOID moid, 
            String attribute, 
            MBeanAttributeInfo aInfo) {
        // Example: parent object id "eq1" and attribute "port" give the child object id
        // "eq1.port", with the type from the metadata and the parent's resource id.
        return new MOID(aInfo.getType(), moid.getObjectId().getId() + "." + attribute, moid
                .getResourceId());
    }

    /**
     * Return the default value of a table attribute. The table is created
     * and inserted into the container database.
     * 
     * @param moid
     *            Id of the database entity
     * @param attribute
     *            The table attribute.
     * @param aInfo
     *            Metadata for the table
     * @return The Id of the managed object representing the table,
     *         {@link AxxMBTable}.
     */
   protected Object getDefaultTable(MOID moid, String attribute, MBeanAttributeInfo aInfo) {
        // The table id is "<parent oid>.<attribute>" with class AxxMBTable, so it is the same on
        // every call for the same parent and attribute.
        MOID tableMoid = new MOID(AxxMBTable.class.getName(), moid.getObjectId().getId() + '.'
                + attribute, moid.getResourceId());

        AxxMBTable.RowProvider rowProvider = createRowProvider(moid, tableMoid, attribute, aInfo);
        // Reads the rows already stored under this table id, so a table that is rebuilt keeps its
        // previous rows.
        MOID[] rows = rowProvider.getRows(getManagedResource());
        int tableAccess = aInfo.getTableAccess(); 
        int maxRows = aInfo.getTableMaximumRows();
        AxxMBTable table = new AxxMBTable(rowProvider, tableAccess, rows, maxRows);
        table.setId(tableMoid);
        MBeanContainerDB contDB = getManagedResource().getContainerDB();
        try {
            // A DBErrorException here is swallowed; the MOID is returned even when the insert
            // failed.
            contDB.insertMBean(table);
            // A TableMap marks the entry as a table and records its parent and attribute name.
            Map<String, Object> tableMap = new TableMap();
            tableMap.put("parent", moid);
            tableMap.put("parentAtt", attribute);
            // Register the table entry right away instead of waiting
            // for an update to trigger it.
            setAttribute(tableMoid, null, null, tableMap);
        } catch (DBErrorException e) {

        };
        return tableMoid;
    }

    /**
     * Get the attribute info for a specific attribute.
     * 
     * @param moid
     *            The moid to get the info from.
     * @param att
     *            The attribute to get
     * @return The attribute info, or null
     */
    protected MBeanAttributeInfo getAttInfo(MOID moid, String att) {
        // Returns null when the container has no MBean info for the MOID or no info for the
        // attribute.
        MBeanAttributeInfo aInfo = null;
        ManagedResource mgmres = getManagedResource();
        MBeanContainer cont = mgmres.getMBeanContainer();
        MBeanInfo info = null;
        info = cont.getMBeanInfo(moid);
        if (info != null) {
            aInfo = info.getAttribute(att);
        } else {
            log.debug("no info for " + moid);
        }
        return aInfo;
    }

    /**
     * Create a new row provider. If no attribute info can be found for the
     * table attribute, it returns <code>null</code>.
     * 
     * @param parent
     *            The owning managed object
     * @param tableId The id of the table.
     * @param att
     *            The attribute that represents the table.
     * @param aInfo
     *            Metadata for the table, or null to look it up.
     * @return A row provider for the table.
     */
   protected AxxMBTable.RowProvider createRowProvider(MOID parent, MOID tableId, String att,
            MBeanAttributeInfo aInfo) {
        // Looks up the metadata when the caller does not pass it in.
        if (aInfo == null) {
            aInfo = getAttInfo(parent, att);
        }
        AxxMBTable.RowProvider rowProvider = null;
        if (aInfo != null) {
            String rowClassName = aInfo.getType();
            String constrId = aInfo.getConstraintId();
            // Uses the default repository, not the one for the equipment type; the cast assumes
            // the constraint is an integer constraint.
            AxxIntConstraint rowsConstraint = (AxxIntConstraint) ConstraintRepositoryImpl
                    .getInstance().getConstraint(constrId);
            rowProvider = new DefaultRowProvider(rowsConstraint, rowClassName, tableId);
        }
        return rowProvider;
    }

    /**
     * Store an attribute. Updates in internal structures are synchronized.
     * 
     * @param moid
     *            Id of the entity
     * @param attribute
     *            Name of the attribute
     * @param value
     *            New value.
     */
    public void setAttribute(MOID moid, String attribute, Object value) {
        // Passing null for useIfNull means a plain HashMap is created if the entity has no
        // attribute map yet.
        setAttribute(moid, attribute, value, null);
    }

    /**
     * Store an attribute for a MBean. Updates in internal structures are
     * synchronized.
     * 
     * @param moid
     *            Id of the entity
     * @param attribute
     *            Name of the attribute
     * @param value
     *            New value.
     * @param useIfNull If no attribute list exist for moid this attribute is
     * used. If useIfNull is <code>null</code> and it does not exist one is
     * created. If an attribute list already exists, useIfNull is unused. 
     */
    protected synchronized void setAttribute(MOID moid, String attribute, Object value, Map<String, Object> useIfNull) {
        // The whole method holds the adapter lock; the db lock also guards lookup and insertion
        // against delete and create, which lock only db.
        Map<String, Object> attributes;
        synchronized(db) {
            attributes = db.get(moid);
            if (attributes == null) {
                // The supplied map is used only when the entity has no map yet; otherwise it is
                // ignored.
                if (useIfNull != null) {
                    attributes = useIfNull;
                } else {
                    attributes = new HashMap<String, Object>();
                }
                db.put(moid, attributes);
            }     
        }
        synchronized(attributes) {
            // A null value is never stored, so setting null leaves the old value in place, and
            // reads fall back to the default.
            if (value != null) {
                if (value instanceof AxxValue) {
                    // AxxValue wrappers are unwrapped, so the store holds only plain values.
                    value = ((AxxValue) value).getValue();
            }
            attributes.put(attribute, value);
            }
        }               
    }

    /**
    * Stores a list of attribute values associated with a database
    * entity.
    * 
    * @param moid
    *            The id of the managed object
    * @param attrList
    *            The list of attributes to store in the database for the object.
    */
    public void setAttributes(MOID moid, AttributeList attrList) {
        // Attributes are stored one at a time, each under its own lock, so a concurrent reader may
        // see some of them set before the rest.
        for (int i = 0; i < attrList.size(); i++) {
            setAttribute(moid, attrList.getAttribute(i).getName(), attrList.getAttribute(i).getValue());
        }
       
    }

    /**
     * @see no.dravivio.il.db.DBAdapter#findMBeans(no.dravivio.mgt.MOID)
     */
    public MOIDList findMBeans(MOID moid) throws OperationException {
        String classname = moid.getClassname();
        RID rid = moid.getResourceId();
        // A null resource id or object id is passed on as null, which makes that part match any
        // value.
        String strRid = null == rid ? null : rid.toString();
        OID oid = moid.getObjectId();
        String strOid = null == oid ? null : oid.toString();
        return findMOIDs(classname, strRid, strOid);
    }

    /**
     * Ensures that an MBean has been created in the container DB.
     * 
     * @param moid The id of the MBean
     * @return true if the MBean could be created
     */
    protected boolean created(MOID moid) {
        // Returns false instead of throwing, so one failed create removes only that MOID from the
        // results.
        boolean rc = false;
        try {
            mr.getContainerDB().create(moid);
            rc = true;
        } catch (Exception e) {
            // TODO: Log exception
        }
        return rc;
    }

    /**
    * Checks a candidate MOID against the given parts; a null part matches anything.
    * 
    * @param cls The classname
    * @param rid The Resource ID
    * @param oid The Object ID
    * @param candidate The MOID to check
    * @return true if all given parts match
    */
    protected boolean matchMoid(String cls, String rid, String oid, MOID candidate) {
        // A null part matches everything; non-null parts are compared to the candidate's toString
        // forms.
        boolean rc = false;
        boolean isClassMatch = false;
        boolean isRidMatch = false;
        boolean isOidMatch = false;
        
        if (null != cls) {
            isClassMatch = cls.equals(candidate.getClassname());
        } else {
            isClassMatch = true;
        }
        if (null != rid) {
            isRidMatch = rid.equals(candidate.getResourceId().toString());
        } else {
            isRidMatch = true;
        }
        if (null != oid) {
            isOidMatch = oid.equals(candidate.getObjectId().toString());
        } else {
            isOidMatch = true;
        }
        rc = isClassMatch && isRidMatch && isOidMatch;
        return rc;
    }

    /**
     * Find MOIDs in the repository. Either the classname, the rid, the OID, or
     * a combination of the three can be empty, which means they should be
     * ignored in the search.
     * 
     * @param cls
     *            The classname.
     * @param rid
     *            The Resource ID.
     * @param oid
     *            The Object ID
     * 
     * @return A list of MOIDs matching the query. MBeans will be created (if not
     *         already exist) to match the moids.
     */
    protected MOIDList findMOIDs(String cls, String rid, String oid) {
        // Holds the db lock for the whole scan so the key set is not changed while being iterated;
        // the MBeans are created after it, as creating one may call back into this adapter, whose
        // methods take the adapter lock before the db lock.
        MOIDList rc = new MOIDList();
        MOIDList matches = new MOIDList();
        synchronized(db) {
            Iterator<MOID> it = db.keySet().iterator();
            while (it.hasNext()) {
                MOID m = it.next();
                if (matchMoid(cls, rid, oid, m)) {
                    matches.add(m);
                }
            }
        }
        for (int i = 0; i < matches.size(); i++) {
            // A matching MOID is returned only if its MBean could be created in the container DB.
            if (created(matches.get(i))) {
                rc.add(matches.get(i));
            }
        }
        return rc;
    }

    /**
     * Get a single attribute for a Database entity from the database. If there
     * is no value associated with the attribute, this method falls back to
     * creating the default value for the attribute.
     * 
     * @param moid
     *            Id of the database entity
     * @param attribute
     *            The name of the attribute to get.
     */
    public synchronized Object getAttribute(MOID moid, String attribute, boolean supressError) {
        // Both a missing key and a stored null fall back to the default, which may itself be
        // stored (complex and table kinds).
        Object result = getStoredAttribute(moid, attribute);
        if (result == null) {
            result = getDefaultValue(moid, attribute);
        }
        return result;
    }

    /**
     * @return the value stored in memory for the attribute, or null when the entity has no map or
     *         the map no value; the map is looked up under the db lock, which create and delete
     *         hold while they change db.
     */
    protected Object getStoredAttribute(MOID moid, String attribute) {
    	Map<String, Object> attributes;
    	synchronized(db) {
    		attributes = db.get(moid);
    	}
    	return attributes == null ? null : attributes.get(attribute);
    }

    /**
     * Get a list of attribute values from the database.
     * 
     * @param moid
     *            The id of the managed object
     * @param attributes
     *            A list of attributes to retreive from the database.
     */
    public AttributeList getAttributes(MOID moid, String[] attributes, boolean supressError) {
        AttributeList retvalue = new AttributeList();
        // Null or empty names give an empty list, not an exception.
        if (attributes == null || attributes.length == 0) {
            return retvalue;
        }
        for (int i = 0; i < attributes.length; i++) {
            String attName = attributes[i];
            Object value;
            // "Id" is answered with the MOID itself instead of being read from the store.
            if (attName.equals("Id"))
                value = moid;
            else
                value = getAttribute(moid, attName, supressError);
            Attribute a = new Attribute(attName, value);
            retvalue.add(a);
        }
        return retvalue;
    }

    /**
     * Add the row. A row is uniquely defined by it's OID within it's parent table.
     * 
     * @param tableMoid
     *            The moid of the table
     * @param rowAttributes
     *            The attributes of the row.
     * @param rowType
     *            The type of the row.
     * @see no.dravivio.il.db.DBAdapter#addRow(no.dravivio.mgt.MOID,
     *      no.dravivio.mgt.AttributeList, java.lang.String)
     */
    public synchronized MOID addRow(MOID tableMoid, AttributeList rowAttributes, String rowType)
            throws AttributeNotFoundException, InvalidAttributeValueException {

        // Rows are read with errors not suppressed; a table that has never been stored is built
        // through its default here.
        MOID[] rows = (MOID[]) getAttribute(tableMoid, ATT_ROWS, false);
        MOIDList rowList = new MOIDList(rows);
        String tbloid = tableMoid.getObjectId().getId();

        // Generate new unique Row OID that is not already in the table
        MOID rowMoid = null;
        final RID rid = tableMoid.getResourceId();
        // Row object ids have the form "<table oid>:<index>", for example "eq1.port:3".
        int idx = 0; // Get table size as index value
        
        // After the first add for a table, the index is the last assigned index plus 1, so indexes
        // of deleted rows are not reused.
        if (cachedRowIndexes.containsKey(tableMoid)) {
            Integer index=cachedRowIndexes.get(tableMoid);
            idx=index.intValue()+1;
            rowMoid = new MOID(rowType, tbloid + ":" + idx, rid);
        } else {
            // On the first add for a table, counting starts at the row count and goes up past any
            // id already used. Example: rows :0 and :2 give a size of 2, which is taken, so the
            // new row gets 3.
            idx = rowList.size();
            rowMoid = new MOID(rowType, tbloid + ":" + idx, rid);
            // Increment MOID index if it is not unique (e.g after delete oid:2 , oid:3 : 3 is already in use).
            while (rowList.contains(rowMoid)) {
                idx++;
                rowMoid = new MOID(rowType, tbloid +":"+idx, rid);
            }  
        }
        // The cache is kept only in memory and per adapter, and deleteRow never clears it.
        cachedRowIndexes.put(tableMoid,new Integer(idx));
        rowList.add(rowMoid);
              
        MOID[] newRows = rowList.toMOIDArray();
            
        /*
         * We don't bother supplying defaults for the row,
         * but we just "set" all attributes we get.
         */
        setAttributes(rowMoid, rowAttributes);
        
        // Set the new row array, overwriting the old one
        setAttribute(tableMoid, ATT_ROWS, newRows);

        // The row is stored only in this adapter; no MBean is created for it here.
        return rowMoid;
    }

  
    /**
     * Deletes a row from its parent table given that table and row exists.
     * @param rowMoid Id of the row to delete.
     * @param rowClassname Not used.
     * @see no.dravivio.il.db.DBAdapter#deleteRow(no.dravivio.mgt.MOID, java.lang.String) {@inheritDoc}
     */
    public synchronized void deleteRow(MOID rowMoid, String rowClassname)
            throws InstanceNotFoundException {

        // deleteRow is synchronized, like addRow, so the row list is read and written back
        // under the adapter lock.
        if (rowMoid == null) {
            throw new IllegalArgumentException("Cannot delete row with null MOID!");
        }
        
        final RID rid = rowMoid.getResourceId();
        // The oid of the parent table
        String oid = rowMoid.getObjectId().getId();
        // The table oid is the part before the last ':'. With no ':' the table oid is null, and
        // that MOID's lookup is unlikely to hold rows.
        int idx = oid.lastIndexOf(':');
        String tbloid = null; 
        if (idx!=-1) {
            tbloid = oid.substring(0,idx);
        }
        // Get the list of rows from the table this rowMoid belongs to:
        MOID tableMOID = new MOID(AxxMBTable.class.getName(), tbloid, rid);

        MOID[] rows = (MOID[]) getAttribute(tableMOID, ATT_ROWS, false);
        MOIDList moidList = new MOIDList(rows);

        // delete the row from the list iff it is present
        if (moidList.remove(rowMoid) != null) {

            rows = moidList.toMOIDArray();

            setAttribute(tableMOID, ATT_ROWS, rows);
        } 
    }


    /**
     * Lazy lookup without synchronization, so concurrent first calls may each do the lookup.
     */
    protected static ManagementServer getManagementServer() {
        if (server == null) {
            ServiceLocator locator = ServiceLocator.getInstance();
            server = (ManagementServer) locator.lookup("ManagementServer", false);
        }
            return server;
    }

    /**
     * Attribute name under which a table entry keeps its MOID[] of rows.
     */
    protected static final String ATT_ROWS = "rows";

    
    
    /**
     * The default {@link AxxMBTable.RowProvider} for all tables. This provider reads the rows
     * of the table from the interface-l database.
     * 
     *         
     */
    class DefaultRowProvider implements AxxMBTable.RowProvider {
        private AxxIntConstraint constraint;

        private String rowClassname;

        private MOID tableMoid;

        /**
         * Constructor that registers the table whose rows are provided.
         * 
         * @param constraint
         *            The constraint that applies to the rows.
         * @param rowClassname
         *            The Java class of the row objects
         * @param tableMoid
         *            The id of the table.
         */
        DefaultRowProvider(AxxIntConstraint constraint, String rowClassname, MOID tableMoid) {
            this.constraint = constraint;
            this.rowClassname = rowClassname;
            this.tableMoid = tableMoid;

        }
        /**
         * @see no.dravivio.mgt.AxxMBTable.RowProvider#getRows(no.dravivio.mgt.ManagedResource) {@inheritDoc}
         */
        public MOID[] getRows(ManagedResource mgmres) {

        	// Errors are suppressed because a table with no stored rows is normal.
        	MOID[] result = (MOID[])MemoryDbAdapter.this.getAttribute(tableMoid, ATT_ROWS, true);
        	if (result == null) {
            	// Never return null, an empty table has no rows
                result = new MOID[0];
        	}
            return result;
        }

        /**
         * @see no.dravivio.mgt.AxxMBTable.RowProvider#getRowIterator(no.dravivio.mgt.ManagedResource,
         *      java.lang.String[])
         */
        public AxxIterator getRowIterator(ManagedResource mgmres, String[] fields) {
            return new GetRowIterator(mgmres, fields);
        }
        
        private class GetRowIterator extends AbstractGetRowIterator {

            @Override
            public MOID[] fetchRows(ManagedResource mgmres) {
                return DefaultRowProvider.this.getRows(mgmres);
            }

            public GetRowIterator(ManagedResource mr, String[] fields) {
                super(mr, fields);
            }
        }

        /*
         * (non-Javadoc)
         * 
         * @see no.dravivio.mgt.AxxMBTable.RowProvider#getRowClassname()
         */
        public String getRowClassname() {
            return rowClassname;
        }

        /*
         * (non-Javadoc)
         * 
         * @see no.dravivio.mgt.AxxMBTable.RowProvider#getRowsConstraint()
         */
        public AxxIntConstraint getRowsConstraint() {
            return constraint;
        }

        public AxxIterator getAttributes(ManagedResource mgmres, String[] fields) {
            MOID[] rows = getRows(mgmres);
            return new RowIterator(rows, fields, mgmres);
        }

    }

    /**
     * Generic row iterator.
     * <p>
     * This class returns il row based attributes. 
     */    
    static class RowIterator extends AbstractAxxIterator {
        private MOID[] rows;
        private String[] fields;
        private ManagedResource mr;

        private int cursor = 0;

        public RowIterator(MOID[] rows, String[] fields, ManagedResource mr) {
            this.fields = fields;
            this.mr = mr;
            this.rows = rows;
        }

        public Object[] next_n(int n) {
            // Past the end it throws instead of returning null.
            if (cursor >= size()) {
                throw new NoSuchElementException("Reached end of iterator");
            }

            MOID rowMoid = rows[cursor];
            AttributeList row = mr.getAttributes(rowMoid, fields);
            cursor++;
            return new Object[] { row };
        }

        public boolean hasNext() {
            return size() - cursor > 0;
        }

        public int size() {
            // A null row array is treated as empty.
            return rows == null ? 0 : rows.length;
        }

        public void close() {
            // Nothing to do...
        }
    }

    // Stores last assigned indexes for tables
    private HashMap<MOID, Integer> cachedRowIndexes = new HashMap<MOID, Integer>();

	/**
	 * @see no.dravivio.il.db.DBAdapter#open(java.util.Properties)
	 */
	public void open(Properties props) throws AxxException {
		ManagedResource mgmres = getManagedResource();
		MBeanContainerDB mbeanDB = mgmres.getContainerDB();
		// Registers for create and delete notifications so the store follows the container DB; mr
		// must already be set.
		mbeanDB.addNotificationListener(this);
	}

	/**
	 * @see no.dravivio.il.db.DBAdapter#close()
	 */
	public void close() throws AxxException {
		
	}

	/*
	 * To handle the map for tables
	 */
    static class TableMap extends HashMap {}

    /**
     * Manages creation and deletion of MBeans in the Interface-L database
     */
	public void handleNotification(Notification notification, Object handback) {
        // Type 0 is taken as creation and type 1 as deletion; other types are ignored.
        if (notification.getTypeId() == NotificationType.NT_OBJECT_CREATION) {
            //The MBean was created so add it!
            OCNotification ocn = (OCNotification) notification;
            MOID moid = (MOID) ocn.getSource();
            create(moid);
        } else if (notification.getTypeId() == NotificationType.NT_OBJECT_DELETION) {
            //The MBean was deleted so delete it!
            ODNotification odn = (ODNotification) notification;
            MOID moid = (MOID) odn.getSource();
            delete(moid);
        } 
	}

    /**
     * Delete a managed object in the database.
     * @param moid the moid for the object.
     */    
	public void delete(MOID moid) {
        synchronized(db) {
            // Removes all of the entity's attributes, but leaves any cached row index alone.
            db.remove(moid);
        }
		
	}

    /**
     * Create a managed object in the database.
     * @param moid the moid for the object.
     */
	public void create(MOID moid) {
		// The check is made under the lock, so existing entries are kept.
        synchronized(db) {
    		if (db.get(moid) == null) {
    			Map<String, Object> map = new HashMap<String, Object>();
    			db.put(moid, map);
    		}
        }
	}

    /**
     * {@inheritDoc}
     */
    public void handleNotifications(List<Notification> notifications, Object handback) {
        // Notifications are handled in list order, one at a time.
        Iterator<Notification> iter = notifications.iterator();
        while (iter.hasNext()) {
            Notification element = iter.next();
            handleNotification(element, handback);
        }
    }
}
