/*
 * Reads the named attributes of one managed object as a batch step. The GET kind and the MOID go
 * to BatchOp, and the attribute names are kept here, where a setter can replace them.
 */
package no.dravivio.mgt;

public class BatchGet extends BatchOp {

    private static final long serialVersionUID = 4316822805791470637L;

    private String[] attributes = null;

    public BatchGet(MOID moid, String[] attributes) {
        // The result, set on execution, is an AttributeList of the requested attributes.
        super(BatchOp.GET, moid);
        this.attributes = attributes;
    }

    @Override
    public String toString() {
        return "BatchGet[MOID:" + getMoid().toString() + "]";
    }

    public String[] getAttributes() {
        return attributes;
    }

    public void setAttributes(String[] attributes) {
        this.attributes = attributes;
    }

}
