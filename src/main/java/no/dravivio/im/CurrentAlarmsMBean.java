package no.dravivio.im;

import no.dravivio.common.AxxIterator;
import no.dravivio.mgt.Mo;

/**
 * MBean for CurrentAlarms management object.
 *
 */
public interface CurrentAlarmsMBean extends Mo {

    /**
     * Returns the current alarms (IN_ALARM).
     * <p>
     * <b>Note:</b> The Mo cache <b>is not</b> used.
     *
     * @return The IteratorWrapper that holds the alarms.
     */
    public AxxIterator getAlarms();
}
