package no.dravivio.mgt.notification;

import java.util.EventListener;
import java.util.List;

/**
 * Receives Notification.
 * 
 */
public interface NotificationListener extends EventListener {

    /**
     * Receive single notification from the broadcaster.
     * 
     * @param notification
     *            The notification.
     * @param handback
     */
    void handleNotification(Notification notification, Object handback);

    /**
     * Receive multiple notifications from the broadcaster. This is used to be able to give the
     * listener a chance to handle the received Notifications as a group (aggregating)
     * 
     * @param notifications
     *            The notifications.
     * @param handback
     */
    void handleNotifications(List<Notification> notifications, Object handback);
}
