package no.dravivio.il.xmlrpc.eventsync;

import java.util.HashMap;
import java.util.Map;

import no.dravivio.common.AxxIterator;
import no.dravivio.common.eventsynch.SyncSource;
import no.dravivio.mgt.ManagedResource;
import no.dravivio.mgt.MoAttributeList;
import no.dravivio.mgt.notification.Notification;

/**
 * Sends the notifications the device has logged since the last synchronization: for each log
 * (alarms, events, protection switches, TMN notifications) the entries with a device sequence
 * number above the last one sent.
 */
public abstract class AbstractNotificationSyncImpl {

    protected ManagedResource resource;
    /** The equipment's root class, the source of entries that name none. */
    protected String rootClazz;

    /** The last device sequence number sent, by log class. */
    private Map<String, Long> lastSequence = new HashMap<String, Long>();

    public AbstractNotificationSyncImpl(ManagedResource resource, String rootClazz) {
        this.resource = resource;
        this.rootClazz = rootClazz;
    }

    /**
     * Reads the logs and sends the notifications not sent before to the resource's notification
     * handler.
     */
    public void synchronize() {
        SyncSource[] sources = {getAlarmSource(), getEventSource(), getProtSwitchSource(), getTMNNotifSource()};
        for (SyncSource source : sources)
            ((AbstractSyncSource) source).synchronize();
    }

    /**
     * The notification of an entry of one of the logs (as a trap tells of one), or null when the
     * class is the entry class of none of them.
     */
    public Notification mapEntry(String logEntryClass, MoAttributeList entry) {
        SyncSource[] sources = {getAlarmSource(), getEventSource(), getProtSwitchSource(), getTMNNotifSource()};
        for (SyncSource source : sources) {
            // The first log whose entry class matches maps the entry.
            if (((AbstractSyncSource) source).getLogEntryClass().equals(logEntryClass))
                return ((AbstractSyncSource) source).mapToNotification(entry, rootClazz);
        }
        return null;
    }

    protected abstract SyncSource getAlarmSource();

    protected abstract SyncSource getEventSource();

    protected abstract SyncSource getProtSwitchSource();

    protected abstract SyncSource getTMNNotifSource();

    /**
     * One log of the device.
     */
    protected abstract class AbstractSyncSource implements SyncSource {

        protected abstract String getLogClass();

        protected abstract String getLogEntryClass();

        protected abstract String[] getLogEntryAttributes();

        protected abstract Notification mapToNotification(MoAttributeList al, String rootClazz);

        void synchronize() {
            Long last = lastSequence.get(getLogClass());
            long max = last == null ? -1 : last.longValue();
            // A null where means no index filter, no AVLF filtering and no row limit.
            AxxIterator it = resource.getIterator(getLogEntryClass(), null, null, getLogEntryAttributes());
            while (it.hasNext()) {
                for (Object entry : it.next_n(it.getPreferredBatchSize())) {
                    Notification n = mapToNotification((MoAttributeList) entry, rootClazz);
                    // Entries are compared with the number from the previous synchronization, not
                    // the running max, so entries read out of order are all sent.
                    if (n != null && n.getNeSequenceNumber() > (last == null ? -1 : last.longValue())) {
                        resource.getNotificationHandler().handleNotification(n, null);
                        max = Math.max(max, n.getNeSequenceNumber());
                    }
                }
            }
            // If handling throws, neither the close nor the update below runs, and the next
            // synchronization starts from the previous number.
            it.close();
            // Stored even when nothing is new. max then stays at the previous number, or -1 for a
            // log that has always been empty.
            lastSequence.put(getLogClass(), Long.valueOf(max));
        }
    }
}
