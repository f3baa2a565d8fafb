package no.dravivio.im;

import java.io.Serializable;

import no.dravivio.common.AxxIterator;
import no.dravivio.mgt.DefaultMo;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.notification.NotificationFilter;

/**
 * Implementation of <code>CurrentAlarmsMBean</code>.
 */
public class CurrentAlarms extends DefaultMo
        implements CurrentAlarmsMBean, Serializable {

    private static final String ATT_ALARMS = "Alarms";

    /**
     * Returns the current alarms (IN_ALARM).
     * <p>
     * <b>Note:</b> The Mo cache <b>is not</b> used.
     *
     * @return The IteratorWrapper that holds the alarms.
     */
    public AxxIterator getAlarms() {
        return (AxxIterator) resource.getAttribute(moid, ATT_ALARMS);
    }

    /**
     * Returns the current alarms (IN_ALARM); the filter is not applied.
     *
     * <p>
     * <b>Note:</b> The Mo cache <b>is not</b> used.
     *
     * @return The IteratorWrapper that holds the alarms.
     */
    public AxxIterator getFilteredAlarms(NotificationFilter filter) {
        // The filter is ignored; the same iterator as getAlarms is returned.
        return getAlarms();
    }

    /**
     * Number of current alarms; always returns 0.
     */
    public int getNumAlarms() {
        return 0;
    }

    /**
     * Every overload returns 0 regardless of the filter or MOID given.
     */
    public int getNumAlarms(NotificationFilter filter) {
        return 0;
    }

    public int getNumAlarms(MOID moid, NotificationFilter filter) {
        return 0;
    }
}
