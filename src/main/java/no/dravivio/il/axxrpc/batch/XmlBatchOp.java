package no.dravivio.il.axxrpc.batch;

import java.util.Hashtable;
import java.util.Map;

import no.dravivio.il.axxrpc.AxxRpcException;

/**
 * One create, delete or set operation of an XmlBatch, with its result once the batch has run.
 */
public class XmlBatchOp {

    public static final String CREATE = "create";
    public static final String DELETE = "delete";
    public static final String SET = "set";

    private String op;
    private String classId;
    private String oid;
    private Map<String, ?> attributes;
    private Object result;

    XmlBatchOp(String op, String classId, String oid, Map<String, ?> attributes) {
        this.op = op;
        this.classId = classId;
        this.oid = oid;
        this.attributes = attributes;
    }

    public String getOp() {
        return op;
    }

    public String getClassId() {
        return classId;
    }

    /**
     * The object operated on; for a create, the parent object (null at top level).
     */
    public String getOid() {
        return oid;
    }

    public Map<String, ?> getAttributes() {
        return attributes;
    }

    /**
     * The result map (attribute id to value, "0" the object's own oid), or a map holding the
     * AxxRpcException under "ERROR" when the operation failed.
     */
    public Object getResult() {
        return result;
    }

    public void setResult(Object result) {
        this.result = result;
    }

    public boolean hasError() {
        return result instanceof Map && ((Map) result).get("ERROR") instanceof AxxRpcException;
    }

    /**
     * The operation in its wire form.
     */
    public Hashtable<String, Object> toWire(Map<String, Object> wireAttributes) {
        Hashtable<String, Object> h = new Hashtable<String, Object>();
        h.put("op", op);
        if (classId != null)
            h.put("class", classId);
        if (oid != null)
            h.put("oid", oid);
        if (wireAttributes != null)
            h.put("attributes", new Hashtable<String, Object>(wireAttributes));
        return h;
    }
}
