package no.dravivio.bs.log;

import java.util.Iterator;
import java.util.List;

import no.dravivio.bs.fm.apc.DefaultAPF;
import no.dravivio.common.AxxIterator;
import no.dravivio.common.AxxIteratorWrapper;
import no.dravivio.common.Logger;
import no.dravivio.common.db.IDataview;
import no.dravivio.common.db.IStorage;
import no.dravivio.common.db.Storage;
import no.dravivio.common.msg.DatabaseException;
import no.dravivio.common.thread.ThreadPool;
import no.dravivio.mgt.MBeanException;
import no.dravivio.mgt.MOIDList;
import no.dravivio.mgt.OperationException;
import no.dravivio.mgt.notification.AlarmNotification;
import no.dravivio.mgt.notification.MgtInfo;
import no.dravivio.mgt.notification.Notification;
import no.dravivio.mgt.notification.NotificationFilter;
import no.dravivio.mgt.notification.filter.NotExprFilter;

/**
 * This class handles the logging of Alarms.
 * Notifications are stored on a separate thread using <code>NotificationHolder</code>.
 */
public class AlarmLog extends DefaultAPF implements AlarmLogMBean
{
    private static Logger log = Logger.getLogger();

    private static final String STORAGE_ID = "alarmlog";

    /**
     * Filter that determines if current notification is stored.
     */
    private AlarmLogFilter filter = null;

    /**
     * The dataview that this class holds.
     */
    private IDataview dataview;

    /**
     * Pool for inserting alarms.
     */
    private static final ThreadPool insertPool = new ThreadPool("AlarmlogInsert",1,true);

    /**
     * Notification filter for the AlarmLog class.
     */
    private static class AlarmLogFilter implements NotificationFilter {

        /**
         * Matches alarms whose alarm log info is not 2.
         */
        public boolean match(Notification notification) {
            if(notification instanceof AlarmNotification) {
                AlarmNotification alarm = (AlarmNotification)notification;
                // A notification that is not an AlarmNotification is never stored.
                return (alarm.getManagementInfo()).getAlarmLogInfo() != MgtInfo.NO_LOG;
            }
            else {
                return false;
            }
        }
    }

    /**
     * The holder class is used for enveloping incoming notifications, so storage of
     * the notifications can be handled asynchronously.
     */
    private class NotificationHolder implements Runnable {
        private Notification notification = null;

        public NotificationHolder(Notification notification) {
            this.notification = notification;
        }

        /**
         * Executed by separate thread when queued.
         */
        public void run() {
            try {
                dataview.insert(null,notification,false);
            }
            catch(Exception e) {
                // The failed alarm is logged with its cause and dropped, and the pool thread
                // carries on.
                log.error("Could not insert Alarm with id '" + notification.getSequenceNumber() + "' into alarmlog",e);
            }
        }
    }

    /**
     * Callback for incoming notifications.
     */
    @Override
    public void handleNotification(Notification notification, Object handback) {
        // Needs onCreate to have run, since filter is null until then. Only matching alarms are
        // queued.
        if(filter.match(notification)) {
            insertPool.invokeLater(new NotificationHolder(notification));
        }
    }

    /**
     * Each element goes through handleNotification, so the filter applies to every one.
     */
    @Override
    public void handleNotifications(List notifications, Object handback) {
        Iterator<Notification> it = notifications.iterator();
        while(it.hasNext()) {
            handleNotification(it.next(),handback);
        }
    }

    public AxxIterator getAlarms(NotExprFilter exprfilter) throws MBeanException {
        try {
            // Get result from storage
            AxxIterator it = dataview.query(exprfilter.getFilter());
            // Filter out unauthorized networkelements using iterator wrapper and predicate
            return new AxxIteratorWrapper(it,AbstractEventStorage.PERMISSION);
        }
        catch(DatabaseException e) {
            // The database error is logged with the query text, then rethrown as MBeanException.
            log.error("Query '"+exprfilter.getFilter() +"' could not be executed",e);
            throw new MBeanException(e);
        }
    }

    public MOIDList getStoredNetworkElements() throws MBeanException {
        try {
            // Reads the RES_NE result from the alarm log storage.
            return (MOIDList)dataview.get(AbstractEventStorage.RES_NE);
        }
        catch( DatabaseException e) {
            throw new MBeanException(e);
        }
    }

    /**
     * Returns the nr of stored alarms.
     * @return the nr of alarms.
     */
    public Integer getStoredAlarms() throws MBeanException {
        try {
            return dataview.size(null);
        }
        catch( DatabaseException e) {
            throw new MBeanException(e);
        }
    }

    public void onCreate() {
        try {
            IStorage storage = Storage.getInstance();
            dataview = storage.getDataview(STORAGE_ID);
            // The filter is created only after the dataview lookup succeeds. If the lookup fails,
            // filter stays null.
            filter = new AlarmLogFilter();
        } 
        catch(Exception e) {
            throw new OperationException("Storage not found :" + e.getMessage());
        }
    }

    @Override
    public String getGroup() { return "out"; }

}
