package no.dravivio.mgt.impl;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import no.dravivio.common.as.BaseService;
import no.dravivio.common.as.DefaultBaseService;
import no.dravivio.mgt.MBeanNotificationInfo;
import no.dravivio.mgt.notification.AlarmNotification;
import no.dravivio.mgt.notification.KeyFilterContainer;
import no.dravivio.mgt.notification.Notification;
import no.dravivio.mgt.notification.NotificationFilter;
import no.dravivio.mgt.notification.NotificationHandler;
import no.dravivio.mgt.notification.NotificationListener;
import no.dravivio.mgt.notification.NotificationSenderThread;
import no.dravivio.mgt.notification.NotificationType;
import no.dravivio.mgt.notification.filter.KeyFilter;

/**
 * Implementation of NotificationHandler.
 * NotificationHandler is responsible for sending notifications to listeners.<p>
 * 
 * Sending notifications is done by holding a {@link no.dravivio.mgt.notification.NotificationSenderThread}, which is an effective way
 * of sending notifications asynchronously. Notifications to {@link no.dravivio.mgt.notification.NotificationListener}s
 * are done by adding them to the 
 * <code>NotificationHandler</code> using
 * <code>addNotificationListener</code> method.
 * <p>
 * When being informed about new notifications, the handler matches the listeners
 * with their respective {@link no.dravivio.mgt.notification.NotificationFilter}, or,
 * if the filter is a {@link no.dravivio.mgt.notification.filter.KeyFilter}, asks
 * the {@link no.dravivio.mgt.notification.KeyFilterContainer} for that filter type
 * for the matching listeners.
 * It then hands the message for every listener that got matching conditions to the
 * {@link no.dravivio.mgt.notification.NotificationSenderThread}.
 * <p>
 */
public class NotificationHandlerImpl extends DefaultBaseService
                                     implements NotificationHandler, BaseService
{
    /**
     * Shared across all instances and only incremented in startup, to give unnamed sender threads
     * distinct names such as NotificationHandler1.
     */
    private static int senderCount = 0;
    private NotificationSenderThread sender;
    private Object listenerLock = new Object();
    private Object almListenerLock = new Object();

    /**
     * Listeners without a key filter are kept one entry per listener, so adding the same listener
     * again replaces its filter and handback.
     */
    private Map<NotificationListener,ListenerEntry> listeners = new ConcurrentHashMap<>();
    private Map<NotificationListener,ListenerEntry> almListeners = new ConcurrentHashMap<>();
    /**
     * Key-filtered listeners are grouped by filter class; each container is read and changed only
     * under the matching lock.
     */
    private Map<Class<? extends KeyFilter>, KeyFilterContainer> keyFilterContainers = new ConcurrentHashMap<>();
    private Map<Class<? extends KeyFilter>, KeyFilterContainer> almKeyFilterContainers = new ConcurrentHashMap<>();

    public NotificationHandlerImpl() {
        // Empty
    }

    /**
     * Constructs NotificationHandler with predefined NotificationSenderThread.
     * Use this constructor if there already exists another NotificationSenderThread
     * that should work with this handler.
     */
    public NotificationHandlerImpl(NotificationSenderThread sender) {
        this.sender = sender;
    }

    public int getListenerCount() {
        // Counts only non-alarm listeners with a null or non-key filter; key-filtered listeners
        // are held in the containers and are not included.
        return listeners.size();
    }

    /**
     * Returns the NotificationSenderThread currently holded by the NotificationHandler.
     */
    public NotificationSenderThread getSenderThread() {
        return sender;
    }

    /**
     * Sends a notification to all listeners.
     * Listeners registered with a KeyFilter are looked up through the container for
     * their filter type. Others are individually tested for matching
     * conditions. This method does not guarantee notification will reach it's listeners
     * in the same order as they were added to the the NotificationHandler.
     */
    public void handleNotification(Notification notif, Object callback) {
        // Notifications arriving before startup or after shutdown are dropped silently.
        if (!isReady()) {
            return;
        }

        // Alarm notifications go only to the alarm tables; all others go only to the regular
        // tables, which receive the same registrations.
        if (notif instanceof AlarmNotification) {
            // Send to alarm listeners
            sendNotification(notif, callback, sender, almListeners, almKeyFilterContainers, almListenerLock);
        } else {
            sendNotification(notif, callback, sender, listeners, keyFilterContainers, listenerLock);
        }
    }

    private void sendNotification(Notification notif, Object callback, NotificationSenderThread sender,
                                  Map<NotificationListener,ListenerEntry> listeners, Map<Class<? extends KeyFilter>, KeyFilterContainer> keyFilterContainers, Object lock)
    {
        /* Process old-style filters */
        Iterator<ListenerEntry> entryIter = listeners.values().iterator();
        while (entryIter.hasNext()) {
            ListenerEntry entry = entryIter.next();
            NotificationFilter filter = entry.filter;
            // A null filter matches every notification.
            if (filter == null || filter.match(notif)) {
                sender.add(notif, entry.listener, entry.handback);
            }
        }

        /* Process new style filters */
        Iterator<Class<? extends KeyFilter>> iter = keyFilterContainers.keySet().iterator();
        while (iter.hasNext()) {
            Class<? extends KeyFilter> filterClass = iter.next();
            if (filterClass != null) {
                synchronized (lock) {
                    // The lookup is repeated under the lock because removal may drop an empty
                    // container between reading the key and locking.
                    KeyFilterContainer currentContainer = keyFilterContainers.get(filterClass);
                    if (currentContainer == null) {
                        continue;
                    }
                    Vector containerListeners = currentContainer.getListeners(notif);
                    Iterator listenIter = containerListeners.iterator();
                    while (listenIter.hasNext()) {
                        NotificationListener currentListener = (NotificationListener)listenIter.next();
                        // Key-filter matches are sent with the handback registered with the
                        // listener, like the entries above.
                        sender.add(notif, currentListener, currentContainer.getCallback(currentListener));
                    }
                }
            }
        } // End loop through filter classes
    } // End sendNotification

    public void handleNotifications(List<Notification> notifs, Object callback) {
        Iterator<Notification> iter = notifs.iterator();
        while (iter.hasNext()) {
            Notification notif = iter.next();
            handleNotification(notif, callback);
        }
    }

    /**
     * Returns a list containing the notification types that the
     * MBean can send.
     */
    public MBeanNotificationInfo[] getNotificationInfo() {
        return NotificationType.getNotificationTypes();
    }
    
    /** 
     * Adds a NotificationListener with the NotificationFilter specified. 
     * The listener will receive notifications sent from the NotificationHandler.<p>
     *
     * The method called for receiving the notification is the
     * handleNotification method of the NotificationListener interface. 
     * @param listener - the listener which will receive notifications sent
     *                    by the DynamicMBean
     * @param filter - the filter to apply to received notifications
     * @param handback - the context to be sent along wth the notification
     *		when sending it to the listener
     * @exception IllegalArgumentException if listener is null.
     */
    public void addNotificationListener(NotificationListener listener,
                                        NotificationFilter filter,
                                        Object handback)
                                        throws IllegalArgumentException
    {
        if (listener == null) {
            throw new IllegalArgumentException("Listener null");
        }
        // A listener is registered twice, once for regular and once for alarm notifications, so
        // the choice between the two tables is made per notification when sending.
        if (filter instanceof KeyFilter) {
            KeyFilter keyFilter = (KeyFilter)filter;
            Class<? extends KeyFilter> filterClass = keyFilter.getClass();
            if (filterClass != null) {
                synchronized (listenerLock) {
                    KeyFilterContainer container = keyFilterContainers.get(filterClass);
                    // The first filter of a given class builds the container for that class; later
                    // filters of the same class are added to it.
                    if (container == null) {
                        container = new KeyFilterContainer(keyFilter);
                        keyFilterContainers.put(filterClass, container);
                    }
                    container.addListener(listener, keyFilter, handback);
                }
            }
        } else {
            ListenerEntry entry = new ListenerEntry(listener, filter, handback);
            listeners.put(listener, entry);
        }
        // Mirrors the block above for the alarm tables, using a separate lock so alarm and regular
        // delivery do not block each other.
        if (filter instanceof KeyFilter) {
            KeyFilter keyFilter = (KeyFilter)filter;
            Class<? extends KeyFilter> filterClass = keyFilter.getClass();
            if (filterClass != null) {
                synchronized (almListenerLock) {
                    KeyFilterContainer container = almKeyFilterContainers.get(filterClass);
                    if (container == null) {
                        container = new KeyFilterContainer(keyFilter);
                        almKeyFilterContainers.put(filterClass, container);
                    }
                    container.addListener(listener, keyFilter, handback);
                }
            }
        } else {
            ListenerEntry entry = new ListenerEntry(listener, filter, handback);
            almListeners.put(listener, entry);
        }
    }

    public void removeNotificationListener(NotificationListener listener) {
        // A null listener is ignored here, whereas adding one throws.
        if (listener == null) {
            return;
        }
        // Remove old style filters
        listeners.remove(listener);
        // Remove new style filters
        Iterator<Class<? extends KeyFilter>> iter = keyFilterContainers.keySet().iterator();
        while (iter.hasNext()) {
            Object key = iter.next();
            if (key != null) {
                synchronized (listenerLock) {
                    KeyFilterContainer currentContainer = keyFilterContainers.get(key);
                    if (currentContainer == null) {
                        continue;
                    }
                    currentContainer.removeListener(listener);
                    // Empty containers are dropped so sending no longer iterates filter classes
                    // with no listeners.
                    if (currentContainer.getListenerCount() == 0) {
                        keyFilterContainers.remove(key);
                    }
                }
            }
        } // End while

        // Alarms
        // Remove old style filters
        almListeners.remove(listener);
        // Remove new style filters
        Iterator<Class<? extends KeyFilter>> almIter = almKeyFilterContainers.keySet().iterator();
        while (almIter.hasNext()) {
            Object key = almIter.next();
            if (key != null) {
                synchronized (almListenerLock) {
                    KeyFilterContainer currentContainer = almKeyFilterContainers.get(key);
                    if (currentContainer == null) {
                        continue;
                    }
                    currentContainer.removeListener(listener);
                    if (currentContainer.getListenerCount() == 0) {
                        almKeyFilterContainers.remove(key);
                    }
                }
            }
        } // End while
    }

    /* Private helper classes - begin */

    private static class ListenerEntry {
        NotificationListener listener;
        NotificationFilter filter;
        Object handback;

        ListenerEntry(NotificationListener listener, NotificationFilter filter, Object handback) {
            this.listener = listener;
            this.filter = filter;
            this.handback = handback;
        }
    }

    /* Private helper classes - end */

    @Override
    public void startup() {
        // A sender passed to the constructor is reused; otherwise one is created, named after the
        // service or numbered when the service has no name.
        if (sender == null) {
            String senderName = getName();
            if (senderName == null) {
                senderName = "NotificationHandler" + (++senderCount);
            }
            sender = new NotificationSenderThread(senderName);
        }
        super.startup();
    }

    @Override
    public synchronized void shutdown() {
        // The base service is shut down before the sender is disposed, and all listener tables are
        // cleared, so listeners must register again after a restart.
        super.shutdown();
        if (sender != null) {
            sender.dispose();
            sender = null;
        }
        listeners.clear();
        keyFilterContainers.clear();
        almListeners.clear();
        almKeyFilterContainers.clear();
    }
}
