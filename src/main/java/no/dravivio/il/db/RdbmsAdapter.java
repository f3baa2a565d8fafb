package no.dravivio.il.db;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import no.dravivio.common.AxxIterator;
import no.dravivio.common.Logger;
import no.dravivio.common.db.IDataview;
import no.dravivio.common.db.IStorage;
import no.dravivio.common.db.Storage;
import no.dravivio.common.msg.AxxException;
import no.dravivio.common.msg.DatabaseException;
import no.dravivio.mgt.Attribute;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.AttributeNotFoundException;
import no.dravivio.mgt.AxxMBTable;
import no.dravivio.mgt.InstanceAlreadyExistsException;
import no.dravivio.mgt.InstanceNotFoundException;
import no.dravivio.mgt.InvalidAttributeValueException;
import no.dravivio.mgt.MBeanAttributeInfo;
import no.dravivio.mgt.MBeanException;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDList;
import no.dravivio.mgt.ManagedResource;
import no.dravivio.mgt.RID;
import no.dravivio.mgt.ReflectionException;
import no.dravivio.mgt.db.DBErrorException;
import no.dravivio.mgt.db.MBeanContainerDB;
import no.dravivio.mgt.notification.Notification;
import no.dravivio.mgt.notification.NotificationListener;
import no.dravivio.mgt.notification.NotificationType;
import no.dravivio.mgt.relation.Relation;
import no.dravivio.mgt.relation.RelationNotification;
import no.dravivio.mgt.relation.RelationServiceDB;

/**
 * The RDBMS adapter extends the in-memory implementation with persistence of MBean
 * attributes and relations in a backing datasource.
 */
public class RdbmsAdapter extends MemoryDbAdapter
{
    /**
     * Shared by every adapter instance; all persistence failures below are logged here instead of
     * being thrown to the caller.
     */
    private static final Logger log = Logger.getLogger();

    /**
     * Dataview fields stay null until open() succeeds; close() nulls mbeanDatasource, which every
     * method then treats as "closed".
     */
    private IStorage store;
    private IDataview mbeanDatasource;
    private IDataview relationDatasource;
    private static final String CLASS_NAME_AXXMBTABLE = AxxMBTable.class.getName();
    /** This is the name of the datasources. */
    public static final String DATASOURCE_MBEAN = "mbeans";
    public static final String DATASOURCE_REL = "relations";
    /**
     * Mirrors relation creation and removal in the relation service into the relations datasource,
     * so stored relations follow the in-memory ones.
     */
    private NotificationListener relListener = new NotificationListener()
    {
        public void handleNotification(Notification notification, Object handback)
        {
            if (notification instanceof RelationNotification)
            {
                RelationNotification relNot = (RelationNotification) notification;
                // Only type ids 10 and 11 are acted on; any other relation notification is
                // ignored.
                switch (relNot.getTypeId())
                {
                    case NotificationType.RS_RELATION_CREATED: //relation created
                    {
                        createRelation(relNot.getRelation());
                        break;
                    }
                    case NotificationType.RS_RELATION_DELETED: //relation removed
                    {
                        removeRelation(relNot.getRelation());
                        break;
                    }
                }
            }
        }


        // Handles a batch one by one, in list order, so a create followed by a remove of the same
        // relation ends with it deleted.
        public void handleNotifications(java.util.List<Notification> notifications, Object handback)
        {
            Iterator<Notification> it = notifications.iterator();
            while (it.hasNext())
            {
                Notification not = it.next();
                handleNotification(not, handback);
            }
        }
    };

    /**
     *
     * @param relation  Relation to remove from DB
     */
    protected void removeRelation(Relation relation)
    {
        // The check is on mbeanDatasource, not relationDatasource, because close() clears only the
        // former; both are set together in open().
        if (null != mbeanDatasource)
        {
            try
            {
                // Deletion is keyed by relation id, the same key createRelation inserts under.
                relationDatasource.delete(relation.getId(), null);
            }
            catch (DatabaseException e)
            {
                log.error("Failed to remove relation from DB: " + relation, e);
            }
        }
        else
        {
            logHasClosed();
        }
    }
    /**
     *
     * @param relation  Relation to create in DB
     */
    protected void createRelation(Relation relation)
    {
        // Transient relations are never written, so they do not come back from readRelations on
        // the next open().
        if (relation.isTransient())
            return; //we're not interested
        // Each stored record is a map holding exactly one relation, keyed by its id; readRelations
        // walks every key of such a map.
        RelationDbMap rdm = new RelationDbMap();
        rdm.put(relation.getId(), relation);
        if (null != mbeanDatasource)
        {
            try
            {
                // A failed insert is only logged, so the in-memory relation and the stored one can
                // differ afterwards.
                relationDatasource.insert(relation.getId(), rdm, true);
            }
            catch (Exception e)
            {
                log.error("Failed to insert relation in DB: " + relation, e);
            }
        }
        else
        {
            logHasClosed();
        }
    }


    /**
     * Closes the adapter and stops listening for relation changes.
     *
     * @throws AxxException if closing the in-memory implementation fails.
     */
    public void close() throws AxxException
    {
        // The in-memory side is closed first; if that throws, the datasource stays set and the
        // listener stays registered.
        super.close();
        if (null != mbeanDatasource)
        {
            // Nulling this marks the adapter closed, so later calls log once through logHasClosed
            // instead of touching storage.
            mbeanDatasource = null;
            ManagedResource mr = getManagedResource();
            RelationServiceDB relDB = mr.getRelationDB();
            relDB.removeNotificationListener(relListener);
        }
    }

    /**
     *
     * @param moid The moid to be created in the repository
     */
    public void create(MOID moid)
    {
        // Creation is not persisted here; a MOID reaches storage only once setAttribute writes one
        // of its attributes.
        super.create(moid);
    }

    /**
     *
     * @param moid The moid to be deleted from the repository
     */
    public void delete(MOID moid)
    {
        // The in-memory entry goes first; a failed storage delete is logged and the stored record
        // remains.
        super.delete(moid);
        if (null != mbeanDatasource)
        {
            try
            {
                mbeanDatasource.delete(moid.toString(), null);
            }
            catch (DatabaseException e)
            {
                log.error("Failed to remove " + moid, e);
            }
        }
        else
        {
            logHasClosed();
        }
    }

    /**
     * This implementation tries to initialize the underlying persistance layer by
     * reading in all relations from it to in-memory cache. If the persistance layer fails to initialize,
     * the exception will be wrapped in an AxxException and propagated up the stack.
     *
     *
     * @param properties init parms
     * @throws AxxException  wrapped exception, if one occurred during initialization of underlying db,
     *                       or if the datasources could not be accessed.
     */
    public void open(java.util.Properties properties) throws AxxException
    {
        super.open(properties);
        // Records a datasource access failure so relations can still be loaded and the listener
        // attached before open() throws.
        String failedToLoad = null;
        try
        {
            store = Storage.getInstance();
            try
            {
                mbeanDatasource = store.getDataview(DATASOURCE_MBEAN);
                relationDatasource = store.getDataview(DATASOURCE_REL);
            }
            catch (DatabaseException xe)
            {
                // The message names the mbeans datasource even when only the relations lookup
                // failed; both fields may then be null or only partly set.
                log.error("Unable to access Datasource for mbeans - cannot write or read MBean data.");
                failedToLoad = DATASOURCE_MBEAN;
            }
            ManagedResource mr = getManagedResource();
            RelationServiceDB relDB = mr.getRelationDB();
            // Removing before adding keeps a repeated open() from registering the listener twice.
            relDB.removeNotificationListener(relListener);
            // Relations are read before the listener is attached, so adding stored relations to
            // relDB does not write them straight back to storage.
            readRelations(relDB);
            relDB.addNotificationListener(relListener);
        }
        catch (DatabaseException ie)
        {
            log.fatal("Failed to initialize persistency layer - cannot read or write relational- or MBean data!", ie);
            AxxException ae = new AxxException("Fatal error occurred!");
            ae.initCause(ie);
            throw ae;
        }
        // This throw comes only after relations were read and the listener attached, so a failed
        // open() still leaves those in place.
        if (null != failedToLoad)
            throw new AxxException("Failed to access Datasource: " + failedToLoad);
    }

    /**
     * Convenience metod for reading all relations in persistance layer
     * @param relDB relation service to load relations into
     */
    private void readRelations(RelationServiceDB relDB)
    {
        if (null != mbeanDatasource)
        {
            AxxIterator<RelationDbMap> relIt = null;
            try
            {
                // The whole relation set is read in batches of ten; any failure stops the load
                // part way and is only logged.
                relIt = relationDatasource.query("ALL_RELATIONS");
                while (relIt.hasNext())
                {
                    Object[] os = relIt.next_n(10);
                    if (os != null && os.length > 0)
                    {
                        for (int i = 0; i < os.length; i++)
                        {
                            RelationDbMap map = (RelationDbMap) os[i];
                            Iterator<String> it = map.keySet().iterator();
                            while (it.hasNext())
                            {
                                String id = it.next();
                                Relation rel = map.getRelation(id);
                                relDB.addRelation(rel);
                            }
                        }
                    }
                }

            }
            catch (Exception e)
            {
                log.error("Failed to load relations from RDBMS during open()", e);
            }
            finally
            {
                // The iterator is closed even when loading fails part way.
                if (null != relIt)
                    relIt.close();
            }
        }
        else
        {
            logHasClosed();
        }
    }

    /**
     *
     * @param moid The moid of the object to set the attribute value on
     * @param attribute The name of the attribute to be set
     * @param value The value to be set on the attribute
     */
    public void setAttribute(MOID moid, String attribute, Object value)
    {
        // The in-memory value is set first, so readers see it even if the storage write below
        // fails.
        super.setAttribute(moid, attribute, value);
        // Each write stores the whole attribute list for the MOID, not only the changed attribute.
        MBeansDbMap map = new MBeansDbMap();
        AttributeList list = new AttributeList();
        list.add(attribute, value);
        // For tables, parent and parentAtt are added to the stored list so that assertAxxMBTable
        // can rebuild the table from storage.
        if (AxxMBTable.class.getName().equals(moid.getClassname()))
        {
            if (!"parent".equals(attribute))
            {
                Object parent = super.getAttribute(moid, "parent", false);
                if (null != parent)
                    list.add("parent", parent);
            }
            if (!"parentAtt".equals(attribute))
            {
                Object parentAtt = super.getAttribute(moid, "parentAtt", false);
                if (null != parentAtt)
                    list.add("parentAtt", parentAtt);
            }
            // A null name array is passed to the superclass here; this class's own getAttributes
            // would fail on a null array.
            AttributeList parentList = super.getAttributes(moid, null, false);
            list.addAll(parentList);
        }
        map.put(moid, list);
        if (null != mbeanDatasource)
        {
            try
            {
                // Insert is keyed by moid.toString(), the same key that getAttribute and delete
                // use.
                mbeanDatasource.insert(moid.toString(), map, true);
                // When the value points at a table, that table's rows are written too, so a later
                // read can restore its rows from storage.
                if (value instanceof MOID &&
                        AxxMBTable.class.getName().equals(((MOID) value).getClassname()))
                {
                    MOID table = (MOID) value;
                    MOID[] rows = (MOID[]) super.getAttribute(table, "rows", false);
                    // The recursive call writes the table record; its rows value is an array, not
                    // a MOID, so the recursion stops here.
                    setAttribute(table, "rows", rows);  //Persist the rows of the referenced table as well.
                }
            }
            catch (Exception e)
            {
                log.warn("Failed to set attribute " + attribute + " on " + moid, e);
            }
        }
        else
        {
            logHasClosed();
        }
    }

    /**
     * Deletes a row by delegating to the in-memory implementation.
     *
     * @param rowMoid moid of the row to delete
     * @param rowClassname fully qualified classname of the row to delete
     * @throws InstanceNotFoundException if the row is not found
     */
    public void deleteRow(MOID rowMoid, String rowClassname) throws InstanceNotFoundException
    {
        super.deleteRow(rowMoid, rowClassname);
    }

    /**
     * Adds a row to a table by delegating to the in-memory implementation.
     *
     * @param tableMoid moid of the table to add the new row to
     * @param attributes the list of values to set on the new row
     * @param rowClassname classname of the object to be found as rows in the table
     * @return moid of the newly created row
     * @throws AttributeNotFoundException if a supplied attribute of the row does not exist
     * @throws InvalidAttributeValueException if a supplied attribute value is invalid
     */
    public MOID addRow(MOID tableMoid, AttributeList attributes, String rowClassname) throws AttributeNotFoundException, InvalidAttributeValueException
    {
        return super.addRow(tableMoid, attributes, rowClassname);
    }

    /**
     *
     * @param moid The moid of the object to get attribute from
     * @param attribute the name of the attribute to be retrieved
     * @param supressError Whether or not to return the "ErrorObject"
     * @return the value of the attribute
     */
    public Object getAttribute(MOID moid, String attribute, boolean supressError)
    {
        // The in-memory value is read through getStoredAttribute instead of super.getAttribute,
        // so a miss falls to storage rather than to a default or error value.
        Object rc = getStoredAttribute(moid, attribute);
        if (null == rc)
        {
            if (null != mbeanDatasource)
            {
                try
                {
                    MBeansDbMap map = (MBeansDbMap) mbeanDatasource.get(moid.toString());
                    if (null != map)
                    {
                        Attribute att = map.get(moid).getAttribute(attribute);
                        if (null != att)
                            rc = att.getValue();
                        // The value is cached even when null, which happens when the stored record
                        // lacks the attribute.
                        super.setAttribute(moid, attribute, rc); //cache it...
                        //Side effect: we make sure table row data is loaded from repository if such exists:
                        if (rc instanceof MOID && CLASS_NAME_AXXMBTABLE.equals(((MOID) rc).getClassname()))
                        {
                            create((MOID) rc);
                            // Loads the table's rows through this method, so a row that is a MOID
                            // is registered in the container as well.
                            Object rowsValue = getAttribute((MOID) rc, "rows", supressError);
                            if (null == rowsValue)
                            {
                                //make sure consistency:
                                rowsValue = super.getDefaultValue((MOID) rc, "rows");
                            }
                        }
                    }
                }
                catch (DatabaseException e)
                {
                    //NOP! The value is then looked up in the in-memory implementation below.
                }
            }
            else
            {
                logHasClosed();
            }
        }
        if (null == rc)
        {
            rc = super.getAttribute(moid, attribute, supressError);
        }
        //Might indicate that this MOID is not yet created...
        if (null != rc && rc instanceof MOID && null != ((MOID) rc).getClassname())
        {
            //...And might give us problems if we do not create cont-entries for it here...
            MOID theMoid = (MOID) rc;
            try
            {
                // Non-table MOIDs are registered only in the container of the local resource; for
                // other resources a debug stack trace is all that happens.
                if (!CLASS_NAME_AXXMBTABLE.equals(theMoid.getClassname()))
                {
                    try
                    {
                        ManagedResource mr = getManagedResource();
                        RID rid = mr.getRID();
                        if (rid.equals(theMoid.getResourceId()))
                        {
                            //An already existing MOID is reported by an exception, which is not an error here.
                            MBeanContainerDB ldb = mr.getContainerDB();
                            ldb.create(theMoid);
                        }
                        else
                        {
                            if (log.isDebugEnabled())
                            {
                                try
                                {
                                    //Dirty way of getting a Stacktrace... but, well...
                                    throw new Exception();
                                }
                                catch (Exception e)
                                {
                                    log.debug("Tried to create " + theMoid + " in cont.db " + rid, e);
                                }
                            }
                        }
                    }
                    catch (InstanceAlreadyExistsException iae)
                    {
                        //noop
                    }
                }
                else
                {
                    // Tables with stored rows are rebuilt through assertAxxMBTable; tables without
                    // rows only get a plain container entry.
                    AttributeList atts = getAttributes(theMoid, new String[]{"rows"}, supressError);
                    if (null != atts.getAttribute("rows"))
                        assertAxxMBTable(theMoid, atts, supressError);
                    else
                    {
                        try
                        {
                            getManagedResource().getContainerDB().create(theMoid);
                        }
                        catch (InstanceAlreadyExistsException iae) {/*noop*/} //this case can occur, but it is normal if it does.
                    }
                }
            }
            catch (Exception e)
            {
                // Any failure while registering the referenced MOID is logged; the value is still
                // returned.
                log.error("Exception occurred when creating MOID: " + moid, e);
            }
        }
        return rc;
    }

    /**
     * Convenience method for asserting that the table with rows are inserted into the container.
     * @param moid
     * @param atts
     * @param supressError
     */
    private void assertAxxMBTable(MOID moid, AttributeList atts, boolean supressError)
    {
        Attribute att = null;
        att = atts.getAttribute("parent");
        // A parent supplied in atts is used as is, even if its value is null; lookup happens only
        // when the attribute is absent.
        MOID parent = (MOID) (null == att ? null : att.getValue());
        if (null == att)
        {
            // Tries the in-memory value first, then the storage-backed lookup.
            parent = (MOID) super.getAttribute(moid, "parent", supressError);
            if (null == parent)
                parent = (MOID) getAttribute(moid, "parent", supressError);
        }
        att = atts.getAttribute("parentAtt");
        String attName = (String) (null == att ? null : att.getValue());
        if (null == att)
        {
            attName = (String) super.getAttribute(moid, "parentAtt", supressError);
            if (null == attName)
                attName = (String) getAttribute(moid, "parentAtt", supressError);
        }
        MBeanAttributeInfo aInfo = null;
        // Defaults of access 0 and max rows -1 are used when the parent attribute has no info.
        int tableAccess = 0;
        int tableMaxRows = -1;
        if (null != parent && null != attName)
        {
            aInfo = getAttInfo(parent, attName);
            if (aInfo != null)
            {
                tableAccess = aInfo.getTableAccess();
                tableMaxRows = aInfo.getTableMaximumRows();
            }
            else
            {
                log.warn("No att info for " + moid + "." + attName);
            }
            AxxMBTable.RowProvider rowProvider = null;
            rowProvider = createRowProvider(parent, moid, attName, aInfo);
            MOID[] rows = null;
            if (null != rowProvider)
            {
                // The returned rows are not kept, so with a row provider the table is built with
                // an empty rows array.
                rowProvider.getRows(getManagedResource());
            }
            else
            {
                Attribute rowsAtt = atts.getAttribute("rows");
                if (null != rowsAtt)
                    rows = (MOID[]) rowsAtt.getValue();
            }

            // A missing rows value becomes an empty array so the loop and the table constructor
            // never see null.
            if (null == rows)
                rows = new MOID[0];
            for (int i = 0; i < rows.length; i++)
            {
                MOID row = rows[i];
                try
                {
                    getManagedResource().getContainerDB().create(row);
                }
                catch (InstanceAlreadyExistsException e)
                {/*expected*/} catch (InstanceNotFoundException e)
                { /*not expected!*/} catch (DBErrorException e)
                {
                    log.error("Exception occurred", e);
                }
                catch (ReflectionException e)
                {
                    log.error("Exception occurred", e);
                }
                catch (MBeanException e)
                {
                    log.error("Exception occurred", e);
                }
            }
            // The table is inserted with insertMBean, not create, and is built from the parent's
            // table access and row limit.
            AxxMBTable table = new AxxMBTable(rowProvider, tableAccess, rows, tableMaxRows);
            table.setId(moid);
            getManagedResource().getContainerDB().insertMBean(table);
        }
        else
        {
            // Without both parent and parentAtt, no table is built; the default value is fetched
            // only for debug output.
            Object o = getDefaultValue(moid, "rows");
            if (log.isDebugEnabled())
                log.debug("And prey, *WHAT* am I supposed to do with this: " + o);
        }
    }

    /**
     *
     * @param moid The moid of the object to get attribute(s) from
     * @param attributes the list of attribute names to be retrieved
     * @param supressError Whether or not to return the "ErrorObject"
     * @return the values of the attributes
     */
    public AttributeList getAttributes(MOID moid, String[] attributes, boolean supressError)
    {
        AttributeList rc = new AttributeList();
        // The names array must not be null; every name gets an entry, null values included.
        for (int i = 0; i < attributes.length; i++)
        {
            rc.add(attributes[i], getAttribute(moid, attributes[i], supressError));
        }
        return rc;
    }


    /**
     * Handles a notification by delegating to the in-memory implementation.
     *
     * @param notification
     * @param handback
     */
    public void handleNotification(Notification notification, Object handback)
    {
        super.handleNotification(notification, handback);
    }

    /**
     * Handles a list of notifications received in a batch.
     *
     * @param notifications
     * @param handback
     */
    public void handleNotifications(List<Notification> notifications, Object handback)
    {
        super.handleNotifications(notifications, handback);
    }

    /**
     * Queries the datasource for stored MOIDs matching the given parts; a null part matches anything.
     * Only MOIDs that are created are returned.
     */
    protected MOIDList findMOIDs(String cls, String rid, String oid)
    {
        MOIDList rc = new MOIDList();
        StringBuffer moidString = new StringBuffer();
        if (null != mbeanDatasource)
        {
            // Pattern order is class, oid, rid; a null part becomes the SQL wildcard '%'.
            moidString.append("MOID[");
            moidString.append(null == cls ? "%" : cls);
            moidString.append(",");
            moidString.append(null == oid ? "%" : oid);
            moidString.append(",");
            moidString.append(null == rid ? "%" : rid);
            moidString.append("]");
            // Quotes are doubled before the pattern goes into the SQL string, and the trailing '%'
            // matches any suffix.
            String theQuery = "SELECT DISTINCT RTRIM(MOID) AS MOID " +
                    " FROM MBEAN_DATA WHERE MOID LIKE '" + moidString.toString().replace("'", "''") + "%'";
            try
            {
                AxxIterator it = mbeanDatasource.query(theQuery);
                while (it.hasNext())
                {
                    Object[] o = it.next_n(10);
                    for (int i = 0; i < o.length; i++)
                    {
                        Map<String, String> m = (Map<String, String>) o[i];
                        String newMoidString = m.get("MOID");
                        if (null != newMoidString)
                        {
                            MOID newMoid = MOID.createMOID(newMoidString);
                            // Stored MOIDs that are not created in memory are left out of the
                            // result.
                            if (created(newMoid))
                                rc.add(newMoid);
                        }
                    }
                }
                // The iterator is closed only on success; after an exception it is left open.
                it.close();
            }
            catch (DatabaseException e)
            {
                log.error("Caught exception when querying for MOIDs:\n" + theQuery, e);
            }

        }
        else
        {
            logHasClosed();
        }
        return rc;
    }

    /**
     * Static, so the warning is logged at most once per JVM, across all instances and reopenings.
     */
    private static boolean hasLoggedClosedFailure = false;
    private void logHasClosed()
    {
        if (!hasLoggedClosedFailure)
            log.warn("The RdbmsAdapter cannot process the request as the server is shutting down, and the RdbmsAdapter has already closed.");
        hasLoggedClosedFailure = true;
    }
}
