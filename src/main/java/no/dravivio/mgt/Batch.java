package no.dravivio.mgt;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import no.dravivio.common.AxxIterator;
import no.dravivio.mgt.query.QueryPath;

/**
 * Container that contains one or more batch operations. A batch operation is an
 * invoke, create, delete, get or a set-operation.
 * <p>
 *
 * As a client you use a batch by adding batch operations to it which will
 * return "null".  Later the batch is passed on for execution.
 *
 * Sample: <pre>
 *
 *     Batch batch = new Batch();
 *     batch.setAttribute(moid, new Attribute("status", Boolean.TRUE));
 *     batch.delete(moid);
 *
 *     server.executeBatch(batch);
 *
 * </pre>
 *
 */
public class Batch implements ManagementOperations, Serializable {

    /**
     * Operation modes passed to the constructor. A batch made with the no-arg constructor uses
     * OPMODE_FAIL_FAST. The batch only stores the mode and reports it through getOperationMode.
     */
    public static final int OPMODE_FAIL_FAST = 1;
    public static final int OPMODE_BEST_EFFORT = 2;

    private static final long serialVersionUID = -7482651106411964754L;

    /**
     * Operations are kept in the order they were added, which is the order iterator, toString and
     * the save point slices see.
     */
    private ArrayList<BatchOp> batchList = new ArrayList<BatchOp>();
    /**
     * Maps a batchList size at the moment addSavePoint was called to its context. LinkedHashMap
     * keeps save points in insertion order, so savePointIterator can slice the list in sequence.
     * Adding a save point at an index already present replaces its context and keeps its original
     * position.
     */
    private Map<Integer,Object> savePoints = new LinkedHashMap<Integer,Object>();

    private int operationMode = OPMODE_FAIL_FAST;
    private boolean isCanceled = false;

    public Batch() {}

    public Batch(int operationMode) {
        this.operationMode = operationMode;
    }

    /**
     * Iterates the live list, so adding operations while iterating fails the iterator.
     */
    public Iterator<BatchOp> iterator() {
        return batchList.iterator();
    }

    /**
     * Appends the very same BatchOp objects, not copies, so results and errors set on them show in
     * both batches. Save points of b are not carried over.
     */
    public void addAll(Batch b) {
        Iterator<BatchOp> iter = b.iterator();

        while(iter.hasNext()) {
            BatchOp op = iter.next();
            batchList.add(op);

        }
    }


    /**
     * Returns the earliest operation, in batch order, that has an exception set, or null if none
     * has.
     */
    public BatchOp getFirstBatchOpWithError() {
        Iterator<BatchOp> iter = batchList.iterator();
        while (iter.hasNext()) {
            BatchOp b = iter.next();
            if (b.hasErrors()) return b;
        }
        return null;
    }

    public void addBatchOperation(BatchOp op) {
        batchList.add(op);
    }

    /**
     * Splits the batch at its save points; each SavePoint holds the operations
     * added since the previous save point.
     */
    public Iterator<SavePoint> savePointIterator() {
        // Each slice runs from the previous save point up to the next one. For example, with 5
        // operations and save points at 2 and 5, the slices are ops 0-1 and 2-4. Operations added
        // after the last save point appear in no slice. The slices are subList views of batchList,
        // so changing the batch structurally afterwards invalidates them.
        List<SavePoint> result = new ArrayList<SavePoint>();

        int prev = 0;
        Iterator<Map.Entry<Integer, Object>> it = savePoints.entrySet().iterator();

        while(it.hasNext()) {
            Map.Entry<Integer,Object> entry = it.next();
            int end = entry.getKey();
            List<BatchOp> l = batchList.subList(prev, end);
            result.add(new SavePoint(l, entry.getValue()));
            prev = end;
        }

        return result.iterator();
    }

    /**
     * A SavePoint is a tuple with a list of BatchOps and an associated context.
     * These tuples is defined by created savepoints and is an
     * alternative way to inspect a Batch.
     *
     */
    public static class SavePoint {
        private List<BatchOp> batchList = new ArrayList<BatchOp>();
        private Object context = null;

        public SavePoint(List<BatchOp> batchList, Object context) {
            this.batchList = batchList;
            this.context = context;
        }

        public List<BatchOp> getBatchList() {
            return batchList;
        }

        public Object getContext() {
            return context;
        }

        public boolean hasErrors() {
            boolean res = false;
            Iterator<BatchOp> iter = batchList.iterator();
            while (iter.hasNext()) {
                BatchOp b = iter.next();
                if (b.hasErrors()) return true;
            }
            return res;
        }

        public BatchOp getFirstBatchOpWithError() {
            Iterator<BatchOp> iter = batchList.iterator();
            while (iter.hasNext()) {
                BatchOp b = iter.next();
                if (b.hasErrors()) return b;
            }
            return null;
        }
    }


    /**
     * The save point marks the current end of the list. Its index is the number of operations
     * before it, and that number is returned. A save point on an empty batch gives an empty first
     * slice.
     */
    public int addSavePoint(Object context) {
        int newSavePoint = batchList.size();
        savePoints.put(new Integer(newSavePoint), context);
        return newSavePoint;
    }

    public List<BatchOp> getBatchList() {
        return batchList;
    }

    public int size() {
        return batchList.size();
    }

    public boolean isEmpty() {
        return batchList.isEmpty();
    }

    /**
     * Save points are cleared too, because their indexes would point past the end of an emptied
     * list.
     */
    public void clear() {
        batchList.clear();
        savePoints.clear();
    }

    /**
     * Invoke to be executed as a part of this batch operation.
     *
     * @param moid
     * @param method
     * @param args
     * @param sigs
     * @return return always null.
     * @throws MBeanException
     */
    public Object invoke(MOID moid, String method, Object[] args, String[] sigs) throws MBeanException {

    	// The sigs argument is not stored, so the operation carries only the MOID, the method name
    	// and the args.
    	BatchInvoke invoke = new BatchInvoke(moid,method,args);
        batchList.add(invoke);
        return null;
    }

    /**
     * Create instance operation to be executed as a part of this batch operation.
     *
     * @param moid
     * @param params
     * @param signature
     * @return return always null.
     * @throws MBeanException
     */
    public MOID create(MOID moid, Object[] params, String[] signature) throws MBeanException {
        // The signature is not stored. Always returns null, because the created MOID exists only
        // after the batch is executed.
        BatchCreate create = new BatchCreate(moid,params);
        batchList.add(create);
        return null;
    }


    /**
     * Delete instance operation to be executed as a part of this batch operation.
     *
     * @param moid
     */
    public void delete(MOID moid) {
        BatchDelete delete = new BatchDelete(moid);
        batchList.add(delete);
    }

    /**
     * Set attribute operation to be executed as a part of this batch operation.
     *
     * @param moid
     * @param attribute
     * @throws MBeanException
     */
    public void setAttribute(MOID moid, Attribute attribute) throws MBeanException {
        MoAttributeList moSetAtts = new MoAttributeList(moid);
        moSetAtts.add(attribute);
        BatchSet set = new BatchSet(moSetAtts);
        batchList.add(set);
    }

    /**
     * SETs multiple attributes in one set-operation.
     *
     * @param moid
     * @param attributes
     * @throws MBeanException
     */
    public void setAttributes(MOID moid, AttributeList attributes) throws MBeanException {

        // A null MOID or an empty list adds nothing. attributes itself must not be null.
        if(moid != null && attributes.size() > 0) {
            MoAttributeList moSetAtts = new MoAttributeList(moid);
            moSetAtts.addAll(attributes);
            BatchSet set = new BatchSet(moSetAtts);
            batchList.add(set);
        }
    }
    
    /**
     * Adds one set-operation for each of the given attribute lists.
     *
     * @param manyMoAttributeLists
     * @throws MBeanException
     */
    public void addAllSet(List<MoAttributeList> manyMoAttributeLists) throws MBeanException {
    	Iterator<MoAttributeList> it = manyMoAttributeLists.iterator();
    	while(it.hasNext()) {
    		MoAttributeList moAttList = it.next();
    		// Goes through setAttributes, so lists with a null MOID or no attributes are skipped
    		// without notice.
    		setAttributes(moAttList.getMOID(), moAttList.getAttributeList());
    	}
    }

    /**
     * Throws UnsupportedOperationException.
     */
    public MOIDList queryMBeans(QueryPath qp) {
        throw new UnsupportedOperationException();
    }

    /**
     * Throws UnsupportedOperationException.
     */
    public MOIDList queryMBeans(MOID moid) {
        throw new UnsupportedOperationException();
    }

    /**
     * Throws UnsupportedOperationException.
     */
    public AxxIterator queryMBeans(MOID moid, QueryExp exp) {
        throw new UnsupportedOperationException();
    }


    /**
     * Get attribute operation to be executed as a part of this batch operation.
     *
     * @param moid
     * @param attribute
     * @return return always null;
     * @throws MBeanException
     */
    public Object getAttribute(MOID moid, String attribute) throws MBeanException {
        // An empty name is queued as a get with no attribute names. attribute must not be null.
        String[] atts = (attribute.equals("") ? new String[0] : new String[] { attribute });
        return getAttributes(moid, atts);
    }

    /**
     * Get attribute operation to be executed as a part of this batch operation.
     *
     * @param moid
     * @param attributes
     * @return return always null;
     * @throws MBeanException
     */
    public AttributeList getAttributes(MOID moid, String[] attributes) throws MBeanException {
        // Always returns null; the values are read from the BatchGet's result after execution.
        BatchGet get = new BatchGet(moid, attributes);
        batchList.add(get);
        return null;
    }

    /**
     * Throws UnsupportedOperationException.
     */
    public String getEquipmentType(RID rid) {
        throw new UnsupportedOperationException();
    }

    /**
     * Append a Batch at the end of this Batch.
     */
    public void add(Batch b) {
        // Same as addAll: shares the operation objects and ignores b's save points.
        Iterator<BatchOp> it = b.iterator();
        while(it.hasNext()) {
            BatchOp op = it.next();
            batchList.add(op);
        }
    }

    /**
     * Throws UnsupportedOperationException.
     */
    public Batch executeBatch(Batch batch) {
        throw new UnsupportedOperationException();
    }


    public int getOperationMode() {
        return operationMode;
    }

    /**
     * Only sets the flag; it does not remove or stop any operations. The executor must poll
     * isCancelled, and synchronization makes the flag visible across threads.
     */
    public synchronized void cancel() {
        isCanceled = true;
    }

    public synchronized boolean isCancelled() {
        return isCanceled;
    }


    public boolean hasErrors() {
        boolean res = false;
        Iterator<BatchOp> iter = batchList.iterator();
        while (iter.hasNext()) {
            BatchOp b = iter.next();
            if (b.hasErrors()) return true;
        }
        return res;
    }

    @Override
    public String toString() {
        int create = 0;
        int invoke = 0;
        int set = 0;
        int get = 0;
        int delete = 0;

        StringBuffer seq = new StringBuffer();
        Iterator<BatchOp> iter = batchList.iterator();
        while(iter.hasNext()) {
            BatchOp b = iter.next();
            // Any type that is not SET, INVOKE, CREATE or GET is counted and listed as DELETE. The
            // sequence keeps a trailing comma, for example "SET,DELETE,".
            if (b.getType() == BatchOp.SET) {
                seq.append("SET");
                set++;
            } else if (b.getType() == BatchOp.INVOKE) {
                seq.append("INVOKE");
                invoke++;
            } else if (b.getType() == BatchOp.CREATE) {
                seq.append("CREATE");
                create++;
            } else if (b.getType() == BatchOp.GET) {
                seq.append("GET");
                get++;
            } else { // DELETE
                seq.append("DELETE");
                delete++;
            }
            seq.append(",");
        }

        StringBuilder sb = new StringBuilder();
        sb.append("Batch[");
        sb.append("#InvokeOp="+invoke);
        sb.append(",#SetOp="+set);
        sb.append(",#GetOp="+get);
        sb.append(",#CreateOp="+create);
        sb.append(",#DeleteOp="+delete);
        sb.append(",Sequence=");
        sb.append(seq);
        sb.append("]");
        return sb.toString();
    }


}
