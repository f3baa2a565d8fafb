/*
 * Narrows the inherited RID match to notifications whose type id is NT_ALARM.
 */
package no.dravivio.mgt.notification.filter;

import no.dravivio.mgt.RID;
import no.dravivio.mgt.notification.Notification;
import no.dravivio.mgt.notification.NotificationType;

/**
 * Matches the alarm notifications of objects with a given RID.
 */
public class AlarmRIDFilter extends RIDFilter {

    static final long serialVersionUID = 105832325127123L;

    public AlarmRIDFilter(RID rid) {
        super(rid);
    }

    public boolean match(Notification notif) {
        // The type test comes first, so the inherited RID test runs only for alarm notifications.
        return notif.getTypeId() == NotificationType.NT_ALARM && super.match(notif);
    }
}
