package no.dravivio.mgt;

/**
 * Represents the case when you attempt to operate with an invalid value on an attribute.
 */
public class InvalidAttributeValueException extends AttributeOperationException {

    /**
     * Keeps serialized forms of this exception compatible across builds.
     */
    static final long serialVersionUID = -7725091399331092259L;

    public InvalidAttributeValueException() {
    }

    public InvalidAttributeValueException(String s) {
        super(s);
    }
}
