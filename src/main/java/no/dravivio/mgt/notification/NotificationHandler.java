package no.dravivio.mgt.notification;

/**
 * Generic interface for notification handlers that can receive and send notifications. When
 * receiving notification producers, a notification handler shall pass notifications to registered
 * notification listeners
 * 
 */
public interface NotificationHandler extends NotificationListener, NotificationBroadcaster {
}
