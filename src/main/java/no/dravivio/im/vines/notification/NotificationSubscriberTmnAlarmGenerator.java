package no.dravivio.im.vines.notification;

import java.util.ArrayList;
import java.util.Iterator;

import no.dravivio.common.as.ServiceLocator;
import no.dravivio.im.AlarmsMBean;
import no.dravivio.im.IMLookup;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.notification.AlarmNotification;
import no.dravivio.mgt.notification.AlarmNotificationFactory;
import no.dravivio.mgt.notification.NotificationHandler;
import no.dravivio.mgt.notification.SequenceNumberGenerator;
import no.dravivio.mgt.notification.Severity;

/**
 * Server strategy to generate tmn alarms when a NotificationSubscriber table is full.
 * 
 * @see NotificationSubscriberDeleteRowStrategy
 * @see NotificationSubscriberAddRowStrategy
 */
public class NotificationSubscriberTmnAlarmGenerator {

    // resource ids whose alarm has already been cleared, shared across all calls
    private static ArrayList clearedAlarms = new ArrayList();

    /**
     * Raises the table-full warning when the code is "108" and clears it otherwise; it forwards
     * the alarm only when that changes the state.
     */
    public static void updateAlarmState (String code, MOID moid) {
        // only error code "108" raises the alarm, anything else clears it
        AlarmNotification notif = createAlarm(code==null || !code.equals("108"), moid);
        MOID alarm_bean = IMLookup.queryOne(new MOID ("no.dravivio.im.Alarms", "alarms", moid.getResourceId()));
        AlarmsMBean proxy = (AlarmsMBean)IMLookup.createProxy(alarm_bean);
        Iterator iter = proxy.getCurrentTMNAlarms();

        // A clear is sent only once per resource until a new warning is raised, so repeated
        // deletes do not flood clears.
        if (notif.getSeverity().equals(Severity.SEVERITY_CLEARED)) {
            // check if this alarm has already been cleared or if it has been set, then remove it from the cleared list
            if (clearedAlarms.contains(moid.getResourceId())) {
                notif = null;
            } else {
                // The list is static and not synchronized, so it is shared across all NEs and
                // threads.
                clearedAlarms.add(moid.getResourceId());
            }
        } else {
            clearedAlarms.remove(moid.getResourceId());
        }

        // check if there exists the correct notification
        while (iter.hasNext() && notif != null) {
            AlarmNotification o = (AlarmNotification)iter.next();

            if (o.getSeverity().equals(notif.getSeverity()) &&
                o.getAlarmId().equals(notif.getAlarmId()) &&
                o.getSource().equals(notif.getSource())) {

                notif = null;
            }
        }

        // (re-) forward the current alarms
        if (notif != null) {
            // The alarm goes both to the notification handler and to the NE's Alarms bean, so the
            // bean's current alarm list stays in line.
            NotificationHandler notHandler = (NotificationHandler)ServiceLocator.getInstance().lookup("NotificationHandler", true);
            notHandler.handleNotification(notif, null);
            proxy.handleTMNNotifications(notif);
        }
    }

    private static AlarmNotification createAlarm (boolean cleared, MOID moid) {

        Severity severity = null;
        if(!cleared) {
            // Exactly one of the two branches always runs, so severity is never null.
            severity = Severity.SEVERITY_WARNING;
        }
        else if(cleared) {
            severity = Severity.SEVERITY_CLEARED;
        }

        String alarmId = "5.1.5";
        String alarmTxt = "The Notification Subscriber table is full, delete an inactive subscriber to be able to add a new one.";
        String probCause = "FullTable";
        String probCQ = "The Notification Subscriber table is full";

        MOID myNE = IMLookup.getNeMoid (moid);

        // Each call takes a new sequence number, even when the alarm is later dropped as a
        // duplicate.
        AlarmNotification notif = AlarmNotificationFactory.createNotification(myNE, SequenceNumberGenerator.getInstance().getSequnceNumber ());

        notif.setMeMoid(myNE);
        notif.setAdditionalText(alarmTxt);
        notif.setAlarmId(alarmId);
        notif.setAlarmType("tmn");
        notif.setClearable(true);
        notif.setDefinedAggregation(moid);
        notif.setNeTimeStamp(System.currentTimeMillis ());
        notif.setEmsTimeStamp(System.currentTimeMillis ());
        notif.setProbableCause(probCause);
        notif.setProbCauseQual(probCQ);
        notif.setSeverity(severity);

        return notif;
    }
}
