/*
 * Static helpers that find management beans through IMLookup: the single EquipmentLocator under
 * DBResource, the equipments it lists for a property value, and the proxy for the discovery
 * Entries table.
 */
package no.dravivio.im.discovery;

import no.dravivio.common.Logger;
import no.dravivio.im.IMLookup;
import no.dravivio.mgt.AxxMBTableMBean;
import no.dravivio.mgt.MBeanProxy;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDList;
import no.dravivio.mgt.ManagementServer;
import no.dravivio.mgt.Mo;
import no.dravivio.mgt.RID;
import no.dravivio.mgt.TableRef;

/**
 * <p/>
 * En Hjelpeklasse for å finne nodes
 *
 */
public class DiscoveryLookup {

    private static Logger log = Logger.getLogger();

    public static EquipmentLocatorMBean getEquipmentLocator() {
        // Queries for exactly one EquipmentLocator in DBResource and wraps its MOID in a proxy
        // that is cast to the MBean interface.
        Mo bean = IMLookup.createProxy(IMLookup.queryOne(new MOID(null, "EquipmentLocator", new RID("DBResource"))));
        return (EquipmentLocatorMBean) bean;
    }

    public static MOIDList getEquipmentsWithProperty(String property, Object value) {
        EquipmentLocatorMBean bean = getEquipmentLocator();
        return bean.getEquipments(property, value);
    }

    /**
     * Henter ut det eine DiscoveryTable
     *
     * @return DiscoveryTable MBean, null hvis den ikke kan hentes
     */
    public static AxxMBTableMBean getDiscoveryTable() {
        AxxMBTableMBean entries = null;

        try {
            // The Discovery bean is addressed by a fixed MOID; its Entries attribute holds a
            // TableRef whose MOID is turned into a table proxy.
            MOID moid = MOID.createMOID("MOID[no.dravivio.im.discovery.Discovery,Discovery,DBResource]");
            ManagementServer server = IMLookup.getMS();

            TableRef ref = (TableRef) server.getAttribute(moid, "Entries");

            entries = (AxxMBTableMBean) MBeanProxy.createInstance(ref.getMoid(), server);

        } catch (Exception e) {
            // Any failure, including a missing Entries reference, is only logged, so callers must
            // handle a null table.
            log.error("Could not retrieve discovery table", e);
        }

        return entries;
    }
}
