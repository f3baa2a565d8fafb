/*
 * MBean log for protection-switch notifications. Only notifications of type NT_PROTECTION_SWITCH
 * are delivered to it. It reads them back through the dataview of the storage with id
 * "protectionlog", and a DatabaseException from that dataview is rethrown as an MBeanException.
 */
package no.dravivio.bs.log;

import no.dravivio.common.AxxIterator;
import no.dravivio.common.AxxIteratorWrapper;
import no.dravivio.common.db.IDataview;
import no.dravivio.common.msg.DatabaseException;
import no.dravivio.mgt.MBeanException;
import no.dravivio.mgt.MOIDList;
import no.dravivio.mgt.notification.NotificationFilter;
import no.dravivio.mgt.notification.NotificationType;
import no.dravivio.mgt.notification.filter.NotExprFilter;
import no.dravivio.mgt.notification.filter.TypeFilter;

public class ProtectionLog extends AbstractLog implements ProtectionLogMBean {

    public AxxIterator getProtectionSwitchNotifications(NotExprFilter filter) throws MBeanException {
        try {
            IDataview dataview = getDataview();
            // The filter's expression string is passed to the dataview as the query.
            AxxIterator it = dataview.query(filter.getFilter());
            // The result is wrapped with the storage's PERMISSION before it is handed to callers.
            return new AxxIteratorWrapper(it, AbstractEventStorage.PERMISSION);
        } catch (DatabaseException e) {
            log.error("Query '" + filter.getFilter() + "' could not be executed", e);
            throw new MBeanException(e);
        }
    }

    public MOIDList getStoredNetworkElements() throws MBeanException {
        try {
            IDataview dataview = getDataview();
            // The storage's getSql resolves "queryDistNe" to its list of distinct network
            // elements; it returns null for any other id.
            return (MOIDList)dataview.get("queryDistNe");
        } catch (DatabaseException e) {
            throw new MBeanException(e);
        }
    }

    /**
     * Get the id of the storage used by this log.
     *
     * @return The storage id.
     */
    @Override
    public String getStorageId() {
        return "protectionlog";
    }

    /**
     * Return the <code>NotificationFilter</code> to check a notification against
     * before delivering it to this <code>ProtectionLog</code>.
     *
     * @return The filter.
     * @see NotificationFilter
     */
    @Override
    public NotificationFilter getNotificationFilter() {
        return new TypeFilter(NotificationType.NT_PROTECTION_SWITCH);
    }
}
