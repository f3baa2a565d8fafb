/*
 * Signals that an instance already exists, optionally naming its MOID; each constructor defers to
 * the matching OperationException constructor.
 */
package no.dravivio.mgt;

public class InstanceAlreadyExistsException extends OperationException {
	
    static final long serialVersionUID = -8511773280623511625L;
	
	
    /** Creates a new instance of InstanceAlreadyExistsException */
    public InstanceAlreadyExistsException() {
    }
    public InstanceAlreadyExistsException(String s) {
        super(s);
    }
    public InstanceAlreadyExistsException(String s, MOID moid){
        super(s,moid);
    }
}
