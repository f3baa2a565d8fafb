/*
 * Read-only MBean for one row of the unicast forwarding search result: VLAN, MAC address, port and
 * static or dynamic type. The two-argument constructor takes each value by name from an attribute
 * list whose names match those the search table strategy writes. The one-argument constructor
 * leaves empty values and the type "static".
 */
package no.dravivio.im.vines.bridge;

import no.dravivio.common.val.AxxMOIDEnum;
import no.dravivio.im.common.MacAddress;
import no.dravivio.mgt.DefaultDynamicMBean;
import no.dravivio.mgt.MBeanInfo;
import no.dravivio.mgt.MoAttributeList;

public class UnicastForwardingSearchEntry extends DefaultDynamicMBean {

    private static final String ATT_VLANID = "VlanId";
    private static final String ATT_MACADDRESS = "MacAddress";
    private static final String ATT_UNICASTTYPE = "UnicastType";
    private static final String ATT_PORT = "Port";

    private AxxMOIDEnum vlanId = new AxxMOIDEnum();
    private MacAddress macAddress = new MacAddress();
    /**
     * Used only by the one-argument constructor; the list constructor overwrites it.
     */
    private String unicastType = "static";
    private AxxMOIDEnum port = new AxxMOIDEnum();

    public UnicastForwardingSearchEntry(MBeanInfo info) {
        super(info);
    }
    public UnicastForwardingSearchEntry(MBeanInfo info, MoAttributeList list) {
        super(info);
        vlanId = (AxxMOIDEnum) list.getValue(ATT_VLANID);
        macAddress = (MacAddress) list.getValue(ATT_MACADDRESS);
        port = (AxxMOIDEnum) list.getValue(ATT_PORT);
        unicastType = (String) list.getValue(ATT_UNICASTTYPE);
    }

    public AxxMOIDEnum getVlanId() {
        return vlanId;
    }

    public MacAddress getMacAddress() {
        return macAddress;
    }

    public String getUnicastType() {
        return unicastType;
    }

    public AxxMOIDEnum getPort() {
        return port;
    }
}
