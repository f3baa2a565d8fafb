package no.dravivio.bs.log;

import no.dravivio.common.AxxIterator;
import no.dravivio.mgt.MBeanException;
import no.dravivio.mgt.MOIDList;
import no.dravivio.mgt.notification.NotificationListener;
import no.dravivio.mgt.notification.filter.NotExprFilter;

/**
 * Management interface for the protection switch log; it also receives notifications as a
 * listener.
 */
public interface ProtectionLogMBean extends NotificationListener {

    /**
     * Return an iterator of all protection switch events that match the assigned filter.<p>
     * This operation will throw a <code>NullPointerException</code> if the filter
     * is not assigned a value.
     */
    public AxxIterator getProtectionSwitchNotifications(NotExprFilter filter) throws MBeanException;

    /**
     * Returns the distinct network elements that have stored protection switch records.
     */
    public MOIDList getStoredNetworkElements() throws MBeanException;

}
