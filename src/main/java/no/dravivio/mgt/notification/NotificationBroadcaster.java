package no.dravivio.mgt.notification;

import no.dravivio.mgt.MBeanNotificationInfo;

/**
 * Represents notification broadcaster.
 * 
 */
public interface NotificationBroadcaster {

    /**
     * Get the array of MBean notification info.
     * 
     * @return The MBean notification info.
     */
    public MBeanNotificationInfo[] getNotificationInfo();

    /**
     * Add notification listener to current broadcaster.
     * 
     * @param listener
     *            The notification listener to add.
     * @param filter
     *            The notification filter.
     * @param handback
     *            The handback.
     * @throws IllegalArgumentException
     *             Throws {@link IllegalArgumentException} if listener is null.
     */
    public void addNotificationListener(NotificationListener listener, NotificationFilter filter,
            Object handback) throws java.lang.IllegalArgumentException;

    /**
     * Remove a notification listener.
     * 
     * @param listener
     *            The notification listener to remove.
     */
    public void removeNotificationListener(NotificationListener listener);
}
