/*
 * Narrows the inherited RID match to notifications whose type id is NT_EVENT.
 */
package no.dravivio.mgt.notification.filter;

import no.dravivio.mgt.RID;
import no.dravivio.mgt.notification.Notification;
import no.dravivio.mgt.notification.NotificationType;

/**
 * Matches the event notifications of objects with a given RID.
 */
public class EventRIDFilter extends RIDFilter {

    static final long serialVersionUID = 1754766445547L;

    public EventRIDFilter(RID rid) {
        super(rid);
    }

    public boolean match(Notification notif) {
        // The type test comes first, so the inherited RID test runs only for event notifications.
        return notif.getTypeId() == NotificationType.NT_EVENT && super.match(notif);
    }
}
