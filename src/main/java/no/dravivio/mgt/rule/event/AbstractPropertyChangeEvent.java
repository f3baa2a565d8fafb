/*
 * Base for the rule event types: a PropertyChangeEvent whose source is the context id, carrying an
 * untyped userData slot that callers set and read.
 */
package no.dravivio.mgt.rule.event;

import java.beans.PropertyChangeEvent;

public abstract class AbstractPropertyChangeEvent extends PropertyChangeEvent {

    private Object userData;

    public AbstractPropertyChangeEvent(Object contextId, String attributeName,
	    Object oldValue, Object newValue) {
	// EventObject rejects a null source, so contextId must not be null.
	super(contextId, attributeName, oldValue, newValue);

    }

    public Object getUserData() {
	return userData;
    }

    public void setUserData(Object id) {
	this.userData = id;
    }

}
