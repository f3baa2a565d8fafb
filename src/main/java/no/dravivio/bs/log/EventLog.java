/*
 * Stores each event-type notification in the "eventlog" dataview and answers queries on it.
 * onCreate must run first: it fetches the dataview and registers this object as a listener
 * filtered by EventLogFilter. Incoming notifications are wrapped in NotificationHolder and queued
 * on a static ThreadPool shared by all instances, whose worker does the insert. getEvents and
 * getStoredNetworkElements read the same dataview that the worker writes to.
 */
package no.dravivio.bs.log;

import java.util.Iterator;
import java.util.List;

import no.dravivio.common.AxxIterator;
import no.dravivio.common.AxxIteratorWrapper;
import no.dravivio.common.Logger;
import no.dravivio.common.db.IDataview;
import no.dravivio.common.db.Storage;
import no.dravivio.common.msg.DatabaseException;
import no.dravivio.common.thread.ThreadPool;
import no.dravivio.mgt.DefaultMo;
import no.dravivio.mgt.MBeanException;
import no.dravivio.mgt.MOIDList;
import no.dravivio.mgt.OperationException;
import no.dravivio.mgt.notification.Notification;
import no.dravivio.mgt.notification.NotificationFilter;
import no.dravivio.mgt.notification.NotificationType;
import no.dravivio.mgt.notification.filter.NotExprFilter;

/**
 * The Server side implementation of the EventLogMBeam interface.
 * This class handles the listening and storing of events.
 */
public class EventLog extends DefaultMo implements EventLogMBean
{
    /**
     * Reference to the standard logger.
     */
    private static Logger log = Logger.getLogger();

    /** The dataview that this class holds.
     */
    private IDataview dataview = null;

    private static final String STORAGE_ID = "eventlog";

    /**
     * Pool for inserting events.
     */
    private static final ThreadPool insertPool = new ThreadPool("EventlogInsert",1,true);

    /**
     * If the lookup or the registration throws, only the cause's message is carried into the
     * OperationException.
     */
    public void onCreate() {
        try {
            dataview = Storage.getInstance().getDataview(STORAGE_ID);
            EventLogFilter filter = new EventLogFilter();
            // The listener is registered after the dataview is assigned, so inserts queued because
            // of this registration find it set.
            context.getNotificationHandler().addNotificationListener(this,filter,null);
        } 
        catch(Exception e) {
            throw new OperationException("Storage not found :" + e.getMessage());
        }
    }

    /**
     * Notification filter for logs.
     */
    public static class EventLogFilter implements NotificationFilter {
        public boolean match(Notification notification) {
            // Selection rests on the type id alone, and any other type id is rejected.
            return (notification.getTypeId() == NotificationType.NT_EVENT);
        }
    }

    /**
     * Used for invoking before inserting notification into the store.
     */
    private class NotificationHolder implements Runnable {
        private Notification notification = null;

        public NotificationHolder(Notification notification) {
            this.notification = notification;
        }

        /**
         * Runs on the pool's thread. A failed insert is logged without its exception and dropped,
         * with no retry, so later queued notifications still get inserted.
         */
        public void run() {
            try {
                dataview.insert(null,notification,false);
            }
            catch(Exception e) {
                log.error("Could not insert Event with id '" + notification.getSequenceNumber() +
                          "' into eventlog. Possible a duplicate. Event : " + notification.toString());
            }
        }
    }

    /**
     * No filter check happens here, so a direct call queues anything; selection relies on the
     * filter given at registration.
     */
    public void handleNotification(Notification notification, Object handback) {
            insertPool.invokeLater(new NotificationHolder(notification));
    }

    public void handleNotifications(List notifications, Object handback) {
        Iterator it = notifications.iterator();
        while(it.hasNext()) {
            // A non-Notification element throws ClassCastException, and the elements already
            // queued stay queued.
            handleNotification((Notification)it.next(),handback);
        }
    }

    /**
     * The wrapper applies PERMISSION, which drops results whose source has no classname or lacks
     * read permission.
     */
    public AxxIterator getEvents(NotExprFilter filter) throws MBeanException {
        try {
            // Get result from storage
            AxxIterator it = dataview.query(filter.getFilter());
            // Filter out unauthorized networkelements using iterator wrapper and predicate
            return new AxxIteratorWrapper(it,AbstractEventStorage.PERMISSION);
        }
        catch(DatabaseException e) {
            log.error("Query '"+filter.getFilter() +"' could not be executed",e);
            throw new MBeanException(e);
        }
    }

    public MOIDList getStoredNetworkElements() throws MBeanException {
        try {
            // RES_NE selects the distinct network-element result. Unlike in getEvents, a database
            // error here is rethrown without being logged.
            return (MOIDList)dataview.get(AbstractEventStorage.RES_NE);
        }
        catch( DatabaseException e) {
            throw new MBeanException(e);
        }
    }

}
