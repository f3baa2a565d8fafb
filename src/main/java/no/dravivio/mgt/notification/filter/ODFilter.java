/*
 * Matches object-deletion notifications whose source is a MOID of the class given at construction;
 * a notification of any other type, or with a source that is not a MOID, never matches.
 */
package no.dravivio.mgt.notification.filter;

import no.dravivio.mgt.MOID;
import no.dravivio.mgt.notification.Notification;
import no.dravivio.mgt.notification.NotificationFilter;
import no.dravivio.mgt.notification.NotificationType;

/**
 * Matches the deletion of objects of a given class.
 */
public class ODFilter implements NotificationFilter {

    static final long serialVersionUID = 7365220518860137411L;

    private String classname;

    public ODFilter(String classname) {
        this.classname = classname;
    }

    public boolean match(Notification notification) {
        // The instanceof test guards the cast; a source MOID whose class name is null does not
        // match.
        return notification.getTypeId() == NotificationType.NT_OBJECT_DELETION
                && notification.getSource() instanceof MOID
                && classname.equals(((MOID) notification.getSource()).getClassname());
    }
}
