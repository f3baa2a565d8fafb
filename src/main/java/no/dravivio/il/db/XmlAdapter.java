/*
 * Loads stored MBeans and relations into the in-memory database when the adapter opens, and writes
 * them back from a background daemon thread whenever they change. open builds four reader/writer
 * objects from class names found in the properties, reads the MBean map into the inherited db, and
 * creates the MBeans. AxxMBTable entries are built in a second pass, after the other MBeans. The
 * synchronized mutators call mbeansChanged, and the relation listener calls relationsChanged. The
 * writer thread then saves the dirty side while holding the adapter's monitor, the same lock those
 * mutators take.
 */
package no.dravivio.il.db;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import no.dravivio.common.Logger;
import no.dravivio.common.msg.AxxException;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.AttributeNotFoundException;
import no.dravivio.mgt.AxxMBTable;
import no.dravivio.mgt.InstanceAlreadyExistsException;
import no.dravivio.mgt.InstanceNotFoundException;
import no.dravivio.mgt.InvalidAttributeValueException;
import no.dravivio.mgt.MBeanAttributeInfo;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.ManagedResource;
import no.dravivio.mgt.RID;
import no.dravivio.mgt.db.MBeanContainerDB;
import no.dravivio.mgt.notification.Notification;
import no.dravivio.mgt.notification.NotificationListener;
import no.dravivio.mgt.relation.InvalidRelationIdException;
import no.dravivio.mgt.relation.Relation;
import no.dravivio.mgt.relation.RelationServiceDB;

/**
 * Class that persists data to/from xml file.
 */
public class XmlAdapter extends MemoryDbAdapter {
    /**
     * Logger .
     */
    private static final Logger logger = Logger.getLogger(XmlAdapter.class);
    /**
     * Started in the constructor and stopped by close; it is shared by the mutators, the relation
     * listener and open, which hands it the writers.
     */
    private WriterThread writerThread = null;
    /**
     * Listener for notification from the RelationServiceDB.
     */
    private NotificationListener relListener = new NotificationListener() {
        public void handleNotification(Notification notification, Object handback) {
            writerThread.relationsChanged();
        }

        public void handleNotifications(List<Notification> notificationList, Object handback) {
            writerThread.relationsChanged();
        }
    };
    // property key for MBean reader/writer class
    public static final String MBEAN_READER_CLASS_PROP = "DBResource.db.mbean.reader";
    public static final String MBEAN_READER_CLASS_DEF = "no.dravivio.il.db.XmlFileReader";
    public static final String MBEAN_WRITER_CLASS_PROP = "DBResource.db.mbean.writer";
    public static final String MBEAN_WRITER_CLASS_DEF = "no.dravivio.il.db.XmlFileWriter";
    // property key for Relation reader/writer class
    public static final String REL_READER_CLASS_PROP = "DBResource.db.relation.reader";
    public static final String REL_READER_CLASS_DEF = "no.dravivio.il.db.XmlFileRelReader";
    public static final String REL_WRITER_CLASS_PROP = "DBResource.db.relation.writer";
    public static final String REL_WRITER_CLASS_DEF = "no.dravivio.il.db.XmlFileRelWriter";
    /**
     * The various part of the implementation.
     */
    private IXmlMBeanReader reader;
    private IXmlMBeanWriter writer;
    private IXmlRelReader relReader;
    private IXmlRelWriter relWriter;

    /**
     * Create a XmlAdapter instance.
     */
    public XmlAdapter() {
        // The thread starts before open has supplied any writer, so writes are possible only after
        // open calls the two setters.
        writerThread = new WriterThread();
        writerThread.setDaemon(true);
        writerThread.start();
    }

    //---------------------------------------------------------------------------------------
    //--------- MBeanAdapter stuff ----------------------------------------------------------
    //---------------------------------------------------------------------------------------

    /**
     * Close the database. Stops listening for relation changes and stops the background writer.
     *
     * @see no.dravivio.il.db.MemoryDbAdapter#close()
     */
    public void close() throws AxxException {
        // Detaches the listener so that relation changes made after closing no longer schedule
        // writes, then wakes the writer for its last pass.
        super.close();
        ManagedResource mr = getManagedResource();
        RelationServiceDB relDB = mr.getRelationDB();
        relDB.removeNotificationListener(relListener);
        writerThread.shutdown();
    }

    /**
     * Open the db.
     *
     * @see no.dravivio.il.db.MemoryDbAdapter#open(Properties)
     */
    public void open(Properties properties) throws AxxException {
        super.open(properties);
        // Each configured class must have a public constructor taking (RID, Properties), which
        // createInstance requires.
        String xmlReaderClass = properties.getProperty(MBEAN_READER_CLASS_PROP, MBEAN_READER_CLASS_DEF);
        String xmlWriterClass = properties.getProperty(MBEAN_WRITER_CLASS_PROP, MBEAN_WRITER_CLASS_DEF);
        String xmlRelReaderClass = properties.getProperty(REL_READER_CLASS_PROP, REL_READER_CLASS_DEF);
        String xmlRelWriterClass = properties.getProperty(REL_WRITER_CLASS_PROP, REL_WRITER_CLASS_DEF);
        ManagedResource mr = getManagedResource();
        MBeanContainerDB mbeanDB = mr.getContainerDB();
        // instantiate the readers/writers
        RID rid = mr.getRID();
        // If any of the four classes cannot be built, the AxxException escapes open before
        // anything is read.
        reader = (IXmlMBeanReader) createInstance(xmlReaderClass, rid, properties);
        writer = (IXmlMBeanWriter) createInstance(xmlWriterClass, rid, properties);
        relReader = (IXmlRelReader) createInstance(xmlRelReaderClass, rid, properties);
        relWriter = (IXmlRelWriter) createInstance(xmlRelWriterClass, rid, properties);
        // point writer thread at the writers to be used; the MBean writer only once the stored
        // MBeans are read, so a failed read never writes over them
        writerThread.setXmlRelWriter(relWriter);


        // read MBeans from storage
        boolean debug = logger.isDebugEnabled();
        long watch = Long.MIN_VALUE;
        try {
            if (debug) {
                watch = System.currentTimeMillis();
            }
            // Any exception from here to the end of the table pass skips the rest of the MBean
            // loading. It is logged, and open carries on with relations.
            Map<MOID, Map<String, Object>> ldb = reader.read(); // local database read
            if (debug) {
                logger.debug("Read info on " + ldb.size() + " MBeans in " +
                        (System.currentTimeMillis() - watch) + " ms");
            }
            // The loaded map replaces the inherited db wholesale, so the writer thread later saves
            // exactly this map plus later changes.
            db = ldb; // all data in db
            writerThread.setXmlWriter(writer);
            // create the mbeans
            // we will deal with AxxMBTables later
            String tableClname = AxxMBTable.class.getName();

            // Tables are deferred so that every non-table MBean in the map is created before a
            // table's row provider is asked for its rows.
            Collection<TableDataHolder> tableDatas = new ArrayList<TableDataHolder>();
            Iterator<Map.Entry<MOID, Map<String, Object>>> entries = ldb.entrySet().iterator();
            while (entries.hasNext()) {
                Map.Entry<MOID, Map<String, Object>> entry = entries.next();
                MOID moid = entry.getKey();
                String clname = moid.getClassname();
                try {
                    // Only an entry whose MOID class name is exactly AxxMBTable takes the table
                    // path; every other class is created directly from its MOID.
                    if (!clname.equals(tableClname)) {
                        mbeanDB.create(moid);
                    } else {
                        // a table
                        Map<String, Object> atts = entry.getValue();
                        // A stored table entry keeps its owning MBean under "parent" and the
                        // owning attribute name under "parentAtt"; these locate the attribute info
                        // that gives access and row limits.
                        MOID parent = (MOID) atts.get("parent");
                        String attName = (String) atts.get("parentAtt");
                        MBeanAttributeInfo aInfo = getAttInfo(parent, attName);
                        // Without attribute info, the table is built with access 0 and maxRows -1.
                        int tableAccess = 0;
                        int maxRows = -1;
                        if (aInfo != null) {
                            tableAccess = aInfo.getTableAccess();
                            maxRows = aInfo.getTableMaximumRows();
                        } else {
                            log.warn("No att info for " + moid + "." + attName);
                        }
                        // create a RowProvider
                        AxxMBTable.RowProvider rowProvider = createRowProvider(parent, moid, attName, aInfo);
                        TableDataHolder tableData = new TableDataHolder(rowProvider, tableAccess, moid, maxRows);
                        tableDatas.add(tableData);
                    }
                } catch (InstanceAlreadyExistsException ignored) {
                    // the MBean already exists, skip it
                }

            }
            // populate a table with data
            Iterator<TableDataHolder> datas = tableDatas.iterator();
            while (datas.hasNext()) {
                TableDataHolder data = datas.next();
                AxxMBTable.RowProvider rowProvider = data.rowProvider;
                MOID moid = data.moid;
                // retrieve the moid's of the rows
                MOID[] rows = rowProvider.getRows(getManagedResource());
                AxxMBTable table = new AxxMBTable(rowProvider, data.tableAccess, rows, data.maxRows);
                table.setId(moid);
                mbeanDB.insertMBean(table);
            }
        } catch (Exception e) {
            logger.error("Failed reading persistent MBean info!", e);
        }
        // add relations read from storage
        // remove our notification listener from db
        RelationServiceDB relDB = mr.getRelationDB();
        // The listener is off while stored relations are added, so any notifications raised by
        // loading do not schedule a rewrite of what was just read. It is added back after loading,
        // whether or not the read succeeded.
        relDB.removeNotificationListener(relListener);
        try {
            if (debug) {
                watch = System.currentTimeMillis();
            }
            Collection<Relation> rels = relReader.read();
            if (debug) {
                logger.debug("Read " + rels.size() + " relations in " +
                        (System.currentTimeMillis() - watch) + " ms");
            }
            Iterator<Relation> iter = rels.iterator();
            while (iter.hasNext()) {
                Relation rel = iter.next();
                try {
                    // A relation rejected for its id is dropped, and the remaining ones are still
                    // added.
                    relDB.addRelation(rel);
                } catch (InvalidRelationIdException ignored) {
                    // relation is skipped
                }
            }
        } catch (Exception e) {
            logger.error("Failed reading persistent relation data!", e);
        }
        relDB.addNotificationListener(relListener);
    }

    /**
     * Helper method to instantiate a class by name.
     *
     * @param clsName name of class to instantiate
     * @return an instance of clsName
     * @throws AxxException if errors occur
     */
    private Object createInstance(String clsName, RID rid, Properties props)
            throws AxxException {
        Object rc = null;
        try {
            Class theClass = Class.forName(clsName);
            Constructor ctor = theClass.getConstructor(new Class[]{RID.class, Properties.class});
            rc = ctor.newInstance(new Object[]{rid, props});
            if (logger.isDebugEnabled()) {
                logger.debug("Instantiated class: " + clsName);
            }
            return rc;
        } catch (Exception e) {
            logger.error("Exception occurred", e);
            throw new AxxException("Unable to instantiate '" + clsName + "': " + e.getMessage());
        }
    }

    //---------------------------------------------------------------------------------------
    //--------- MemoryDbAdapter stuff -------------------------------------------------------
    //---------------------------------------------------------------------------------------

    public synchronized void create(MOID moid) {
        super.create(moid);
        writerThread.mbeansChanged();
    }

    public synchronized void delete(MOID moid) {
        super.delete(moid);
        writerThread.mbeansChanged();
    }

    public synchronized void setAttribute(MOID moid, String attribute, Object value, Map<String, Object> useIfNull) {
        super.setAttribute(moid, attribute, value, useIfNull);
        if (null != writerThread) {
            writerThread.mbeansChanged();
        }
    }

    public synchronized void setAttributes(MOID moid, AttributeList attrList) {
        super.setAttributes(moid, attrList);
        if (null != writerThread) {
            writerThread.mbeansChanged();
        }

    }

    public synchronized MOID addRow(MOID tableMoid, AttributeList attributes, String rowClassname)
            throws AttributeNotFoundException, InvalidAttributeValueException {
        MOID result = super.addRow(tableMoid, attributes, rowClassname);
        if (null != writerThread) {
            writerThread.mbeansChanged();
        }
        return result;
    }

    public synchronized void deleteRow(MOID rowMoid, String rowClassname) throws InstanceNotFoundException {
        super.deleteRow(rowMoid, rowClassname);
        if (null != writerThread) {
            writerThread.mbeansChanged();
        }
    }


    /**
     * A background thread that writes to persistent storage.
     * Going to store the information to storage when it changes, but not too often.
     */
    private class WriterThread
            extends Thread {
        /**
         * Milliseconds slept after each wake-up before the next write pass.
         */
        private long delay = 500;
        private boolean isMBeanDirty = false; // changes to MBeans?
        private boolean isRelDirty = false; // changes to Relations?
        private boolean running = false;
        /**
         * Guarded by notifyMonitor. It is cleared at the top of each pass, before writing, so a
         * signal that arrives during a write or during the sleep makes the wait loop fall through
         * for another pass.
         */
        private boolean changeSignalled = false;
        private Object notifyMonitor = new Object();
        private IXmlMBeanWriter xmlMBeanWriter = null;
        private IXmlRelWriter xmlRelWriter = null;

        public WriterThread() {
            super("DBAdapterWriter");
        }

        public void setXmlRelWriter(IXmlRelWriter relWriter) {
            xmlRelWriter = relWriter;
        }

        public void setXmlWriter(IXmlMBeanWriter writer) {
            xmlMBeanWriter = writer;
        }

        public void mbeansChanged() {
            isMBeanDirty = true;
            synchronized (notifyMonitor) {
                changeSignalled = true;
                notifyMonitor.notify();
            }
        }

        public synchronized void relationsChanged() {
            isRelDirty = true;
            synchronized (notifyMonitor) {
                changeSignalled = true;
                notifyMonitor.notify();
            }
        }

        public void run() {
            running = true;
            while (true) {
                // Reads the running flag before writing. The pass that sees it false writes the
                // pending changes and then ends the loop.
                boolean last = !running;
                synchronized (notifyMonitor) {
                    changeSignalled = false;
                }
                // must be synchronized on the db (this)
                synchronized (XmlAdapter.this) {
                    // first we check mbeans
                    if (isMBeanDirty) {
                        try {
                            writeMBeans();
                        } catch (Exception ex) {
                            logger.error("Exception occurred: unable to write MBean data to storage.", ex);
                        }
                        // The MBean flag is cleared after the attempt whether or not it succeeded,
                        // so after a failure the next write happens only once another change is
                        // signalled.
                        isMBeanDirty = false;
                    }
                    // then we check relations
                    if (isRelDirty) {
                        // The relation flag is cleared before writing because relationsChanged
                        // does not take the adapter lock and may set it again during the write. It
                        // is set back on failure so the next pass retries.
                        isRelDirty = false;
                        try {
                            writeRelations();
                        } catch (Exception ex) {
                            isRelDirty = true;
                            logger.error("Exception occurred: unable to write relations to storage.", ex);
                        }
                    }
                }
                if (last) {
                    break;
                }
                synchronized (notifyMonitor) {
                    try {
                        // wait for notification
                        while (running && !changeSignalled) {
                            notifyMonitor.wait();
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                try {
                    // This sleep also happens after shutdown, so the final pass comes up to delay
                    // ms after close.
                    sleep(delay);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

        }

        /**
         * Wakes a waiting thread so that it can leave the loop. It still sleeps once and writes
         * pending changes before leaving, and the thread is a daemon, so it never keeps the JVM alive.
         */
        public void shutdown() {
            running = false;
            synchronized (notifyMonitor) {
                notifyMonitor.notifyAll();
            }
        }

        private void writeMBeans()
                throws Exception {
            boolean debug = logger.isDebugEnabled();
            long watch = Long.MIN_VALUE;
            if (debug) {
                watch = System.currentTimeMillis();
            }
            // Saves the whole db map, not only the entries that changed.
            xmlMBeanWriter.write(db);
            if (debug) {
                logger.debug("Wrote info on " + db.size() + " MBean in " +
                        (System.currentTimeMillis() - watch) + " ms");
            }
        }

        private void writeRelations()
                throws Exception {
            boolean debug = logger.isDebugEnabled();
            long watch = Long.MIN_VALUE;
            if (debug) {
                watch = System.currentTimeMillis();
            }
            ManagedResource mr = XmlAdapter.this.getManagedResource();
            RelationServiceDB relDB = mr.getRelationDB();
            // The map returned for three null arguments is what gets written, so the relation
            // store is rewritten in full on each save.
            Map<String, Relation> relMap = relDB.findReferencingRelations(null, null, null);
            xmlRelWriter.write(relMap.values());
            if (debug) {
                logger.debug("Wrote " + relMap.size() + " relations in " +
                        (System.currentTimeMillis() - watch) + " ms");
            }
        }
    }

    /**
     * Temporary holder of data related to AxxMBTable.
     */
    private static class TableDataHolder {
        AxxMBTable.RowProvider rowProvider;
        int tableAccess;
        MOID moid;
        int maxRows;

        TableDataHolder(AxxMBTable.RowProvider rowProvider, int tableAccess, MOID moid, int max) {
            this.rowProvider = rowProvider;
            this.tableAccess = tableAccess;
            this.moid = moid;
            maxRows = max;
        }
    }
}
