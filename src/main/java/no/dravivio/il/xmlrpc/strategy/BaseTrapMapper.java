/*
 * Turns a device's log entries and traps, each given as a MoAttributeList, into alarm, event,
 * protection-switch or TMN notifications. Each public mapper takes its source from source() and a
 * fresh number from the shared SequenceNumberGenerator, then sets the fields of its own kind. It
 * then hands off to common() for the fields that every kind shares. common() also attaches the
 * device's root object, which ne() finds through the MBeanContainer and keeps in the ne field once
 * found.
 */
package no.dravivio.il.xmlrpc.strategy;

import java.util.Date;

import no.dravivio.common.as.ServiceLocator;
import no.dravivio.mgt.MBeanContainer;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDList;
import no.dravivio.mgt.RID;
import no.dravivio.mgt.MoAttributeList;
import no.dravivio.mgt.notification.AlarmNotification;
import no.dravivio.mgt.notification.AlarmNotificationFactory;
import no.dravivio.mgt.notification.EventNotification;
import no.dravivio.mgt.notification.LayerRate;
import no.dravivio.mgt.notification.Notification;
import no.dravivio.mgt.notification.NotificationDictionary;
import no.dravivio.mgt.notification.ProtectionSwitchNotification;
import no.dravivio.mgt.notification.SequenceNumberGenerator;
import no.dravivio.mgt.notification.Severity;
import no.dravivio.mgt.notification.TMNNotification;

/**
 * Makes notifications of the device's log entries and traps, each with the device's root object
 * as its NE: attributes TimeStamp,
 * NotificationId, SequenceNumber (the device's), AdditionalText, Source and the attributes of
 * each kind. Entries without a Source come from the equipment's root class. The mapping is the
 * same for every equipment type.
 */
public class BaseTrapMapper {

    /** The device's root object, once known. */
    private MOID ne;

    public BaseTrapMapper(String eqType) {
    }

    /** Attributes Severity (code), ProbableCause, ProbableCauseQualifier, Reference, LayerRate (code). */
    public Notification mapAlarmEntry(MoAttributeList al, Object rootClazz) {
        String cause = (String) al.getValue("ProbableCause");
        // A missing Severity falls back to warning. The dictionary is asked about clearability
        // only when a cause is present, so a null cause gives a non-clearable alarm.
        Integer severity = (Integer) al.getValue("Severity");
        AlarmNotification n = AlarmNotificationFactory.createNotification(source(al, rootClazz), newSequence(),
                Severity.from_int(severity == null ? Severity._SEVERITY_WARNING : severity.intValue()), cause,
                cause != null && NotificationDictionary.getInstance().getIsClearable(cause));
        if (al.getValue("ProbableCauseQualifier") != null)
            n.setProbCauseQual((String) al.getValue("ProbableCauseQualifier"));
        // The instanceof checks here and below skip both absent values and values of another type,
        // so the notification keeps its defaults.
        if (al.getValue("Reference") instanceof MOID)
            n.setReference((MOID) al.getValue("Reference"));
        if (al.getValue("LayerRate") instanceof Integer)
            n.setLayerRate(LayerRate.from_short(((Integer) al.getValue("LayerRate")).shortValue()));
        // String.valueOf turns a missing NotificationId into the text "null" rather than null. The
        // same holds for the event and switch text fields below.
        n.setAlarmId(String.valueOf(al.getValue("NotificationId")));
        return common(n, al, rootClazz);
    }

    /** Attributes EventType and EventCause. */
    public Notification mapEventEntry(MoAttributeList al, Object rootClazz) {
        EventNotification n = new EventNotification(source(al, rootClazz), newSequence());
        n.setEventType(String.valueOf(al.getValue("EventType")));
        n.setDescription(String.valueOf(al.getValue("EventCause")));
        n.setEventId(String.valueOf(al.getValue("NotificationId")));
        return common(n, al, rootClazz);
    }

    /** Attributes SwitchType, SwitchReason, SwitchAwayFromMO and SwitchToMO. */
    public Notification mapPsEventEntry(MoAttributeList al, Object rootClazz) {
        ProtectionSwitchNotification n = new ProtectionSwitchNotification(source(al, rootClazz), newSequence());
        n.setSwitchType(String.valueOf(al.getValue("SwitchType")));
        n.setSwitchReason(String.valueOf(al.getValue("SwitchReason")));
        // These are plain casts: a null passes through, but a value that is not a MOID throws
        // ClassCastException.
        n.setSwitchFromMO((MOID) al.getValue("SwitchAwayFromMO"));
        n.setSwitchToMO((MOID) al.getValue("SwitchToMO"));
        n.setSwitchId(String.valueOf(al.getValue("NotificationId")));
        return common(n, al, rootClazz);
    }

    /** The NotificationId is the TMN notification type. */
    public Notification mapTMNEntry(MoAttributeList al, Object rootClazz) {
        Integer type = (Integer) al.getValue("NotificationId");
        // A missing NotificationId gives TMN type 0.
        TMNNotification n = new TMNNotification(type == null ? 0 : type.intValue(), source(al, rootClazz), newSequence());
        return common(n, al, rootClazz);
    }

    private Notification common(Notification n, MoAttributeList al, Object rootClazz) {
        // rootClazz is cast to String here and in source(), so callers must pass the root class
        // name as a String.
        n.setMeMoid(ne(al.getResourceId(), (String) rootClazz));
        n.setAdditionalText((String) al.getValue("AdditionalText"));
        // SequenceNumber widens from Integer to long, and TimeStamp is stored as epoch
        // milliseconds from Date.getTime().
        if (al.getValue("SequenceNumber") instanceof Integer)
            n.setNeSequenceNumber(((Integer) al.getValue("SequenceNumber")).longValue());
        if (al.getValue("TimeStamp") instanceof Date)
            n.setNeTimeStamp(((Date) al.getValue("TimeStamp")).getTime());
        return n;
    }

    /**
     * The device's object of the equipment's root class, which the entries come from.
     */
    MOID ne(RID rid, String rootClazz) {
        // Only a null cache triggers the lookup. When the query finds no root object, the result
        // stays null and the next call queries again. Once a root is found, later calls return it
        // without looking at rid.
        if (ne == null) {
            MBeanContainer container = (MBeanContainer) ServiceLocator.getInstance().lookup("MBeanContainer", true);
            // Queries the resource for objects of the root class; when several match, the first in
            // the list is used.
            MOIDList roots = container.getMResource(rid).queryMBeans(new MOID(rootClazz, null, rid));
            ne = roots.isEmpty() ? null : roots.getMOID(0);
        }
        return ne;
    }

    private static MOID source(MoAttributeList al, Object rootClazz) {
        Object source = al.getValue("Source");
        // A Source that is absent, is not a MOID, or is a null MOID falls back to an object of the
        // root class in the entry's resource, with no object id.
        if (source instanceof MOID && !((MOID) source).isNull())
            return (MOID) source;
        return new MOID((String) rootClazz, null, al.getResourceId());
    }

    private static long newSequence() {
        // Each call draws the next number from the generator singleton. Every notification
        // therefore gets its own number, separate from the device's SequenceNumber.
        return SequenceNumberGenerator.getInstance().getSequnceNumber();
    }
}
