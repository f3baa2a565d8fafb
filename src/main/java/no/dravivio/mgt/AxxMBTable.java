/*
 * Keeps a table managed object whose rows are child MBeans named by MOIDs, with rowArray as the
 * table's cached row list. A RowProvider gives the row class name and an iterator over the rows of
 * the managed resource. Reads reconcile rowArray with what that iterator yields, deleting child
 * MBeans of vanished rows and creating them for new ones through TableUtil. Adding or deleting
 * rows asks the resource first, then creates or deletes the child MBean, updates rowArray and
 * sends a TableAlteredNotification. Defaults and create rules for new rows come from the row class
 * MBeanInfo, fetched lazily from the ManagementServer found by ServiceLocator.
 */
package no.dravivio.mgt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.TreeSet;

import no.dravivio.common.AbstractAxxIterator;
import no.dravivio.common.AxxIterator;
import no.dravivio.common.AxxIteratorWrapper;
import no.dravivio.common.Logger;
import no.dravivio.common.ThrowableAxxIterator;
import no.dravivio.common.as.ServiceLocator;
import no.dravivio.common.msg.AxxRuntimeException;
import no.dravivio.common.msg.SystemException;
import no.dravivio.common.val.AxxIntConstraint;
import no.dravivio.mgt.impl.CachedResource;
import no.dravivio.mgt.impl.EnsureContainerIdClosure;
import no.dravivio.mgt.impl.MBeanContextImpl;
import no.dravivio.mgt.notification.NotificationHandler;
import no.dravivio.mgt.notification.SequenceNumberGenerator;
import no.dravivio.mgt.notification.TableAlteredNotification;

import org.apache.commons.collections.Closure;

/**
 * A MBean that implements some default  table behaviour like adding and deleting rows.
 */
 /*
 Implements addRow and deleteRow
 */
public class AxxMBTable extends DefaultMo implements AxxMBTableMBean {

    private static Logger cat = Logger.getLogger(AxxMBTable.class);

    /**
     * Cached row MOIDs. Every method that changes the rows assigns a new array instead of writing
     * into this one, which is what lets clear walk a snapshot of it.
     */
    private MOID[] rowArray = new MOID[0];
    /**
     * Left null by the no-argument constructor; getRowClassname, getRowsConstraint and
     * resolveDefaultValues check for null, while the row operations call it directly.
     */
    private RowProvider rowProvider;
    /**
     * MBeanInfo for the rowClass. Obtained at run-time.
     */
    transient private MBeanInfo rowBeanInfo = null;
    /**
     * Access flag for table operations, set by the constructor and only reported by getAccess.
     */
    private int operationAccess = 0;

    /**
     * -1 when the constructor is given no limit; this class only returns it from getMaximumRows.
     */
    private int maximumRows = -1;
    /**
     * Attribute name to default value for new rows; built on the first getDefaultValues call and
     * left null while there is no row class name.
     */
    private Map<String,Object> defaultValues = null;

    /**
     * Leaves rowProvider null and rowArray empty.
     */
    public AxxMBTable() {}
    /**
     * Constuct new  AxxMBTable with given RowProvider instance.
     * @param rowProvider
     */
    public AxxMBTable(final AxxMBTable.RowProvider rowProvider, int tableOpAccess) {
        // Delegates with no initial rows and a maximum of -1.
        this(rowProvider,tableOpAccess,null,-1);
    }

    public AxxMBTable(final AxxMBTable.RowProvider rowProvider, int tableOpAccess,MOID[] initialRows) {
        this(rowProvider,tableOpAccess,initialRows,-1);
    }

    /**
     * Constuct new  AxxMBTable with given RowProvider instance.
     * @param rowProvider
     */
    public AxxMBTable(final AxxMBTable.RowProvider rowProvider, int tableOpAccess,MOID[] initialRows,int maxrows) {
        this.rowProvider=rowProvider;
        this.operationAccess=tableOpAccess;
        this.maximumRows=maxrows;
        // The given array itself is kept, not a copy; a null array leaves the empty default.
        if ( initialRows!=null)
            this.rowArray = initialRows;
    }

    /**
     *
     * Resolve default values for row beans. Beans in AxxMBTable implement constants patterns,
     * variables, and a bean context based on the table object. This applies also to default values
     * @throws Exception
     *
     */
    private void resolveDefaultValues() throws Exception
    {

        // Returning before the map is created keeps defaultValues null, so getDefaultValues tries
        // again on every call.
        if (rowProvider==null ||rowProvider.getRowClassname()==null)
        {
            return;
        }
        // The map is assigned before the MBeanInfo lookup, so if a later step throws,
        // getDefaultValues keeps this partly filled map and does not resolve again.
        defaultValues = new HashMap<String,Object>();

        MBeanInfo info = getRowBeanInfo();
        if ( info !=null){
            MBeanAttributeInfo[] attInfo = info.getAttributes();
            for ( int i=0;i<attInfo.length;i++){
                // A default value pattern is resolved against this table's moid, and a non-null
                // result is stored as that attribute's default value before the check below.
                if (attInfo[i].getDefaultValuePattern() !=null)
                {
                    String value =
                            DefaultPatternResolver.resolvePattern(
                                attInfo[i].getDefaultValuePattern(),
                            moid);
                    if (value!=null)
                        attInfo[i].setDefaultValue(value);
                }
                // Static defaults and resolved patterns both end up in the map; an attribute with
                // neither gets no entry.
                if (attInfo[i].getDefaultValue()!=null)
                {
                    defaultValues.put(attInfo[i].getName(),attInfo[i].getDefaultValue());
                }
            }
        }


    }

    public int getAccess() {
        return operationAccess;
    }


    public int getMaximumRows() {return maximumRows;}

    /**
     * All rows in a Table will normally have the same attributes
     * with the same names. Field is the name of a particular
     * Attribute in the row.
     * [Get in Table columns]
     * @return rows
     */
    public MOID[] getRows() {
        // Null fields make the iterator read every readable attribute of the row class; only the
        // MOIDs of the results are kept here.
        AxxIterator rowIterator = getRowIterator(null);
        List<MOID> list = new java.util.ArrayList<MOID>();
        while (rowIterator.hasNext()){
            // Rows are pulled ten at a time, and each element is cast to MoAttributeList, so the
            // provider's iterator must yield those.
            Object[] array= rowIterator.next_n(10);
            for ( int i=0;i<array.length;i++){
                MoAttributeList atts = (MoAttributeList) array[i];
                list.add( atts.getMOID());
            }

        }
        MOID[] allRows =list.toArray( new MOID[list.size()] );
        if (allRows != null)
        {

            // With a cached list, rows TableUtil.getObsoleteEntries picks are deleted and rows
            // getNewEntries picks are created before the cache is replaced, so the child MBeans
            // follow the provider's current rows.
            if (rowArray != null){
                MOID[] obsoleteRows = TableUtil.getObsoleteEntries(rowArray,allRows);
                TableUtil.delete(context,obsoleteRows);
                MOID[] newRows = TableUtil.getNewEntries(rowArray,allRows);
                TableUtil.create(context, newRows);
            }
            else{
                TableUtil.create(context,allRows);
            }
            rowArray = allRows;
        }
        else{
            cat.warn("RowProvider returned null as row array, cannot update table content");
        }

        return rowArray;

    }

    /**
     * All rows in a Table will normally have the same attributes
     * with the same names. The field[] list assumes that all rows have the
     * same attributes. An iterator over all rows' attributes is returned. <br>
     * [Get in Table columns]
     * @param fields
     * @return iterator with column values
     */
    public AxxIterator getRowIterator(String[] fields) {
        // Same as the two-argument form with throwException false.
        return getRowIterator(fields,false) ;
    }

    public AxxIterator getRowIterator(String[] fields,final boolean throwException) {

        // With null fields the names of all readable row attributes are used; without MBeanInfo
        // the list is empty, and without an attribute array fields stays null when passed to the
        // provider.
        if(fields == null) {
            java.util.ArrayList<String> holder = new java.util.ArrayList<String>();
            MBeanInfo info = getRowBeanInfo();
            if(info == null) {
                cat.error("getRowIterator : No MBeanInfo for rowclass! "+"["+moid+"]");
                fields = new String[0];
            }
            else {
                MBeanAttributeInfo[] attInfo = info.getAttributes();
                if(attInfo == null) {
                    cat.error("getRowIterator : No attributes for rowclass! "+"["+moid+"]");
                }
                else {
                    for(int i =0;i<attInfo.length;i++) {
                        if(attInfo[i].isReadable())
                            holder.add(attInfo[i].getName());
                    }
                    fields = new String[holder.size()];
                    fields = holder.toArray(fields);
                }
            }
        }

        // The provider reads rows from this table's resource; TableRowIterator records each MOID
        // it hands out so its close can reconcile rowArray.
        AxxIterator iter = rowProvider.getRowIterator(resource,fields);

        TableRowIterator tableIter = new TableRowIterator(iter);

        // The outer wrapper is given a GetAttributesClosure built for the same fields, which reads
        // attributes through each row's own MBean.
        return (AxxIterator) new AxxIteratorWrapper(tableIter,
            new GetAttributesClosure(fields, throwException));
    }

    /**
     * Fetch the attributes for all rows in a table.
     * @param fields
     * @return iterator over the attribute lists of the rows
     */
    public AxxIterator getAttributes(String[] fields) {
        // Unlike getRowIterator, this reads attributes through the management server, one call per
        // row, over the rows getRows returns on the iterator's first use.
        ManagementServer server = context.getManagementServer();

        MBeanTableIterator tblIt = new MBeanTableIterator(this,server,fields);

        return (AxxIterator)tblIt;
    }

    /**
     * Static, so it works only through the table interface and server it is given; the row list is
     * fixed by the first getRows call and currentCount is the index of the next row to fetch.
     */
    public static class MBeanTableIterator extends AbstractAxxIterator {
        private MOID[] rows = null;
        private String[] fields=null;
        private int currentCount= 0;
        private boolean closed=false;
        private AxxMBTableMBean table = null;
        private ManagementServer server = null;


        public MBeanTableIterator(final AxxMBTableMBean table,final ManagementServer server, final String[] fields) {


            this.table = table;
            this.server = server;
            this.fields = fields;

        }

        /**
         * Rows are read lazily from table.getRows on first use. currentCount advances for every
         * row except one whose getAttributes throws SystemException. Other exceptions are logged
         * and the row is skipped, so later rows in the same call can still be returned.
         */
        public Object[] next_n(final int n) {

            if(closed) {
                throw new java.lang.IllegalStateException("Iterator is closed");
            }

            if(rows == null) {
                rows = table.getRows();
            }

            java.util.List<AttributeList> retList = new java.util.ArrayList<AttributeList>(n);

            int count=0;

            // Stops after n rows or at the end. A row whose attributes come back null is counted
            // but adds nothing, so with n = 10 and two null rows among the first ten of 25, eight
            // lists are returned, currentCount is 10 and hasNext stays true.
            for(int i=currentCount;i<rows.length && count<n;i++) {
                MOID row = rows[i];

                try {
                    AttributeList list = server.getAttributes(row,fields);
                    if(list != null) {
                        retList.add(list);
                    }
                } catch (SystemException se)
                {
                    // SystemException is rethrown and ends the batch. Any other exception for a
                    // row is logged and the row is skipped.
                    throw se;
                }
                catch(Exception e) {
                    cat.error("MBeanTableIterator : getAttributes failed for " + row, e);
                }

                count++;
                currentCount++;
            }

            return retList.toArray();
        }

        public boolean hasNext() {
            if(closed) {
                throw new java.lang.IllegalStateException("Iterator is closed");
            }
            // Runs the same lazy getRows as next_n, so calling hasNext or size first also fixes
            // the row list.
            if(rows == null) {
                rows = table.getRows();
            }

            return currentCount < rows.length;
        }

        public int size() {
            if(closed) {
                throw new java.lang.IllegalStateException("Iterator is closed");
            }
            if(rows == null) {
                rows = table.getRows();
            }

            return rows.length;
        }

        /**
         * After close every other method throws IllegalStateException, because closed is checked
         * before rows.
         */
        public void close() {
            closed = true;
            rows = null;
            table = null;
            server = null;
            fields = null;
        }
    }

    /**
     * All rows in a Table will normally have the same attributes
     * with the same names. Following procedure lets you order
     * the rendering of rows and columns for user interfaces.
     * [Set in Table columns]
     * @param newRows
     */
    public void setRows(MOID[] newRows) {
        // Replaces the cached rows as given, with no TableUtil create or delete and no
        // notifications.
        rowArray = newRows;

    }

    public AxxIterator editRows(final MoAttributeList[] setParams) {

        // The whole list goes to the resource; rowArray and the child MBeans are not changed here.
        return context.getResource().editRows(setParams);
    }
    private void sendTableAlteredNotification(final MOID table,final MOID row,final int event) {
        NotificationHandler nh = context.getNotificationHandler();
        // Each notification takes the next sequence number from the shared generator and is passed
        // to the table's handler with null as the second argument.
        long seq = SequenceNumberGenerator.getInstance().getSequnceNumber();
        TableAlteredNotification notification = new TableAlteredNotification (table,row,event,seq);
        nh.handleNotification(notification,null);
    }

    /**
     * Appends m without a duplicate check and sends event 0; building a new array keeps rowArray
     * replaced rather than written into.
     */
    private void addRow(MOID m) {
        Collection<MOID> c = new ArrayList<MOID>(rowArray.length);
        c.addAll(Arrays.asList(rowArray));
        c.add(m);
        rowArray = c.toArray(new MOID[c.size()]);
        sendTableAlteredNotification(getId(),m,0);
    }


    /**
     * Create new instance of addRowClass, add to managed resource container and add to table
     * [Add Row Dialog, Set in Table columns]
     * @param alist
     * @return reference to new row.
     */

    public MOID addRow(AttributeList alist) throws MBeanException,
        OperationException
    {

        // The caller's alist is changed in place. For example, with default A (createable) and
        // alist [B] where B is writable but not createable, alist goes to the resource as [A] and
        // B is set on the new row afterwards.
        java.util.Map<String,Object> def = getDefaultValues();
        if ( def !=null){

            java.util.Iterator<String> defaultIterator = def.keySet().iterator();
            while (defaultIterator.hasNext()) {
                String aName = defaultIterator.next();
                if (alist.getAttribute(aName)==null){
                        alist.add(new Attribute(aName,def.get(aName)));
                }
            }

        }

        String rowClassname = rowProvider.getRowClassname();

        ListIterator<Attribute> iter =alist.listIterator();
        MBeanInfo info = getRowBeanInfo();

        // Attributes the row MBeanInfo marks as not createable are removed, and those of them that
        // are writable and given are set on the new row. Attributes unknown to the MBeanInfo are
        // kept. If getRowBeanInfo returns null, info.getAttribute throws NullPointerException.
        AttributeList later = new AttributeList();
        while (iter.hasNext()) {
            Attribute att = iter.next();
            MBeanAttributeInfo attInfo = info.getAttribute(att.getName());
            if ( attInfo !=null && !attInfo.isCreateable()){
                if (cat.isDebugEnabled())
                    cat.debug("Will not include "+att.getName()+" when creating row");
                iter.remove();
                if (attInfo.isWritable() && att.getValue() != null)
                    later.add(att);
            }
        }

        // The resource creates the row first; a null result skips every local step and is returned
        // as is.
        MOID newRow = resource.addRow(getId(),alist,rowClassname);

        if(newRow != null) {
            // The child MBean is created before the deferred attributes are set through the
            // management server; addRow then appends to rowArray and notifies.
            TableUtil.create(context,newRow);
            if (!later.isEmpty())
                context.getManagementServer().setAttributes(newRow, later);
            addRow(newRow);
        }
        return newRow;

    }

    /** Return an iterator over the results of adding a row for each attribute list.
     * Failures are returned as elements of the iterator. The MBeans may be created
     * even if the iterator returns AxxRuntimeExceptions.
     * @param attLists
     * @return
     */
    public AxxIterator  addRows(AttributeList[] attLists) {
        // The names read back for every new row come from the first list as the caller gave it,
        // before prepareAddRow adds defaults or removes attributes.
        String[] getAttList= null;
        java.util.ArrayList<AttributeList> processed = new java.util.ArrayList<AttributeList>();
        java.util.ArrayList<AttributeList> laters = new java.util.ArrayList<AttributeList>();
        for ( int i=0;i<attLists.length;i++)
        {
            if (getAttList == null)
                getAttList = attLists[i].getNames();
            // laters.get(i) holds the deferred attributes of list i, so it lines up with the i-th
            // result of resource.addRows.
            laters.add(new AttributeList());
            AttributeList nextList = prepareAddRow(attLists[i], laters.get(i));
            processed.add(nextList);
        }
        Batch allBatch = new Batch ();
        java.util.ArrayList<Object> holder = new java.util.ArrayList<Object>();
        java.util.List<Object> fails = new java.util.ArrayList<Object>();
        String rowClassname = rowProvider.getRowClassname();
        // All prepared lists go to the resource in one call; its result iterator is read in
        // batches of getBatchSize.
        AxxIterator iter = resource.addRows(getId(),processed,rowClassname);
        AxxRuntimeException raisedException = null;
        // The results come in the order of the lists, one each.
        int row = 0;

        try {
            while (iter.hasNext()){
                Object[] next_n = iter.next_n(getBatchSize());
                for ( int i=0;i<next_n.length;i++, row++){
                    Object next = next_n[i];
                    // For a created row: make its MBean, set its deferred attributes and queue a
                    // read of getAttList in allBatch; an MBeanException from these steps becomes a
                    // failure element and the loop goes on.
                    if (next instanceof MOID){
                        try {
                            MOID nextMoid = (MOID) next;
                            TableUtil.create(context,nextMoid);
                            if (row < laters.size() && !laters.get(row).isEmpty())
                                context.getManagementServer().setAttributes(nextMoid, laters.get(row));
                            allBatch.getAttributes(nextMoid,getAttList);
                        }
                        catch (MBeanException mbex){

                            cat.error("addRows",mbex);
                            fails.add(mbex);
                        }
                    }
                    else if (next instanceof AxxRuntimeException)
                    {
                        // Only the first AxxRuntimeException element is kept apart; later ones
                        // join the other failures. One thrown by the iterator itself ends the loop
                        // and replaces the kept one.
                        if (raisedException==null)
                            raisedException = (AxxRuntimeException) next;
                        else
                            fails.add(next);
                    }
                    else {
                        fails.add(next);
                    }
                }
            }
        }
        catch (AxxRuntimeException are){
           raisedException=are;
        }
        try {
            // Rows enter rowArray and are notified only here, after the batched read; if
            // executeBatch or a later step throws, the exception becomes an element and rows not
            // yet reached stay out of rowArray although their MBeans were created.
            context.getManagementServer().executeBatch(allBatch);
            Iterator<BatchOp> batch_iter = allBatch.getBatchList().iterator();
            while (batch_iter.hasNext()) {
                BatchGet next_get = (BatchGet) batch_iter.next();
                MOID ngm= next_get.getMoid();
                AttributeList nga = (AttributeList) next_get.getResult();
                MoAttributeList nextMoAttList = new MoAttributeList(ngm,nga);
                holder.add(nextMoAttList);
                addRow(ngm);}
        }
        catch ( Exception ex){
            cat.error("AddRows, batch failed!",ex);
            holder.add(ex);
        }


        // Result order: one MoAttributeList per row read back, then any batch exception, then the
        // kept AxxRuntimeException, then the other failures.
        if (raisedException !=null)
            holder.add(raisedException);
        if (fails.size() > 0)
            holder.addAll(fails);
        return (AxxIterator) new ThrowableAxxIterator(holder.iterator());
    }

    /**
     * Same default filling and createable filtering as addRow, used here by addRows for each list;
     * the writable attributes given that are not createable go to later, to be set on the new row.
     */
    private AttributeList prepareAddRow(AttributeList alist, AttributeList later){
        java.util.Map<String,Object> def = getDefaultValues();
        if ( def !=null){

            java.util.Iterator<String> defaultIterator = def.keySet().iterator();
            while (defaultIterator.hasNext()) {
                String aName = defaultIterator.next();
                if (alist.getAttribute(aName)==null)
                    alist.add(new Attribute(aName,def.get(aName)));
            }
        }
        ListIterator<Attribute> iter =alist.listIterator();
        MBeanInfo info = getRowBeanInfo();
        while (iter.hasNext()) {
            Attribute att = iter.next();
            MBeanAttributeInfo attInfo = info.getAttribute(att.getName());
            if ( attInfo !=null && !attInfo.isCreateable()){
                if (cat.isDebugEnabled())
                    cat.debug("Will not include "+att.getName()+" when creating row");
                iter.remove();
                if (attInfo.isWritable() && att.getValue() != null)
                    later.add(att);
            }
        }
        // Returns the same list object it was given, now changed.
        return alist;
    }

    /**
     * Delete MOID from table and from managed resource container.
     * [Set in Table columns]
     * @param childMoid
     */
    public void deleteRow(MOID childMoid)    throws MBeanException,
    OperationException
    {

        // The resource is asked first, so an exception there leaves rowArray, the child MBean and
        // listeners untouched.
        String rowClassname = rowProvider.getRowClassname();
        resource.deleteRow(childMoid,rowClassname);

        Collection<MOID> c = new ArrayList<MOID>(Arrays.asList(rowArray));
        // Collection.remove drops only the first equal MOID; a row missing from rowArray is still
        // deleted as an MBean and notified.
        c.remove(childMoid);
        rowArray = c.toArray(new MOID[c.size()]);
        TableUtil.delete(context,childMoid);
        sendTableAlteredNotification(getId(),childMoid,1);

    }

    public AxxIterator deleteRows(final MOIDList toDelete) {

        java.util.ArrayList<Object> holder = new java.util.ArrayList<Object>();
        String rowClassname = rowProvider.getRowClassname();
        AxxIterator iter = resource.deleteRows(toDelete,rowClassname);
        Collection<MOID> c = new ArrayList<MOID>(Arrays.asList(rowArray));

        // Every result element goes into the returned iterator; only MOID elements count as
        // deleted rows and are removed from the copy, deleted as MBeans and notified with event 1.
        while (iter.hasNext()){
            Object[] next_n = iter.next_n(getBatchSize());
            for ( int i=0;i<next_n.length;i++){
                Object next = next_n[i];
                holder.add(next);
                if (next instanceof MOID)
                {
                    MOID childMoid = (MOID) next;
                    c.remove(childMoid);
                    TableUtil.delete(context,childMoid);
                    sendTableAlteredNotification(getId(),childMoid,1);
                }
            }
        }
        // rowArray is replaced once, after all results are read.
        rowArray = c.toArray(new MOID[c.size()]);
        return (AxxIterator)new ThrowableAxxIterator(holder.iterator());

    }

    public int getBatchSize(){
        // The resource decides the batch size addRows and deleteRows use when reading result
        // iterators.
        return resource.getMultipleOperationsSize();
    }

    /**
     * Calls deleteRow on all rows in rowArray
     */
    public void clear()    throws MBeanException, OperationException
    {

        // deleteRow replaces rowArray each time, so the loop walks this snapshot; an exception
        // stops it and leaves the remaining rows in place.
        MOID[] rows = rowArray;

        for( int i = 0; i < rows.length; i++) {
            deleteRow(rows[i]);
        }
    }


    public void onCreate() {
        super.onCreate();
    }

    public void onDelete() {
        super.onDelete();

        // Removes the child MBeans of all cached rows; the resource is not asked to delete them.
        MOID[] moids = rowArray;
        TableUtil.delete(context,moids);

    }

    /**
     * Get MBeanInfo for the MBean of the rowClass. MBeanInfo describes
     * the attributes of the rowClass.
     * @return bean information for the rowClass.
     */
    private  final MBeanInfo getRowBeanInfo() {
        // Cached only once a lookup succeeds, so a failed lookup is tried again on the next call;
        // being transient, it is also fetched again after deserialization.
        if(rowBeanInfo == null) {
            ServiceLocator sl = ServiceLocator.getInstance();
            ManagementServer ms = (ManagementServer)sl.lookup("ManagementServer",true);
            String clName = rowProvider.getRowClassname();
            try {

                // Looked up under a MOID made of the row class name, a null second part and this
                // table's resource id; any exception is dropped and shows only as the warning
                // below.
                rowBeanInfo = ms.getMBeanInfo(new MOID(clName,null,getId().getResourceId()));
            }catch(Exception e) {
            }
            if(rowBeanInfo == null) {
                cat.warn("Could not find bean info for " + clName);
            }
        }
        return rowBeanInfo;
    }

    public String getRowClassname()
    {   String rowClassname=null;
        if ( rowProvider !=null)

            rowClassname = rowProvider.getRowClassname();
        return rowClassname;
    }

    public AxxIntConstraint getRowsConstraint()
    {   AxxIntConstraint rowConstraints=null;
        if ( rowProvider !=null)

            rowConstraints = rowProvider.getRowsConstraint();
        return rowConstraints;
    }

    public Map<String,Object> getDefaultValues()
    {
        // Resolution runs while the map is null; its exceptions are logged and the current map,
        // possibly null or partly filled, is returned.
        if (defaultValues==null){
            try {
                resolveDefaultValues();
            }catch(Exception e){
             cat.error("resolveDefaultValues",e);
        }}
         return defaultValues;
    }



    /**
     * getRowIterator must yield MoAttributeList elements, since getRows, TableRowIterator and
     * GetAttributesClosure cast to that type.
     */
    public  interface RowProvider {
        MOID[] getRows(ManagedResource resource);
        AxxIterator getRowIterator(ManagedResource resource,String[] fields);
        String      getRowClassname();
        AxxIntConstraint getRowsConstraint();
        AxxIterator getAttributes(ManagedResource resource,String[] fields);
    }

    /**
     * Inner, not static, so close reads and replaces the enclosing table's rowArray; other calls
     * pass straight to the wrapped iterator while every MOID handed out is recorded.
     */
    public class
    TableRowIterator extends AbstractAxxIterator {
        private AxxIterator wrapped;
        private ArrayList<MOID> allMoids = new ArrayList<MOID> ();
        public TableRowIterator(AxxIterator iter) {wrapped=iter;}

        public Object[]	next_n(int n) {
            Object[] next_n = wrapped.next_n(n);

            for (int i=0;i<next_n.length;i++){
                MoAttributeList list = (MoAttributeList) next_n[i];
                allMoids.add(list.getMOID());
            }
            return next_n;
        }

        public boolean		hasNext() {
            return wrapped.hasNext();
        }

        public int			size() {

            return wrapped.size();
        }
        public int getPreferredBatchSize(){
            return wrapped.getPreferredBatchSize();
        }

        public void    close()
        {
            // Whether all rows were read is checked before the wrapped iterator is closed. Only a
            // fully read iteration knows the whole row set, so only then are rows
            // TableUtil.getObsoleteEntries picks deleted and rowArray set to the rows seen, in
            // their order.
            boolean cleanUp = !hasNext();
            wrapped.close();


            MOID[] allRows = new MOID[allMoids.size()];
            allRows = allMoids.toArray(allRows);
            if (cleanUp)
            {
                if (allRows != null)
                {
                    if (rowArray != null){
                        MOID[] obsoleteRows = TableUtil.getObsoleteEntries(rowArray,allRows);
                        for (int i=0;i<obsoleteRows.length;i++){
                            if (cat.isDebugEnabled())
                                cat.debug("Obsolete row. Deleting : "+obsoleteRows[i]);
                        }
                        TableUtil.delete(context,obsoleteRows);
                    }
                    rowArray = allRows;
                }
                else{
                    cat.warn("TableRowIterator returned null as row array, cannot update table content");
                }
            }
            else {
                // A partial read can only add: new rows are merged with rowArray in a TreeSet, so
                // the result follows MOID's natural order without duplicates, e.g. three cached
                // rows and one new one give four. No TableUtil.create happens here;
                // GetAttributesClosure creates a missing MBean when it meets the row.
                MOID[] newRows = TableUtil.getNewEntries(rowArray,allRows);
                if ( newRows !=null && newRows.length > 0)
                {   TreeSet<MOID> sorted = new TreeSet<MOID>();
                    for ( int i=0;i<rowArray.length;i++)
                        sorted.add(rowArray[i]);
                    for (int i=0;i<newRows.length;i++)
                        sorted.add(newRows[i]);

                    rowArray = sorted.toArray(new MOID[sorted.size()]);
                }
            }
        }

    }

    /**
     * Works on each MoAttributeList in place: finds or creates the row's MBean, has it read the
     * requested attributes through a caching resource, and replaces the list's contents with the
     * result.
     */
    public class GetAttributesClosure implements Closure{

        private MBeanContext newCtx;
        private CachedResource cached;
        private String[] filter;

        /**
         * The cached resource and context are built once per closure, so all rows of one iteration
         * share one cache.
         */
        public GetAttributesClosure(String[] filter,boolean throwException){
            this.filter=filter;
            cached = new CachedResource(resource);
            // The context keeps the table's notification handler, management server and relation
            // service but serves resource calls from the cache.
            newCtx =  new MBeanContextImpl(
                cached,
                context.getNotificationHandler(),
                context.getManagementServer(),
                context.getRelationService());
        }

        public void execute(final Object element)
        {
            Mo instance = null;

            MoAttributeList attList = (MoAttributeList) element;
            MOID m = attList.getMOID();

            try {
                instance = context.getResource().getContainerDB().getMBean(m);

            }catch(InstanceNotFoundException infe) {
                //not created yet, create it
                TableUtil.create(context,m);

                // After creating the missing MBean the lookup is repeated; if it fails again the
                // error is logged and the element is left as it came.
                try {
                    instance = context.getResource().getContainerDB().getMBean(m);
                }catch(InstanceAlreadyExistsException iaee) {
                    cat.error("Unable to create " + m,iaee);
                }
                catch(Throwable t) {
                    cat.error("GetAttributesClosure : execute caught "+t.getClass().getName(),t);
                }
            }

            if(instance != null) {

                if(attList.getAttributeList() != null){
                    //keep the already fetched attributes in cache for the bean
                    cached.putInCache(m,attList.getAttributeList());
                }
                // The bean's context and resource are swapped for the cached ones while it reads,
                // so its reads go through the cache filled above; setContext afterwards puts the
                // table's context back.
                if(instance instanceof DefaultDynamicMBean) {

                    DefaultDynamicMBean bean = (DefaultDynamicMBean)instance;
                    bean.context = newCtx;

                    bean.resource = cached;

                    AttributeList newAtts = null;

                    newAtts = bean.getAttributes(filter);

                    // The element itself is cleared and refilled rather than replaced by a new
                    // list.
                    attList.clear();
                    attList.addAll(newAtts);
                    bean.setContext(context); //switch over to proper context
                    EnsureContainerIdClosure.ensureContainerIds(context.getResource(),attList);
                }
                else {
                    // Any other Mo type leaves the element with the attributes it already had.
                    cat.warn(instance.getId()+" was not DefaultDynamicMBean");
                }
            }
        }
    }

}
