package no.dravivio.mgt;

/**
 * Represents an error during introspection, where introspection is the reflective process of examining the methods on the MBean.
 */
public class IntrospectionException extends OperationException {

    /**
     * Keeps serialized forms of this exception compatible across builds.
     */
    static final long serialVersionUID = 1130263949435450281L;

    public IntrospectionException() {
    }

    public IntrospectionException(String s) {
        super(s);
    }
}
