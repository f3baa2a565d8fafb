package no.dravivio.mgt.relation;

import no.dravivio.common.msg.ApplicationException;
import no.dravivio.mgt.MOID;

/**
 * A StrictRelationException is thrown when you are trying to delete a MOID that
 * is a part of some sort of relation in the relation service with
 * properties defined strict dependency(i.e. relation is a vital part of the
 * MObject. And deletion will lead to inconsistency in the database).
 *
 */
public class StrictRelationException extends ApplicationException
{	
    /**
     * Id of the relation with this strict relation.
     */
    private String relationId;

    /**
     * MOID with the strict reference.
     */
    private MOID moid;

    /**
     * Object at the other end of the relationship.
     */
    private MOID opositeMoid;

    //--------------------------------------------------------------------------
    /**
     * Creates a new instance.
     */
    public StrictRelationException(String s)
    {
        super(s);
    }

    /**
     * The plain-message constructor leaves all three details null, and toString then prints "null"
     * for them.
     */
    public StrictRelationException(String msg, String relationId, MOID moid,
                                   MOID opositeMoid)
    {
        super(msg);
        this.relationId = relationId;
        this.moid = moid;
        this.opositeMoid = opositeMoid;
    }

    //--------------------------------------------------------------------------
    /**
     * Returns a string representation of this exception.
     */
    @Override
    public String toString()
    {
        // For example message "m", id "r1" and MOIDs a and b give "m [Details : Relation Id r1 : a
        // <-> b]".
        return (this.getMessage() + " [Details : Relation Id " + relationId
                +" : " +  moid + " <-> "
                + opositeMoid + "]") ;
    }
}
