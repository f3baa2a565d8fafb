package no.dravivio.il.axxrpc.batch;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import no.dravivio.il.axxrpc.AxxRpcException;
import no.dravivio.il.xmlrpc.XmlRpcOID;

/**
 * Operations sent to the device in one call (XmlRpcAdapter.executeBatch). The device runs them in
 * order; each operation gets its own result or error.
 */
public class XmlBatch {

    /**
     * Insertion order is the order the device runs the operations and the index of each result.
     */
    private List<XmlBatchOp> ops = new ArrayList<XmlBatchOp>();

    /**
     * Creates an object of the class under the given parent (null for top level).
     */
    public void create(String classId, Map<String, ?> attributes, XmlRpcOID parent) {
        // A null parent gives a null object id, which creates the object at top level.
        ops.add(new XmlBatchOp(XmlBatchOp.CREATE, classId, parent == null ? null : parent.getObjectId(), attributes));
    }

    public void delete(String classId, String oid, String oidPattern, String oidNumbers) {
        ops.add(new XmlBatchOp(XmlBatchOp.DELETE, classId, oid, null));
    }

    public void setAttributes(String classId, String oid, String oidPattern, String oidNumbers,
                              Map<String, ?> attributes) {
        ops.add(new XmlBatchOp(XmlBatchOp.SET, classId, oid, attributes));
    }

    public List<XmlBatchOp> getBatchList() {
        // The live list: changes to it change the batch.
        return ops;
    }

    public int size() {
        return ops.size();
    }

    public Object getResult(int i) {
        return ops.get(i).getResult();
    }

    public boolean hasError(int i) {
        return ops.get(i).hasError();
    }

    public boolean hasError() {
        // Scans the operations again on each call.
        return getError() != null;
    }

    /**
     * The first error of the batch, or null.
     */
    public AxxRpcException getError() {
        for (XmlBatchOp op : ops) {
            if (op.hasError())
                return (AxxRpcException) ((Map) op.getResult()).get("ERROR");
        }
        return null;
    }
}
