package no.dravivio.mgt.relation;

/**
 * An exception class signalling that a relation's role type was not found.
 *
 * 
 */
public class RoleTypeNotFoundException extends RelationException {
	
    /**
     * Fixed so serialized instances stay readable across compatible changes.
     */
    static final long serialVersionUID = -1430037661689389027L;


    /**
	 * Construct a RoleTypeNotFoundException without a message.
	 */
    public RoleTypeNotFoundException() {
        super();
    }


    /**
     * Construct a RoleTypeNotFoundException with the given message.
     */
    public RoleTypeNotFoundException(String s) {
		super(s);
    }
}
