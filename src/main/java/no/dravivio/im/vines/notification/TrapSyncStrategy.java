/*
 * Supplies the inherited trap sync logic with the alarms active now, from two places. Device
 * alarms come straight from the resource's CurrentAlarmsEntry table; TMN alarms come from the
 * management server's Alarms object for the same resource.
 */
package no.dravivio.im.vines.notification;

import no.dravivio.common.AxxIterator;
import no.dravivio.common.EmptyIterator;
import no.dravivio.common.as.ServiceLocator;
import no.dravivio.il.xmlrpc.XmlRpcResource;
import no.dravivio.il.xmlrpc.strategy.AbstractTrapSyncStrategy;
import no.dravivio.mgt.MBeanException;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.ManagedResource;
import no.dravivio.mgt.ManagementServer;

public class TrapSyncStrategy extends AbstractTrapSyncStrategy {
  

    protected AxxIterator getCurrentAlarmsIterator(ManagedResource resource) {
        // Passes null for all three optional arguments, so every row with every attribute is
        // requested.
        return ((XmlRpcResource) resource)
                .getIterator("no.dravivio.im.vines.notification.CurrentAlarmsEntry", null, null, null);
    }
    
    protected AxxIterator getTMNAlarmsIterator(ManagedResource resource){
        ServiceLocator locator = ServiceLocator.getInstance();
        ManagementServer server = (ManagementServer) locator.lookup(
                "ManagementServer", true);
        // Keyed by the resource's RID, so each resource reads its own TMN alarm set.
        MOID alarms = new MOID("no.dravivio.im.Alarms", "alarms", resource.getRID());
        try {
            // The attribute value is cast to an iterator, so the server must return one for
            // CurrentTMNAlarms.
            return (AxxIterator) server.getAttribute(alarms, "CurrentTMNAlarms");
        } catch (MBeanException ex) {
            // Only MBeanException is caught: it is logged and an empty iterator is returned, so
            // the sync goes on without TMN alarms; a failed lookup or cast is not caught here.
            log.error("getTMNAlarmsIterator", ex);
            return EmptyIterator.getInstance();
        }
    }

  

}
