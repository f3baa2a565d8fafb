/*
 * Base for cross connect type handlers built on batch operations. Single-object create, delete and
 * setAttributes wrap their argument in a one-element batch and take the first item of the
 * resulting iterator. Deletion runs in a fixed order: a batch get reads each victim's termination
 * fields, a delete batch is executed on the resource, and only then, with cascade, an
 * unstructuring batch for the collected slot/port holders is built and executed. Structuring
 * executes operations from XCStructureManager and unstructures the same terminations if anything
 * fails. Results and errors both come back as BatchResultIterator items.
 */
package no.dravivio.im.vines.xc;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import no.dravivio.common.AxxIterator;
import no.dravivio.common.IStatusFeedback;
import no.dravivio.common.Logger;
import no.dravivio.common.config.ContId;
import no.dravivio.common.msg.ApplicationException;
import no.dravivio.common.msg.SystemException;
import no.dravivio.common.util.Duration;
import no.dravivio.il.xmlrpc.XmlRpcResource;
import no.dravivio.im.common.SPDCBKLM;
import no.dravivio.im.common.SPHolder;
import no.dravivio.im.common.fabric.BatchResultIterator;
import no.dravivio.im.common.xc.AbstractXcTypeHandler;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.Batch;
import no.dravivio.mgt.BatchGet;
import no.dravivio.mgt.BatchOp;
import no.dravivio.mgt.MBeanAttributeInfo;
import no.dravivio.mgt.MBeanException;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDList;
import no.dravivio.mgt.MOIDUtil;
import no.dravivio.mgt.ManagedResource;
import no.dravivio.mgt.ManagementServer;
import no.dravivio.mgt.MoAttributeList;

/**
 * An abstract super class for cross connect type handlers. Single-object create, delete and set
 * operations are delegated to the corresponding batch operations, and helpers are provided for
 * structuring and unstructuring ports around cross connects.
 */
public abstract class AbstractBatchHandler extends AbstractXcTypeHandler {
    private static Logger log = Logger.getLogger();

    private XCLoader loader = null;
    /**
     * Filled lazily by getContraintContainerId and reused afterwards.
     */
    private ContId containerId = null;

    public AbstractBatchHandler(XCLoader loader) {
        this.loader = loader;
    }

    public XCLoader getLoader() {
        return this.loader;
    }

    // Single-object operations delegate to the batch operations

    public MOID create(AttributeList list, IStatusFeedback fb) throws MBeanException, IllegalArgumentException {
        // A null feedback becomes the no-op Feedback, so the batch code can call status methods
        // without null checks.
        if (fb == null) {
            fb = new Feedback();
        }
        MOID moid = null;
        AttributeList[] attList = {list};
        AxxIterator it = batchCreate(attList, fb);
        // An empty result iterator leaves the returned MOID null.
        if (it.hasNext()) {
            Object[] o = it.next_n(1);
            // The first result is read as a MoAttributeList, and its MOID identifies the created
            // object.
            MoAttributeList l = (MoAttributeList) o[0];
            moid = l.getMOID();
        }
        return moid;
    }


    public AttributeList delete(MOID xcMoid, Boolean cascade, IStatusFeedback fb) throws MBeanException, IllegalArgumentException {
        if (fb == null) {
            fb = new Feedback();
        }
        AttributeList res = null;
        MOIDList victims = new MOIDList();
        victims.add(xcMoid);
        // Cascade is passed through unchanged; the result is the attribute list of the first item,
        // or null if there is none.
        AxxIterator it = batchDelete(victims, cascade, fb);
        if (it.hasNext()) {
            Object[] o = it.next_n(1);
            res = ((MoAttributeList) o[0]).getAttributeList();
        }
        return res;
    }


    public AttributeList setAttributes(MOID moid, AttributeList atts) throws MBeanException {
        AttributeList res = null;
        MoAttributeList moList = new MoAttributeList(moid);
        moList.addAll(atts);
        MoAttributeList[] list = {moList};
        // Unlike create and delete, no feedback substitute is made here, so batchSet receives
        // null.
        AxxIterator it = batchSet(list, null);
        if (it.hasNext()) {
            Object[] o = it.next_n(1);
            // The first result may be either a MoAttributeList or a plain AttributeList, and both
            // are accepted.
            if (o[0] instanceof MoAttributeList) {
                res = ((MoAttributeList) o[0]).getAttributeList();
            } else {
                res = (AttributeList) o[0];
            }
        }
        return res;
    }


    protected AxxIterator getErrorIterator(String msg) {
        ApplicationException e = new ApplicationException(msg);
        return getErrorIterator(e, msg);
    }

    /**
     * Failures are returned as an iterator whose only item is the exception, the same shape
     * defaultDelete uses for failed deletes.
     */
    protected AxxIterator getErrorIterator(SystemException e, String msg) {
        XCFabric.logger.debug(msg, e);
        List result = new ArrayList();
        result.add(e);
        return new BatchResultIterator(result.iterator(), getPreferredBatchSize());
    }

    /**
     * Returns the terminations found in the given attribute fields of every attribute list,
     * in list order and then field order.
     */
    protected SPDCBKLM[] getTpList(AttributeList[] parameters, String[] tpFields) {
        List tpList = new ArrayList();
        for (int i = 0; i < parameters.length; i++) {
            AttributeList list = parameters[i];
            for (int j = 0; j < tpFields.length; j++) {
                String field = tpFields[j];
                // Example: two lists and fields {"A","B"} give [list0.A, list0.B, list1.A,
                // list1.B]; each value must be an SPDCBKLM for the array conversion, and null
                // values stay as null entries.
                tpList.add(list.getValue(field));
            }
        }
        return (SPDCBKLM[]) tpList.toArray(new SPDCBKLM[tpList.size()]);
    }

    /**
     * Both a thrown executeBatch and the first operation reporting errors trigger a rollBack of
     * the same terminations before the exception propagates.
     */
    protected void structure(ManagedResource resource, SPDCBKLM[] terminations, IStatusFeedback fb) throws SystemException {
        Batch batch = XCStructureManager.getStructuringOperations(resource, terminations, fb);
        try {
            if (log.isDebugEnabled()) {
                printBatchDebug("Struct batch", batch);
            }
            resource.executeBatch(batch);
        } catch (Exception e) {
            // The original exception is wrapped as the cause of an ApplicationException.
            rollBack(terminations, fb);
            throw new ApplicationException("Structure failure", e);
        }
        Iterator batchIt = batch.iterator();
        while (batchIt.hasNext()) {
            BatchOp op = (BatchOp) batchIt.next();
            if (op.hasErrors()) {
                rollBack(terminations, fb);
                throw op.getException();
            }
        }
    }//structure

    /**
     * Callers check isDebugEnabled first so the string is only built when it will be logged.
     */
    protected void printBatchDebug(String text, Batch batch) {
        StringBuffer sb = new StringBuffer();
        sb.append(text + "=>");
        for (Iterator iter = batch.iterator(); iter.hasNext();) {
            BatchOp batchOp = (BatchOp) iter.next();
            sb.append(batchOp.toString() + ",");
        }
        log.debug(sb.toString());

    }//printBatchDebug

    // Container ensures

    /**
     * Ensure the MOID exists as a container. If the MOID already exists no exception is thrown.
     */
    protected void ensureCreated(MOID moid) {
        // Every exception is swallowed, so an already existing container and a real failure look
        // the same to the caller.
        try {
            getContext().getResource().getContainerDB().create(moid);
        } catch (Exception e) {
            // Ignore
        }
    }

    /**
     * Called by defaultDelete only for victims whose delete operation succeeded; failures are
     * ignored like in ensureCreated.
     */
    protected void ensureDeleted(MOID moid) {
        try {
            getContext().getResource().getContainerDB().delete(moid);
        } catch (Exception e) {
            // Ignore
        }
    }

    /**
     * Returns the slot/port holder for the slot and port indexes of the given MOID
     */
    public static SPHolder getSPHolder(MOID moid) {
        // The slot comes from MOID index 1 and the port from index 2.
        int slotNr = MOIDUtil.parseIntIndexAt(moid, 1);
        int portNr = MOIDUtil.parseIntIndexAt(moid, 2);
        return new SPHolder(slotNr, portNr);
    }//getSPHolder

    protected SPDCBKLM[] getPhysicalTps(ManagedResource resource, AttributeList list, String[] tpFields)
            throws XCStructureException, Exception {
        // The result has one physical termination per field, in tpFields order; each field value
        // is cast to SPDCBKLM.
        SPDCBKLM[] terminations = new SPDCBKLM[tpFields.length];
        for (int i = 0; i < tpFields.length; i++) {
            String field = tpFields[i];
            SPDCBKLM tp = (SPDCBKLM) list.getValue(field);
            terminations[i] = XCStructureManager.getPhysical(resource, tp);
        }
        return terminations;
    }//getPhysicalTps

    protected SPDCBKLM[] getPhysicalTps(XmlRpcResource resource, SPDCBKLM[] tps) throws XCStructureException, Exception {
        SPDCBKLM[] terminations = new SPDCBKLM[tps.length];

        for (int i = 0; i < tps.length; i++) {
            terminations[i] = XCStructureManager.getPhysical(resource, tps[i]);
        }//for
        return terminations;
    }

    /**
     * Each termination is converted to its slot/port holder and unstructured with the current time
     * as lock time limit. Any failure becomes an ApplicationException with the same message.
     */
    protected void rollBack(SPDCBKLM[] terminations, IStatusFeedback fb) throws SystemException {
        SPHolder[] sph = new SPHolder[terminations.length];
        for (int i = 0; i < sph.length; i++) {
            sph[i] = terminations[i].getSPHolder();
        }
        try {
            fb.setStatusText("Rollback. Restoring port structure...");
            unstructure(sph, System.currentTimeMillis(), fb);
        } catch (Exception e) {
            throw new ApplicationException(e.getMessage(), e);
        }

    }

    protected String[] getAttributeNames(MBeanAttributeInfo[] attInfos) {
        String[] attNames = new String[attInfos.length];
        for (int j = 0; j < attInfos.length; j++) {
            MBeanAttributeInfo attInfo = attInfos[j];
            attNames[j] = attInfo.getName();
        }
        return attNames;
    }

    private void unstructure(SPHolder[] spHolders, long lockTimeLimit, IStatusFeedback fb)
            throws XCStructureException, Exception {
        long start = System.currentTimeMillis();
        XmlRpcResource resource = (XmlRpcResource) getContext().getResource();
        Batch batch = XCStructureManager.getUnStructuringOperations(
                resource, lockTimeLimit, spHolders, fb);
        // An empty unstructuring batch executes nothing and sets no status text.
        if (batch.size() > 0) {
            fb.setStatusText("Now executing unstructuring for all ports...");
            if (log.isDebugEnabled()) printBatchDebug("UnStruct batch", batch);
            resource.executeBatch(batch);
            fb.setStatusText("Unstructuring executed in " + new Duration((System.currentTimeMillis() - start)).toString());
        }
    }//unstructure


    protected AxxIterator defaultBatchDelete(MOIDList victims, String[] tpFields, String deleteOpName,
                                             IStatusFeedback fb, Boolean cascade) {
        XmlRpcResource resource = (XmlRpcResource) getContext().getResource();

        Batch batch = new Batch();
        Batch unStructBatch = null;
        try {
            // The lock time limit is taken before any reads, and the unstructuring operations are
            // built with it later.
            long lockTimeLimit = System.currentTimeMillis();

            ManagementServer server = getContext().getManagementServer();

            // Use a batch get to resolve the TP values of all victims
            List spHolderList = new ArrayList(30);
            Batch getTpFieldsBatch = new Batch();
            // One get per victim, in victim order, reading only the termination fields.
            for (int i = 0; i < victims.size(); i++) {
                MOID victim = victims.get(i);
                getTpFieldsBatch.getAttributes(victim, tpFields);

            }
            // The gets run on the management server, while deletes and unstructuring run on the
            // XML-RPC resource.
            server.executeBatch(getTpFieldsBatch);

            // Build the delete batch and collect the TPs to unstructure
            Iterator get_tpfield_batch_iter = getTpFieldsBatch.getBatchList().iterator();
            while (get_tpfield_batch_iter.hasNext()) {
                BatchGet next_get = (BatchGet) get_tpfield_batch_iter.next();
                MOID victim = next_get.getMoid();
                AttributeList atts = (AttributeList) next_get.getResult();
                // Build the delete request
                AttributeList params = new AttributeList();
                params.add("XC", victim);
                // Exactly one delete invoke is added per get result, so the delete batch stays in
                // victim order; defaultDelete relies on this to pair operations with victims.
                batch.invoke(XCFabric.XCFABRIC, deleteOpName, params.toArray(), null);
                // Build the list of TPs that need to be unstructured
                for (int j = 0; j < tpFields.length; j++) {
                    String field = tpFields[j];
                    MOID moid = (MOID) atts.getValue(field);
                    // Null or null-valued termination MOIDs are skipped, so they are never
                    // unstructured.
                    if (moid != null && !moid.isNull()) {
                        spHolderList.add(getSPHolder(moid));
                    }
                }
            }
            // The deletes are executed here, before the unstructuring batch is built, so an error
            // in a later step comes after the cross connects were already sent for deletion.
            resource.executeBatch(batch);
            SPHolder[] spHolders = (SPHolder[]) spHolderList.toArray(new SPHolder[spHolderList.size()]);
            // The comparison is by identity with Boolean.TRUE; null or FALSE give an empty
            // unstructuring batch.
            if (cascade == Boolean.TRUE) {
                unStructBatch = XCStructureManager.getUnStructuringOperations(
                        resource, lockTimeLimit, spHolders, fb);
            } else {
                unStructBatch = new Batch(); // empty
            }
        } catch (Exception e) {
            // Something's wrong. Return an error stack trace in result iterator
            String msg = "Unexpected error while preparing or executing cross connect deletion";
            log.error(msg);
            StackTraceElement[] origStk = e.getStackTrace();
            // The message carries the cause's message, class name and first stack frame.
            ApplicationException e2 = new ApplicationException(msg + ":" + e.getMessage()
                    + " (" + e.getClass().getName() + " at " + origStk[0].toString()
            );
            return getErrorIterator(e2, msg);
        }

        // The delete batch has already been executed here; only the unstructuring batch is still
        // pending.
        return defaultDelete(resource, victims, unStructBatch, batch);
    }

    protected AxxIterator defaultDelete(XmlRpcResource resource, MOIDList victims, Batch notExecutedunStructBatch, Batch executedDeleteBatch) {
        try {
            // If the unstructuring fails, only the error is returned and no per-victim delete
            // results are reported.
            resource.executeBatch(notExecutedunStructBatch);
            if (notExecutedunStructBatch.hasErrors()) {
                BatchOp failed = notExecutedunStructBatch.getFirstBatchOpWithError();
                throw failed.getException();
            }
        } catch (Exception e) {
            String msg = "Unexpected error while preparing or executing unstructuring";
            ApplicationException e2 = new ApplicationException(msg + ":" + e.getMessage());
            return getErrorIterator(e2, msg);
        }

        // Process results
        List result = new ArrayList();
        // The count pairs each delete operation with the victim at the same position.
        int count = 0;
        for (Iterator batchIt = executedDeleteBatch.iterator(); batchIt.hasNext();) {
            BatchOp op = (BatchOp) batchIt.next();
            // The first failing operation stops processing. Example: with victims [a, b, c] and b
            // failing, the iterator holds a's result and then b's exception, and c is neither
            // reported nor passed to ensureDeleted.
            if (op.hasErrors()) {
                MOID xcMoid = victims.get(count);
                XCFabric.logger.error("Failed removing cross connect : " + xcMoid.getObjectId().getId());
                result.add(op.getException());
                return new BatchResultIterator(result.iterator(), getPreferredBatchSize());
            } else {
                MOID xcMoid = victims.get(count);
                ensureDeleted(xcMoid);
                // A successful delete is reported as the victim's MOID with an empty attribute
                // list.
                MoAttributeList moAttList = new MoAttributeList(xcMoid, new AttributeList());
                result.add(moAttList);
            }
            count++;
        }

        return new BatchResultIterator(result.iterator(), getPreferredBatchSize());
    }

    // Feedback implementation

    private static class Feedback implements IStatusFeedback {
        /**
         * Every status method is a no-op; this class only stands in for a null feedback in create
         * and delete.
         */
        public void setStatusText(String msg) {
        }

        public void setStatusText(String text, int progress) {
        }

        public void setStatusProgress(int progress) {
        }

        public void setStatus(Object key, Object value) {
        }
    }//class Feedback

    @Override
    public ContId getContraintContainerId() {
        // The id comes from the resource's constraint repository on the first call and is cached
        // afterwards.
        if (this.containerId == null) {
            this.containerId = new ContId(getResource().getConstraintRepository().getId().getId());
        }
        return this.containerId;
    }


}
