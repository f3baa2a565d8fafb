package no.dravivio.mgt.notification;

/**
 * This interface should be implemented by Notification types that should be deduplicated, 
 * i.e. multiple instances of the same notification should be aggregated
 */
public interface NotifInstanceKeyFactory {
    
    /**
     * Creates a unique key for the given notification or returns null
     * if the notification should not be handled with a cache (deduplicating)
     * 
     * @param notif the notification
     * @return the key object identifying the notification or null
     */
    Object createKey(Notification notif);

    
}
