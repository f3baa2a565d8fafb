package no.dravivio.mgt;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import no.dravivio.common.msg.Msg;

/**
 * A collection of exceptions that is thrown if
 * getAttributes/setAttributes/executeOperation failed on one or more
 * attributes. Retrieve the Attribute specific exceptions through
 * {@link AttributesOperationException#getExceptions} or
 * {@link AttributesOperationException#getException(String)}.
 * 
 */
public class AttributesOperationException extends OperationException {

    /**
     * Version identifier for serializable transmission.
     */
    static final long serialVersionUID = -3082283501429153069L;

    /*
     * The character that separates attribute ids in
     * {@link AttributesOperationException#getAttributeIds}.
     */
    private static final char COMMA = ',';

    /**
     * MO identifier for calling operation
     */
    private MOID moid;

    /**
     * The list of attribute specific exceptions - one for each failing specific
     * attribute.
     */
    private Map<String, AttributeOperationException> exceptions;

    /**
     * Initialize a new empty instance of AttributesOperationException.
     */
    public AttributesOperationException() {
        super();
        exceptions = new HashMap<String, AttributeOperationException>();
    }

    /**
     * Initialize using a message.
     * 
     * @param msg
     *            A message describing the exception
     */
    public AttributesOperationException(String msg) {
        super(msg);
        exceptions = new HashMap<String, AttributeOperationException>();
    }

    /**
     * Initialize using a message.
     * 
     * @param msg
     *            A message describing the exception
     */
    public AttributesOperationException(Msg msg) {
        super(msg);
        exceptions = new HashMap<String, AttributeOperationException>();
    }

    /**
     * Initialize using an MO identifier and a message.
     * 
     * @param id
     *            The MO identifier
     * @param msg
     *            A message describing the exception
     */
    public AttributesOperationException(MOID id, String msg) {
        super(msg);
        exceptions = new HashMap<String, AttributeOperationException>();
        moid = id;
    }

    /**
     * Initialize using an MO identifier and a message.
     * 
     * @param id
     *            The MO identifier
     * @param msg
     *            A message describing the exception
     */
    public AttributesOperationException(MOID id, Msg msg) {
        super(msg);
        exceptions = new HashMap<String, AttributeOperationException>();
        moid = id;
    }

    /**
     * Get the exception for a specific attribute that was passed as the
     * parameter attributeID.
     * 
     * @param attributeId
     *            The identifier of the Attribute whish failed for the updated
     *            MO
     * @return The exception describing the error for the Attribute, null if
     *         attribute id is not found in the exception list
     * 
     */
    public AttributeOperationException getException(String attributeId) {
        return exceptions.get(attributeId);
    }

    /**
     * Get the list of exceptions (one for each failing attribute)
     * 
     * @return A Collection containing attribute specific exceptions
     */
    public Collection<AttributeOperationException> getExceptions() {
        // This is a live view of the map values, so later add calls show through it.
        return exceptions.values();
    }

    /**
     * Add an Attribute specific exception to this instance
     * 
     * @param e
     *            An attribute specific exception - do not allow duplicates
     */
    public void add(AttributeOperationException e) {
        // A second exception for the same attribute id replaces the first one. An exception with a
        // null id is stored under the null key, which HashMap permits.
        exceptions.put(e.getAttributeId(), e);
    }

    /**
     * Add a collection of attribute specific exceptions
     * 
     * @param c
     *            The collction containing the list of attribute specific
     *            exceptions
     */
    public void addAll(Collection<AttributeOperationException> c) {
        // Same keying as add: later entries override earlier ones that share an attribute id.
        Iterator<AttributeOperationException> i = c.iterator();
        while (i.hasNext()) {
            AttributeOperationException aoe = i.next();
            exceptions.put(aoe.getAttributeId(), aoe);
        }
    }

    /**
     * Get the MO identifier.
     * 
     * @return The MO identifier related to the MO that had errors on one or
     *         more of its attributes (may be null)
     */
    public MOID getMoid() {
        return moid;
    }

    /**
     * Get a string representation
     * 
     * @return The string.
     */
    public String toString() {
        // Only the message is shown, not the individual attribute exceptions; use getAttributeIds
        // or getExceptions for those.
        String s = "Error";
        String message = getLocalizedMessage();
        return (message != null) ? (s + ": " + message) : s;
    }

    /**
     * Get all the failed attribute identifiers (non-duplicate).
     * 
     * @return A comma delimited string containing all failed attributesids.
     */
    public String getAttributeIds() {
        StringBuilder sb = new StringBuilder();
        // Get all keys for the map.
        Iterator<String> it = exceptions.keySet().iterator();
        // The order follows HashMap iteration and is not the insertion order. With no exceptions
        // the result is "", and a null id appears as "null".
        while (it.hasNext()) {
            // A comma will be appended for each value except the
            // last since it terminates the list.
            sb.append(it.next());
            if (it.hasNext()) {
                sb.append(COMMA);
            }
        }
        return sb.toString();
    }
}
