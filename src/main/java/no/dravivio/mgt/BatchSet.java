/*
 * Records an attribute write as a batch step, taking the step's MOID from the attribute list it is
 * given.
 */
package no.dravivio.mgt;

public class BatchSet extends BatchOp {
    
    private static final long serialVersionUID = -2806108264669441778L;
    
    private MoAttributeList moSetAtts = null;
    
    public BatchSet(MoAttributeList moSetAtts) {
        super(BatchOp.SET, moSetAtts.getMOID());
        this.moSetAtts = moSetAtts;
    }
    
    @Override
    public String toString() {
        return "BatchSet["+moSetAtts.toString()+"]";
    }
    
    public MoAttributeList getAttributes() {
        return moSetAtts;
    }

}
