/*
 * Records a delete request as a batch step that carries only the target MOID, under the DELETE
 * type.
 */
package no.dravivio.mgt;

public class BatchDelete extends BatchOp {
    
    private static final long serialVersionUID = -2458975182388537908L;
    
    public BatchDelete(MOID moid) {
        super(BatchOp.DELETE, moid);
    }
    
    @Override
    public String toString() {
        return "BatchDelete[MOID:"+getMoid().toString()+"]";
    }

}
