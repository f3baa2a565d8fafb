package no.dravivio.im;

import java.io.Serializable;
import java.util.HashMap;

import no.dravivio.common.AxxIterator;
import no.dravivio.common.AxxIteratorWrapper;
import no.dravivio.mgt.DefaultMo;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.notification.AlarmNotification;
import no.dravivio.mgt.notification.NotificationFilter;
import no.dravivio.mgt.notification.Severity;

/**
 * Implementation of <code>AlarmsMBean</code>.
 */
public class Alarms extends DefaultMo implements AlarmsMBean, Serializable {

    public static final String ATTR_CURRENT = "CurrentAlarms";
    public static final String ATTR_HARDRESYNC = "HardResync";
    public static final String ATTR_SOFTRESYNC = "SoftResync";
    public static final String ATTR_HISTORY = "History";
    public static final String ATTR_ALARM_HISTORY = "AlarmHistory";
    public static final String ATTR_EVENT_HISTORY = "EventHistory";
    public static final String ATTR_PROTECTION_SWITCH_HISTORY = "ProtectionSwitchHistory";
    public static final String ATTR_REFETCH = "Refetch";
    public static final String ATTR_CACHE = "Cache";

    /**
     * Local cache for TMN Alarms received.
     */
    private HashMap tmn_alarms_repository = new HashMap();

    /**
     * Returns the current alarms (IN_ALARM).
     * <p>
     * <b>Note:</b> The Mo cache <b>is not</b> used.
     *
     * @return The IteratorWrapper that holds the alarms.
     */
    public AxxIterator getCurrentAlarms() {
        // Every getter reads straight from the resource by attribute name, so the ATTR_ names must
        // match what the resource answers to.
        return (AxxIterator) resource.getAttribute(moid, ATTR_CURRENT);
    }

    /**
     * Returns the alarm history (HIST_ALARM), i.e. the IN_ALARM, EVENT and
     * PROTECTION_SWITCH.
     *
     * <p>
     * <b>Note:</b> The Mo cache <b>is</b> used.
     *
     * @return The IteratorWrapper that holds the alarms.
     */
    public AxxIterator getHistory() {
        return (AxxIterator) resource.getAttribute(moid, ATTR_HISTORY);
    }

    /**
     * Returns the alarm history (HIST_ALARM), i.e. the IN_ALARM:s.
     */
    public AxxIterator getAlarmHistory() {
        return (AxxIterator) resource.getAttribute(moid, ATTR_ALARM_HISTORY);
    }

    /**
     * Returns the alarm history (HIST_ALARM), i.e. the <code>Events</code>
     *
     * @return The IteratorWrapper that holds the alarms.
     */
    public AxxIterator getEventHistory() {
        return (AxxIterator) resource.getAttribute(moid,
                ATTR_EVENT_HISTORY);
    }

    /**
     * Returns the alarm history (HIST_ALARM), i.e. the
     * <code>PrtotectionSwitch</code>.
     */
    public AxxIterator getProtectionSwitchHistory() {
        return (AxxIterator) resource.getAttribute(moid,
                ATTR_PROTECTION_SWITCH_HISTORY);
    }

    /**
     * Resynchronize the current alarms.
     */
    public Object getRefetch() {
        return resource.getAttribute(moid, ATTR_REFETCH);
    }

    public AxxIterator getCache() {
        return (AxxIterator) resource.getAttribute(moid, ATTR_CACHE);
    }

    public void hardResync() {
        // The result is discarded; reading the attribute is what triggers the resync on the
        // resource side.
        resource.getAttribute(moid, ATTR_HARDRESYNC);
    }

    public void softResync() {
        resource.getAttribute(moid, ATTR_SOFTRESYNC);
    }

    /**
     * Returns the TMN alarms.
     *
     * @return The iterator containing the TMN alarms.
     */
    public AxxIterator getCurrentTMNAlarms() {
        AxxIteratorWrapper tmn_alarms;

        // The lock guards only the copy of the values into the wrapper; every update in
        // handleTMNNotifications takes the same lock, so a reader never sees a half-applied
        // change.
        synchronized (tmn_alarms_repository) {
            tmn_alarms =
                    new AxxIteratorWrapper(tmn_alarms_repository.
                    values());
        }
        return tmn_alarms;
    }

    /**
     * Handle received TMN Alarm notifications.
     *
     * @param n The notification.
     */
    public void handleTMNNotifications(AlarmNotification n) {
        // Notifications that are not clearable are ignored entirely and never reach the
        // repository.
        if (n.isClearable()) {
            synchronized (tmn_alarms_repository) {
                // Name is alarmID + source.
                String key = n.getAlarmId() + n.getSource();
                // Severity value 5 marks a clearing notification: it removes the alarm stored
                // under the same key instead of adding one.
                boolean cleared = ((n.getSeverity().value() == Severity._SEVERITY_CLEARED) ? true : false);

                if (cleared) {
                    tmn_alarms_repository.remove(key);
                } else {
                    // A repeated raise for a key already held keeps the first notification; a
                    // clear for an unknown key does nothing.
                    if (!tmn_alarms_repository.containsKey(key)) {
                        tmn_alarms_repository.put(key, n);
                    }
                }
            }
        }
    }

    /**
     * Returns the current alarms (IN_ALARM); the filter is not applied.
     *
     * <p>
     * <b>Note:</b> The Mo cache <b>is not</b> used.
     *
     * @return The IteratorWrapper that holds the alarms.
     */
    public AxxIterator getFilteredCurrentAlarms(NotificationFilter filter) {
        // The filter argument is ignored; callers get the same iterator as getCurrentAlarms.
        return getCurrentAlarms();
    }

    /**
     * Number of current alarms; always returns 0.
     */
    public int getNumAlarms() {
        return 0;
    }

    /**
     * Both overloads return 0 whatever the filter or MOID passed.
     */
    public int getNumAlarms(NotificationFilter filter) {
        return 0;
    }

    public int getNumAlarms(MOID moid, NotificationFilter filter) {
        return 0;
    }
}
