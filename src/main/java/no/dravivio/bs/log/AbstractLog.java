package no.dravivio.bs.log;

import java.util.Iterator;
import java.util.List;

import no.dravivio.common.Logger;
import no.dravivio.common.db.IDataview;
import no.dravivio.common.db.Storage;
import no.dravivio.common.thread.ThreadPool;
import no.dravivio.mgt.DefaultMo;
import no.dravivio.mgt.OperationException;
import no.dravivio.mgt.notification.Notification;
import no.dravivio.mgt.notification.NotificationFilter;

/**
 * Base class for server side logs.
 * This class handles the listening and storing of notifications.
 */
public abstract class AbstractLog extends DefaultMo {

    public static final int MAX_QUEUE_SIZE = 5000;

    /**
     * Reference to the standard logger.
     */
    protected static final Logger log = Logger.getLogger();

    /**
     * The dataview that this class holds.
     */
    private IDataview dataview = null;

    /**
     * Pool for inserting alarms/events.
     */
    private ThreadPool insertPool = null;

    /**
     * Implemented by concrete log plugins.
     * Gets the storage id for this implementation. This string identifies the
     * required storage used by the logs.
     */
    public abstract String getStorageId();

    /**
     * Abstract method for getting a notification filter for this log type.
     * @return the filter that defines which notifications this log matches.
     */
    public abstract NotificationFilter getNotificationFilter();

    /**
     * Called when this implementation is loaded.
     */
    public void onCreate() {
        try {
            // The pool and the dataview are set up before the listener is registered. This way no
            // notification can arrive while either is still null.
            insertPool = new ThreadPool(getStorageId() + "Insert",1,true);
            dataview = Storage.getInstance().getDataview(getStorageId());
            // filter incoming notifications for this log type
            NotificationFilter filter = getNotificationFilter();
            context.getNotificationHandler().addNotificationListener(this,filter,null);
        } 
        catch(Exception e) {
            // Any failure, including listener registration, is reported as "Storage not found"
            // with the cause message.
            throw new OperationException("Storage not found :" + e.getMessage());
        }
    }
    
    /**
     * Wraps a notification so it can be inserted into the store by the insert pool.
     */
    private class NotificationHolder implements Runnable {
        private Notification notification = null;

        public NotificationHolder(Notification notification) {
            this.notification = notification;
        }

        public void run() {
            try {
                // Runs on the insert pool, not on the thread that delivered the notification.
                dataview.insert(null,notification,false);
            }
            catch(Exception e) {
                // The failure is only logged and the notification is dropped. Nothing is rethrown,
                // so the pool keeps handling later inserts.
                log.error("Could not insert Event with id '" + notification.getSequenceNumber() +
                          "' into eventlog. Possible a duplicate. Event : " + notification.toString());
            }
        }
    }

    /**
     * Handles incoming notifications.
     */
    public void handleNotification(Notification notification, Object handback) {
            // There is no filtering here. The filter given at registration decides which
            // notifications reach this method.
            insertPool.invokeLater(new NotificationHolder(notification));
    }

    public void handleNotifications(List<Notification> notifications, Object handback) {
        Iterator<Notification> it = notifications.iterator();
        while(it.hasNext()) {
            // Each notification is queued on its own, in list order.
            handleNotification(it.next(),handback);
        }
    }

    /**
     * Returns the dataview used by this log class.
     * @return a dataview object.
     */
    protected IDataview getDataview() {
        return dataview;
    }
}
