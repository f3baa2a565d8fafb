/*
 * Plugs four device logs (alarm, event, protection switch and TMN notification) into the inherited
 * notification synchroniser. Each inner source tells the base sync code which log to read: log
 * class and OID, entry class, entry OID prefix and the attribute names to fetch per entry. Each
 * source then turns a fetched entry into a Notification through the one trap mapper built in the
 * constructor. The four get*Source factories are the hooks the base class calls; each call returns
 * a fresh source object.
 */
package no.dravivio.im.vines.notification;

import no.dravivio.common.eventsynch.SyncSource;
import no.dravivio.il.xmlrpc.eventsync.AbstractNotificationSyncImpl;
import no.dravivio.il.xmlrpc.strategy.BaseTrapMapper;
import no.dravivio.mgt.ManagedResource;
import no.dravivio.mgt.MoAttributeList;
import no.dravivio.mgt.notification.Notification;

public class NotificationSyncImpl extends AbstractNotificationSyncImpl {
    /**
     * Created once per resource from its equipment type and shared by all four sources, so every
     * log is mapped with the same equipment-specific rules.
     */
    private BaseTrapMapper trapMapper;

    public NotificationSyncImpl(ManagedResource resource, String rootClazz) {
        super(resource, rootClazz);
        // The resource and root class go to the superclass first; only then is the mapper built,
        // because it needs the resource's equipment type.
        trapMapper = new BaseTrapMapper(resource.getEquipmentType());
    }

    /**
     * Returns a new AlarmSource on every call; no instance is cached here.
     */
    protected SyncSource getAlarmSource() {
        return new AlarmSource();
    }

    protected SyncSource getEventSource() {
        return new EventSource();
    }

    protected SyncSource getProtSwitchSource() {
        return new ProtSwitchSource();
    }

    protected SyncSource getTMNNotifSource() {
        return new TMNNotifSource();
    }

    /**
     * Describes the alarm log; its entries carry severity and probable-cause data on top of the
     * common fields.
     */
    class AlarmSource extends AbstractSyncSource {

        AlarmSource() {
            super();
        }

        protected String getLogClass() {
            return "no.dravivio.im.vines.notification.AlarmLog";
        }

        /**
         * The log itself is addressed by a bare OID, while its entries use the colon-terminated
         * prefix from getLogEntryOid.
         */
        protected String getLogOid() {
            return "2";
        }

        protected String getLogEntryClass() {
            return "no.dravivio.im.vines.notification.AlarmLogEntry";
        }

        /**
         * Ends with a colon, unlike the log OID, so it reads as a prefix; each source follows the
         * same pattern (3:, 57:, 142:, 250:).
         */
        protected String getLogEntryOid() {
            return "3:";
        }

        /**
         * The first five names are common to all four sources; the rest are alarm-specific and are
         * what mapAlarmEntry can draw on.
         */
        protected String[] getLogEntryAttributes() {
            return new String[]{"TimeStamp", "NotificationId", "SequenceNumber", "AdditionalText", "Source",
                    "Severity", "ProbableCause", "ProbableCauseQualifier", "Reference", "LayerRate"};
        }

        protected Notification mapToNotification(MoAttributeList al, String rc) {
            // Passes rootClazz rather than the rc argument, as the other three sources also do.
            return trapMapper.mapAlarmEntry(al, rootClazz);
        }
    }

    class EventSource extends AbstractSyncSource {

        EventSource() {
            super();
        }

        protected String getLogClass() {
            return "no.dravivio.im.vines.notification.EventLog";
        }

        protected String getLogOid() {
            return "56";
        }

        protected String getLogEntryClass() {
            return "no.dravivio.im.vines.notification.EventLogEntry";
        }

        protected String getLogEntryOid() {
            return "57:";
        }

        protected String[] getLogEntryAttributes() {
            // EventType and EventCause are the only fields beyond the common five.
            return new String[]{"TimeStamp", "NotificationId", "SequenceNumber", "AdditionalText",
                    "Source", "EventType", "EventCause"};
        }

        protected Notification mapToNotification(MoAttributeList al, String rc) {
            return trapMapper.mapEventEntry(al, rootClazz);
        }
    }

    class ProtSwitchSource extends AbstractSyncSource {

        ProtSwitchSource() {
            super();
        }

        protected String getLogClass() {
            return "no.dravivio.im.vines.notification.ProtectionSwitchLog";
        }

        protected String getLogOid() {
            return "141";
        }

        protected String getLogEntryClass() {
            return "no.dravivio.im.vines.notification.ProtectionSwitchLogEntry";
        }

        protected String getLogEntryOid() {
            return "142:";
        }

        protected String[] getLogEntryAttributes() {
            // Besides the common five, carries the switch type and reason plus the objects
            // switched away from and to.
            return new String[]{"TimeStamp", "NotificationId", "SequenceNumber", "AdditionalText",
                    "Source", "SwitchType", "SwitchReason", "SwitchAwayFromMO", "SwitchToMO"};
        }

        protected Notification mapToNotification(MoAttributeList al, String rc) {
            return trapMapper.mapPsEventEntry(al, rootClazz);
        }
    }

    class TMNNotifSource extends AbstractSyncSource {

        TMNNotifSource() {
            super();
        }

        protected String getLogClass() {
            return "no.dravivio.im.vines.notification.TMNNotificationLog";
        }

        protected String getLogOid() {
            return "249";
        }

        protected String getLogEntryClass() {
            return "no.dravivio.im.vines.notification.TMNNotificationLogEntry";
        }

        protected String getLogEntryOid() {
            return "250:";
        }

        protected String[] getLogEntryAttributes() {
            // Requests only the five common fields, so mapTMNEntry sees no type-specific
            // attributes.
            return new String[]{"TimeStamp", "NotificationId", "SequenceNumber", "AdditionalText", "Source"};
        }

        protected Notification mapToNotification(MoAttributeList al, String rc) {
            return trapMapper.mapTMNEntry(al, rootClazz);
        }

    }

}
