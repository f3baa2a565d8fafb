/*
 * Event type with no members of its own, built by forwarding context, attribute name and old and
 * new values.
 */
package no.dravivio.mgt.rule.event;

public class AttributeValueChangeEvent extends AbstractPropertyChangeEvent {

    public AttributeValueChangeEvent(Object contextId, String attributeName,
	    Object oldValue, Object newValue) {
	super(contextId, attributeName, oldValue, newValue);
    }

}
