/*
 * Event subclass that adds only a fixed serialVersionUID and passes context, attribute name and
 * both values straight to its base.
 */
package no.dravivio.mgt.rule.event;

public class AccessibilityStateChangeEvent extends AbstractPropertyChangeEvent {

    private static final long serialVersionUID = -2925231487468837218L;

    public AccessibilityStateChangeEvent(Object contextId,
	    String attributeName, Object oldValue, Object newValue) {
	super(contextId, attributeName, oldValue, newValue);
    }

}
