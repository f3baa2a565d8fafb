package no.dravivio.mgt;

/**
 * An AttributeNotFoundException is thrown for methods that are using an
 * attribute identifier to locate their information and a value is missing.
 */
public class AttributeNotFoundException extends AttributeOperationException {

    /**
     * Version identifier for serializable transmission.
     */
    static final long serialVersionUID = 7057373489318238137L;

    /**
     * Initialize using message and attribute identifier.
     * 
     * @param attId
     *            the Attribute identifier
     * @param msg
     *            the describing Message
     */
    public AttributeNotFoundException(String attId, String msg) {
        // attId is stored as the attribute identifier, and msg is passed on as the message.
        super(attId, msg);
    }

}
