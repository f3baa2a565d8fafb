/*
 * Records a create request as a batch step, keeping the target MOID in BatchOp under the CREATE
 * type together with the raw parameters.
 */
package no.dravivio.mgt;

public class BatchCreate extends BatchOp {

    private static final long serialVersionUID = 2655797864168326513L;
    
    private Object[] params = null;
        
    public BatchCreate(MOID moid, Object[] params) {
        super(BatchOp.CREATE, moid);
        this.params = params;
    }
    
    public Object[] getParams() {
        return params;
    }
    
    /**
     * Each parameter is cast to Attribute, so any other element type throws ClassCastException;
     * toString relies on this too.
     */
    public AttributeList getAttributeList() {
    	AttributeList l = new AttributeList(params.length);
    	for(int i = 0 ; i<params.length; i++) {
    		l.add((Attribute)params[i]);
    	}
    	return l;
    }

    public String getClassName() {
        return getMoid().getClassname();
    }

    @Override
    public String toString() {
        return "BatchCreate[MOID:"+getMoid().toString()+",Params:"+getAttributeList()+"]";
    }
}
