package no.dravivio.mgt.relation;

/**
 * A RoleNotFoundException is thrown when you are trying to access a non-existing
 * role in the relation service.
 * 
 */
public class RoleNotFoundException extends RelationException {

    /**
     * Fixed so serialized instances stay readable across compatible changes.
     */
    static final long serialVersionUID = 2540076451360962858L;

    /**
     * Creates a new instance.
     */
    public RoleNotFoundException() {
    }

    /**
     * Creates a new instance
     */
    public RoleNotFoundException(String s) {
        super(s);
    }

}
