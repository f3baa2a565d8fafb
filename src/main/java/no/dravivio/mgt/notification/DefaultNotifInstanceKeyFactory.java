/*
 * Stateless singleton that turns an alarm notification into a string key built from the fields
 * this code treats as identifying it; every other notification gets no key.
 */
package no.dravivio.mgt.notification;

class DefaultNotifInstanceKeyFactory implements NotifInstanceKeyFactory {
    private static final DefaultNotifInstanceKeyFactory INSTANCE = new DefaultNotifInstanceKeyFactory();

    static DefaultNotifInstanceKeyFactory getInstance() {
        return INSTANCE;
    }

    /**
     * Joins source, NE timestamp, probable cause, qualifier and severity with underscores. For
     * example, "ne1_1000_LOS__Major" results when the qualifier is empty. Returns null for any
     * notification that is not an AlarmNotification.
     */
    public Object createKey(Notification notif) {
        Object key = null;
        if (notif instanceof AlarmNotification) {
            //Alarm attributes defining a unique alarm
            AlarmNotification alarm = (AlarmNotification)notif;
            StringBuilder uniqueIdSB = new StringBuilder();
            uniqueIdSB.append(alarm.getSource()).append("_");
            uniqueIdSB.append(alarm.getNeTimeStamp());
            uniqueIdSB.append("_").append(alarm.getProbableCause());
            uniqueIdSB.append("_").append(alarm.getProbCauseQual());
            uniqueIdSB.append("_").append(alarm.getSeverity());
            key = uniqueIdSB.toString();
        }
        return key;
    }
}
