package no.dravivio.mgt.notification;

import java.io.Serializable;

/**
 * Represents a filter for notifications.
 * 
 */
public interface NotificationFilter extends Serializable {

    /**
     * This method is invoked before notification is sent to registered listener.
     * 
     * @param notification
     *            The notification.
     * @return True if notification is enabled, false otherwise.
     * @see NotificationListener
     */
    boolean match(Notification notification);

}
