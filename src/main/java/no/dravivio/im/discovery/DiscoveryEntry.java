/*
 * Dynamic MBean for one row of the discovery table. Each attribute write is stored through the
 * superclass first, then passed on to the DiscoveryService found through ServiceLocator, and then
 * published as an AVC. rescan likewise only hands the row's MOID to that service, and getNetwork
 * reads the stored Network value as an IpMask.
 */
package no.dravivio.im.discovery;

import no.dravivio.common.as.ServiceLocator;
import no.dravivio.im.common.IpMask;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.DefaultDynamicMBean;
import no.dravivio.mgt.MBeanException;
import no.dravivio.mgt.MBeanInfo;
import no.dravivio.mgt.OperationException;

import org.apache.log4j.Category;

public class DiscoveryEntry extends DefaultDynamicMBean {

    public static final String ATTR_NETWORK = "Network";

    private static Category cat = Category.getInstance("im.discovery.DiscoveryEntry");

    public DiscoveryEntry(MBeanInfo info) {
        super(info);
    }

    /**
     * Henter DiscoveryService fra ServiceLocator.
     */
    private DiscoveryService getDiscoveryService() {
        ServiceLocator locator = ServiceLocator.getInstance();
        return
                (DiscoveryService) locator.lookup("DiscoveryService", false);
    }

    /**
     * Fortell Discovery systemet at attributtene har endret seg.
     * @param attributes Attributene
     */
    @Override
    public AttributeList setAttributes(AttributeList attributes) throws MBeanException, OperationException {
        if (cat.isDebugEnabled()) {
            cat.debug("setAttribute");
        }

        // The values are stored here before the service is told, so the service sees the row
        // already updated; this result is what the method returns.
        AttributeList retvalue = super.setAttributes(attributes);

        DiscoveryService service = getDiscoveryService();
        // The full incoming list is forwarded, not the list the superclass returned.
        service.setAttributes(moid, attributes);

        /* Publiser i AVC */
        sendAVC(attributes);
        return retvalue;
    }

    /**
     * Henter ut nettverket
     * @return Nettverket
     */
    public IpMask getNetwork() {
        Object result = resource.getAttribute(moid, ATTR_NETWORK);
        // TODO: dolk bort String
        if (result instanceof String) {
            // Network can be held as a String or an IpMask; a String is parsed into a new IpMask
            // on each call, and the stored value stays a String.
            result = new IpMask((String) result);
        }
        // A null result comes back as null, and a value of any other type makes this cast throw
        // ClassCastException.
        return (IpMask) result;
    }

    /**
     * Starter en ny skanning av denne discoveryentryen.
     */
    public void rescan() {

        if (cat.isDebugEnabled()) {
            cat.debug("rescan" + moid);
        }

        DiscoveryService service = getDiscoveryService();
        service.rescan(moid);
    }
}
