/*
 * Management interface offering read-only access to an alarm history iterator.
 */
package no.dravivio.im;

import no.dravivio.common.AxxIterator;
import no.dravivio.mgt.Mo;

public interface AlarmHistoryMBean extends Mo{

    public AxxIterator getHistory();

}
