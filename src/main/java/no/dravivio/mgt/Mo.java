package no.dravivio.mgt;

/** 
 * An interface which every manageable objects implements.
 */
public interface Mo {
    /**
     * Attribute name under which the object's identifier is exposed.
     */
    public final static String A_ID = "Id";

    public MOID getId ();
}
