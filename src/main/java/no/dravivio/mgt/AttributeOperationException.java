package no.dravivio.mgt;

/**
 * An exception of this type is used for cases where we have an issue with
 * performing an operation on an MO Attribute of an the management modules where
 * we not; by means of configuration or execution have any possibility to 'fix'
 * the problems and wish not to propaget this out to the calling layer, thus
 * letting our calling modules handle it.
 */
public class AttributeOperationException extends OperationException {

    /**
     * Version identifier for serializable transmission.
     */
    static final long serialVersionUID = 7233525722268434556L;

    /**
     * Attribute identifier for our exception.
     */
    private String attributeId;

    /**
     * MO identifier for calling operation
     */
    private MOID moid;

    /**
     * Initialize an empty instance.
     */
    public AttributeOperationException() {
        super();
    }

    /**
     * @param attributeId
     */
    public AttributeOperationException(String attributeId) {
        super();
        setAttributeId(attributeId);
    }

    /**
     * Initialize this using a message string.
     * 
     * @param attId
     *            The attribute identifier
     * @param msg
     *            The describing Message
     */
    public AttributeOperationException(String attId, String msg) {
        // The message goes to OperationException; the attribute id is held here for callers that
        // need to know which attribute failed.
        super(msg);
        setAttributeId(attId);
    }

    /**
     * Initialize this using the MOID, an identifier and a message.
     * 
     * @param id
     *            The MO identifier
     * @param attId
     *            The attribute identifier
     * @param msg
     *            The describing Message
     */
    public AttributeOperationException(
            MOID id,
            String attId,
            String msg) {

        super(msg);
        setAttributeId(attId);
        // The MOID is set only by this constructor or by setMoid; otherwise it stays null.
        setMoid(id);

    }

    /*
     * Get the attribute identifier
     * 
     * @return The attribute identifier (may be null)
     */
    public String getAttributeId() {
        return attributeId;
    }

    /**
     * Get the MO identifier
     * 
     * @return The MO identifier (may be null)
     */
    public MOID getMoid() {
        return moid;
    }

    /**
     * Set the attribute Id
     * 
     * @param string
     *            The string to set
     */
    public void setAttributeId(String string) {
        attributeId = string;
    }

    /**
     * Set the MO identifier
     * 
     * @param moid
     *            The MO identifier to set
     */
    public void setMoid(MOID moid) {
        this.moid = moid;
    }

}
