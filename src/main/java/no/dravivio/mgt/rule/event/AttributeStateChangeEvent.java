/*
 * Separate event class that adds no state and hands every constructor argument to
 * AbstractPropertyChangeEvent.
 */
package no.dravivio.mgt.rule.event;

public class AttributeStateChangeEvent extends AbstractPropertyChangeEvent {

    public AttributeStateChangeEvent(Object contextId, String attributeName,
	    Object oldValue, Object newValue) {
	super(contextId, attributeName, oldValue, newValue);
    }

}
