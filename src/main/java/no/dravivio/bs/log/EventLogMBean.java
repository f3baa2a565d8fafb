package no.dravivio.bs.log;

import no.dravivio.common.AxxIterator;
import no.dravivio.mgt.MBeanException;
import no.dravivio.mgt.MOIDList;
import no.dravivio.mgt.notification.NotificationListener;
import no.dravivio.mgt.notification.filter.NotExprFilter;

/**
 * Management interface for the EventLog class.
 */
public interface EventLogMBean extends NotificationListener
{
    /**
     * Gets the events matching the specified filter.
     * @return AxxIterator object used for Iterating the result.
     * @param filter NotExprFilter object from where results are filtered.
     * @exception MBeanException on mangement error.
     */
    public AxxIterator getEvents(NotExprFilter filter) throws MBeanException;

    /**
     * Returns the network elements read from event log storage under AbstractEventStorage.RES_NE.
     * Storage errors are rethrown as MBeanException.
     */
    public MOIDList getStoredNetworkElements() throws MBeanException;
}
