package no.dravivio.im;

import no.dravivio.common.AxxIterator;
import no.dravivio.mgt.Mo;
import no.dravivio.mgt.notification.AlarmNotification;

/**
 * MBean for Alarms management object.
 *
 */
public interface AlarmsMBean extends Mo {

    // ============  Current Alarm Operations   =================================== //
    /**
     * Returns the current alarms (IN_ALARM).
     * <p>
     * <b>Note:</b> The Mo cache <b>is not</b> used.
     *
     * @return The IteratorWrapper that holds the alarms.
     */
    public AxxIterator getCurrentAlarms();

    /**
     * Returns the alarm history (HIST_ALARM), i.e. the IN_ALARM, EVENT and
     * PROTECTION_SWITCH.
     *
     * <p>
     * <b>Note:</b> The Mo cache <b>is</b> used.
     *
     * @return The IteratorWrapper that holds the alarms.
     */
    public AxxIterator getHistory();

    /**
     * Returns the alarm history (HIST_ALARM), i.e. the IN_ALARM:s.
     *
     * @return The IteratorWrapper that holds the alarms.
     */
    public AxxIterator getAlarmHistory();

    /**
     * Returns the alarm history (HIST_ALARM), i.e. the <code>Events</code>
     *
     * @return The IteratorWrapper that holds the alarms.
     */
    public AxxIterator getEventHistory();

    /**
     * Returns the alarm history (HIST_ALARM), i.e. the
     * <code>PrtotectionSwitch</code>.
     *
     * @return The IteratorWrapper that holds the alarms.
     */
    public AxxIterator getProtectionSwitchHistory();

    /**
     * Resynchronize the alarm cache.
     */
    public void hardResync();

    /**
     * Resynchronize the alarm cache.
     */
    public void softResync();

    /**
     * Resynchronize the current alarms.
     */
    public Object getRefetch();

    /**
     * Returns the whole alarm cache in the form of an iterator.
     * @return The alarm cache.
     */
    public AxxIterator getCache();

    /**
     * Handle received TMN Alarm notifications.
     *
     * @param n The notification.
     */
    public void handleTMNNotifications(AlarmNotification n);

    /**
     * Returns the TMN alarms.
     *
     * @return The iterator containing the TMN alarms.
     */
    public AxxIterator getCurrentTMNAlarms();
}
