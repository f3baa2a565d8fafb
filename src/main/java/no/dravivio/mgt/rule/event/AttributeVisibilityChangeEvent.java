/*
 * Another stateless event subclass whose constructor passes its four arguments directly to
 * AbstractPropertyChangeEvent.
 */
package no.dravivio.mgt.rule.event;

public class AttributeVisibilityChangeEvent extends
	AbstractPropertyChangeEvent {

    public AttributeVisibilityChangeEvent(Object contextId,
	    String attributeName, Object oldValue, Object newValue) {
	super(contextId, attributeName, oldValue, newValue);
    }

}
