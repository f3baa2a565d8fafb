package no.dravivio.mgt.notification.filter;

import no.dravivio.mgt.notification.Notification;
import no.dravivio.mgt.notification.NotificationFilter;

/**
 * A filter that selects notifications by a key: listeners registered with filters of one class
 * are looked up by the key the filter finds in each notification, instead of each filter being
 * asked in turn.
 */
public interface KeyFilter extends NotificationFilter {

    /**
     * @return the key this filter selects
     */
    Object getKey();

    /**
     * @return the key of the notification, or null if it has none
     */
    Object findKey(Notification notification);
}
