package no.dravivio.bs.log;

import no.dravivio.common.AxxIterator;
import no.dravivio.mgt.MBeanException;
import no.dravivio.mgt.MOIDList;
import no.dravivio.mgt.notification.NotificationListener;
import no.dravivio.mgt.notification.filter.NotExprFilter;

/**
 * Management interface for the alarmlog class.
 */
public interface AlarmLogMBean extends NotificationListener
{
    /**
     * Gets the alarms matching the specified filter.
     * @return AxxIterator contating the alarms.
     * @param filter NotExprFilter object containing the filter to apply.
     * @exception MBeanException on Management errors.
     */
    public AxxIterator getAlarms(NotExprFilter filter) throws MBeanException;

    /**
     * Returns the network elements read from alarm log storage under AbstractEventStorage.RES_NE.
     * Storage errors are rethrown as MBeanException.
     */
    public MOIDList getStoredNetworkElements() throws MBeanException;

        /**
     * Returns the nr of stored alarms.
     * @return the nr of alarms.
     */
    public Integer getStoredAlarms() throws MBeanException;

}
