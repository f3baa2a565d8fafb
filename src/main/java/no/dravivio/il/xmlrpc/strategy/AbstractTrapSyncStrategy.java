package no.dravivio.il.xmlrpc.strategy;

import java.util.HashMap;
import java.util.Map;

import no.dravivio.common.AxxIterator;
import no.dravivio.common.Logger;
import no.dravivio.il.xmlrpc.XmlRpcAdapter;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.ManagedResource;
import no.dravivio.mgt.MoAttributeList;
import no.dravivio.mgt.notification.AlarmNotification;
import no.dravivio.mgt.notification.NeMgtNotification;
import no.dravivio.mgt.notification.SequenceNumberGenerator;
import no.dravivio.mgt.notification.Severity;

/**
 * Operation that aligns the alarms known here (TMN alarms) with the device's current alarms:
 * device alarms not known are raised, known alarms the device no longer has are cleared. An
 * alarm is known by its source and probable cause. The alarms are sent between the NE's alarm
 * resynchronization start and end, after which the alarms of the NE not sent again are cleared.
 * Returns the number of notifications sent.
 */
public abstract class AbstractTrapSyncStrategy extends OperationStrategy {

    protected static Logger log = Logger.getLogger(AbstractTrapSyncStrategy.class);

    /** The device's current alarm entries (MoAttributeLists). */
    protected abstract AxxIterator getCurrentAlarmsIterator(ManagedResource resource);

    /** The alarms known here (AlarmNotifications). */
    protected abstract AxxIterator getTMNAlarmsIterator(ManagedResource resource);

    public Object invoke(Object[] params, XmlRpcAdapter adapter, OperationEntry opEntry) {
        ManagedResource resource = AbstractTrapHistoryStrategy.getResource(params);
        BaseTrapMapper mapper = new BaseTrapMapper(resource.getEquipmentType());
        String rootClass = AbstractTrapHistoryStrategy.getRootClass(resource);

        // Keyed by source and probable cause. When two TMN alarms share a key, only the last one
        // is kept.
        Map<String, AlarmNotification> known = new HashMap<String, AlarmNotification>();
        AxxIterator tmn = getTMNAlarmsIterator(resource);
        while (tmn.hasNext()) {
            for (Object o : tmn.next_n(tmn.getPreferredBatchSize()))
                known.put(key((AlarmNotification) o), (AlarmNotification) o);
        }
        int sent = 0;
        // May be null when the device has no object of the root class; the resync notifications
        // then carry a null NE.
        MOID ne = mapper.ne(resource.getRID(), rootClass);
        // Start goes out before any alarm and end goes out after the clears, so every notification
        // sent falls between the two.
        resource.getNotificationHandler().handleNotification(resynch(NeMgtNotification.NE_ALARMRESYNCH_START, ne), null);
        AxxIterator current = getCurrentAlarmsIterator(resource);
        while (current.hasNext()) {
            for (Object o : current.next_n(current.getPreferredBatchSize())) {
                AlarmNotification alarm = (AlarmNotification) mapper.mapAlarmEntry((MoAttributeList) o, rootClass);
                // A matched alarm is taken out of known, so what is left after this loop is what
                // the device no longer has. A second device entry whose key was already matched is
                // raised again.
                if (known.remove(key(alarm)) == null) {
                    resource.getNotificationHandler().handleNotification(alarm, null);
                    sent++;
                }
            }
        }
        for (AlarmNotification gone : known.values()) {
            // The clear is a copy of the known alarm with a fresh sequence number, its old
            // severity as the previous severity, and severity cleared.
            AlarmNotification clear = (AlarmNotification) gone.clone();
            clear.setSequenceNumber(SequenceNumberGenerator.getInstance().getSequnceNumber());
            clear.setPrevSeverity(gone.getSeverity());
            clear.setSeverity(Severity.SEVERITY_CLEARED);
            resource.getNotificationHandler().handleNotification(clear, null);
            sent++;
        }
        resource.getNotificationHandler().handleNotification(resynch(NeMgtNotification.NE_ALARMRESYNCH_END, ne), null);
        log.debug("Alarm synchronization sent " + sent + " notifications");
        // The count leaves out the start and end notifications.
        return Integer.valueOf(sent);
    }

    private static NeMgtNotification resynch(int type, MOID ne) {
        NeMgtNotification n = new NeMgtNotification(type, ne);
        n.setMeMoid(ne);
        return n;
    }

    private static String key(AlarmNotification alarm) {
        // A null probable cause gives "<source>/null", so such alarms still match each other.
        return alarm.getSource() + "/" + alarm.getProbableCause();
    }
}
