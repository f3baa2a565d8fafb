/*
 * Reads three logs of the resource that the operation targets, in a fixed order: alarm, event,
 * then protection switch. Each entry is mapped to a notification by a trap mapper built for the
 * resource's equipment type, and the notifications are collected into one list that is returned as
 * an iterator. Subclasses supply only the three log class names. The resource is looked up through
 * the MBean container in the service locator, and the root class passed to every mapping comes
 * from the config manager's loader type manager.
 */
package no.dravivio.il.xmlrpc.strategy;

import java.util.ArrayList;
import java.util.List;

import no.dravivio.common.AxxIterator;
import no.dravivio.common.AxxIteratorWrapper;
import no.dravivio.common.as.ServiceLocator;
import no.dravivio.common.config.ConfigManager;
import no.dravivio.il.xmlrpc.XmlRpcAdapter;
import no.dravivio.mgt.MBeanContainer;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.ManagedResource;
import no.dravivio.mgt.MoAttributeList;
import no.dravivio.mgt.deploy.EqConfigContainer;
import no.dravivio.mgt.notification.Notification;

/**
 * Operation that reads the device's alarm, event and protection switch logs and returns their
 * entries as notifications, in that order.
 */
public abstract class AbstractTrapHistoryStrategy extends OperationStrategy {

    /**
     * Class name of the alarm log; its entries go through mapAlarmEntry.
     */
    protected abstract String getAlarmLogClassname();

    /**
     * Class name of the event log; its entries go through mapEventEntry.
     */
    protected abstract String getEventLogClassname();

    /**
     * Class name of the protection switch log; its entries go through mapPsEventEntry.
     */
    protected abstract String getProtectionSwitchLogClassname();

    public Object invoke(Object[] params, XmlRpcAdapter adapter, OperationEntry opEntry) {
        ManagedResource resource = getResource(params);
        BaseTrapMapper mapper = new BaseTrapMapper(resource.getEquipmentType());
        String rootClass = getRootClass(resource);
        List<Notification> history = new ArrayList<Notification>();
        String[] logs = {getAlarmLogClassname(), getEventLogClassname(), getProtectionSwitchLogClassname()};
        for (int i = 0; i < logs.length; i++) {
            // A query with no further arguments is made for each log.
            AxxIterator it = resource.getIterator(logs[i], null, null, null);
            try {
                while (it.hasNext()) {
                    // Entries are read in batches of the iterator's preferred size until hasNext
                    // is false; an empty log adds nothing.
                    for (Object o : it.next_n(it.getPreferredBatchSize())) {
                        MoAttributeList entry = (MoAttributeList) o;
                        history.add(i == 0 ? mapper.mapAlarmEntry(entry, rootClass)
                                : i == 1 ? mapper.mapEventEntry(entry, rootClass) : mapper.mapPsEventEntry(entry, rootClass));
                    }
                }
            } finally {
                // Closing in finally releases each log's query even when reading or mapping an
                // entry throws.
                it.close();
            }
        }
        // The list is complete before it is wrapped, so the caller iterates over entries already
        // read from all three logs.
        return new AxxIteratorWrapper(history);
    }

    /**
     * The resource of the object the operation is on (params[0]).
     */
    static ManagedResource getResource(Object[] params) {
        // params[0] must be a MOID; anything else throws ClassCastException.
        MOID moid = (MOID) params[0];
        // The container is looked up by name; the MOID's resource id selects the resource.
        return ((MBeanContainer) ServiceLocator.getInstance().lookup("MBeanContainer", true))
                .getMResource(moid.getResourceId());
    }

    /**
     * The root class of the resource's equipment type, for the trap mapper.
     */
    static String getRootClass(ManagedResource resource) {
        // The container for the resource's equipment type is cast to EqConfigContainer and only
        // its root class is used.
        return ((EqConfigContainer) ConfigManager.Default.lookup().getTypeManager("loader")
                .getContainer(resource.getEquipmentType(), true)).getRootClass();
    }
}
