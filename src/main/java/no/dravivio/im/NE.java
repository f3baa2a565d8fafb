package no.dravivio.im;

import no.dravivio.im.common.ComProperties;
import no.dravivio.mgt.MBeanInfo;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.RID;
import no.dravivio.mgt.security.AxxLoginException;

/**
 * A network element of the TMN ("NE:&lt;ip&gt;"). When managed, its equipment is loaded by
 * {@link NeDiscovery} from its IPAddress, NEType, CommunityString, User and Password, under a
 * resource named by the IP address.
 */
public class NE extends GeneralNE implements NEMBean {

    public NE(MBeanInfo info) {
        super(info);
    }

    /**
     * A new element, as discovery creates it; the factory gives it its MBeanInfo after.
     */
    public NE(Boolean created) {
        // The flag is not used. The MBeanInfo stays null until the factory sets it.
        super(null);
    }

    private String getString(String attName) {
        // Attributes are read through the resource under this element's MOID, and the cast
        // requires them to be text.
        return (String) resource.getAttribute(moid, attName);
    }

    /**
     * Logs on to the element and loads its equipment.
     */
    protected MOID loadEquipment() throws AxxLoginException {
        String ip = getString(ATTR_IPADDRESS);
        // The IP address is both the login target and the resource id, so each element loads into
        // its own resource.
        return NeDiscovery.getInstance().load(ip, getString("CommunityString"), getString("User"),
                                              getString("Password"), new RID(ip));
    }

    /**
     * Loads the root of the equipment of a managed element at start up.
     */
    protected MOID loadEquipmentRoot() {
        String ip = getString(ATTR_IPADDRESS);
        String user = getString("User");
        String password = getString("Password");
        // The user and password go into the ComProperties and are also passed separately.
        return NeDiscovery.getInstance().loadRoot(getString(ATTR_NETYPE), new ComProperties(ip, user, password),
                                                  user, password, new RID(ip));
    }

    protected void loadEquipmentChildren() {
        // Children are loaded under the equipment resource of this element, by its NE type.
        NeDiscovery.getInstance().loadChildren(getEqRID(), getString(ATTR_NETYPE));
    }
}
