package no.dravivio.mgt;

/**
 * Exception thrown by the {@link no.dravivio.mgt.ResourceLocator}
 * component, if a resource can not be found.
 */
public class ResourceNotFoundException extends OperationException {
    /**
	 * Unique Serialized Version Identifier 
	 */
	private static final long serialVersionUID = 1996911954570372477L;
	
	public ResourceNotFoundException(int msgId, String s, Throwable t) {
		super(msgId, s, t);
	}
	
    public ResourceNotFoundException(int msgId, String s) {
        super(msgId, s);
    }

    public ResourceNotFoundException(String message, MOID moid)  {
        super(message, moid);
    }

    public ResourceNotFoundException(String s, Throwable t) {
      super(s, t);
    }


    public ResourceNotFoundException(String s) {
      super(s);
    }

    /**
     * The RID is turned into text through toString, so a null id prints as "null".
     */
    public ResourceNotFoundException(RID rid) {
    	this("The specified resource [" + rid + "] was not found");
    }
    
}
