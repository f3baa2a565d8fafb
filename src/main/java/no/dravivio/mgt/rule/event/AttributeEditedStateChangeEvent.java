/*
 * Distinct event type whose constructor forwards context, attribute and both values unchanged to
 * AbstractPropertyChangeEvent.
 */
package no.dravivio.mgt.rule.event;

public class AttributeEditedStateChangeEvent extends
	AbstractPropertyChangeEvent {

    public AttributeEditedStateChangeEvent(Object context, String attribute,
	    Object oldValue, Object newValue) {
	super(context, attribute, oldValue, newValue);
    }

}
