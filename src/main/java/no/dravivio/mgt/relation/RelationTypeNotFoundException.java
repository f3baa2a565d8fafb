package no.dravivio.mgt.relation;

/**
 * Exception class signalling that a relation's relation type was not found.
 *
 */
public class RelationTypeNotFoundException extends RelationException{
	

    /**
     * Fixed so serialized instances stay readable while the class keeps a compatible shape.
     */
    static final long serialVersionUID = -5490863902843128970L;


    /**
	 * Construct a RelationTypeNotFoundException without a message.
	 */
    public RelationTypeNotFoundException() {
        super();
    }


    /**
     * Construct a RelationTypeNotFoundException with the given message.
     */
    public RelationTypeNotFoundException(String s) {
		super(s);
    }
    
}
