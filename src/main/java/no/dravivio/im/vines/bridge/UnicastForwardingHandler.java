/*
 * Holds the parameters of the unicast forwarding search as an MBean: the search VLAN, the lowest
 * MAC to list, the cast type, and a management VLAN. The search table strategy reads VlanId,
 * MACAddress, Unicast, PortEnum and MaxRows from this bean. Each VLAN getter builds a fresh enum
 * against the current container and copies the previously stored value string into it. The
 * constraint is rebuilt on every read while the selection is kept.
 */
package no.dravivio.im.vines.bridge;

import no.dravivio.common.val.AxxEnum;
import no.dravivio.common.val.AxxMOIDEnum;
import no.dravivio.im.common.MacAddress;
import no.dravivio.mgt.AttributesOperationException;
import no.dravivio.mgt.DefaultDynamicMBean;
import no.dravivio.mgt.MBeanInfo;

public class UnicastForwardingHandler extends DefaultDynamicMBean {
    private AxxMOIDEnum searchVlan = null;
    /**
     * Default lower bound for the MAC filter applied by the search.
     */
    private MacAddress searchMac = new MacAddress("00:00:00:00:00:00");
    private AxxEnum searchCasttype = null;
    private AxxMOIDEnum manageVlan = null;

    private static final String ENUM_SEARCH_VLANS = "UNICAST_SEARCH_VLANENUM";
    private static final String ENUM_SEARCH_TYPES = "UNICAST_SEARCH_TYPEENUM";
    private static final String ENUM_ETH_PORTS = "ETHERNET_L2_PORT_LIST";
    private static final String ENUM_MGMT_VLANS = "UNICAST_MANAGE_VLANENUM";


    public UnicastForwardingHandler(MBeanInfo info) {
        super(info);
    }

    public AxxMOIDEnum getVlanId() {
        AxxMOIDEnum vlanEnum = new AxxMOIDEnum(ENUM_SEARCH_VLANS,getContainerId());
        String val = null;
        if (searchVlan != null)
            val = (String)searchVlan.getValue();
        // The new enum replaces the stored one before the old value is copied in; with no earlier
        // value it keeps its own default.
        searchVlan = vlanEnum;
        if (val != null)
            vlanEnum.setValue(val);
			
        return searchVlan;
    }

    public void setVlanId(AxxMOIDEnum newValue) {
        searchVlan = newValue;
    }
    
    public MacAddress getMACAddress(){
    	return searchMac;
    }
    public Integer getMaxRows(){
    	// Taken from the attribute's declared default in the MBean info; no field stores it and
    	// there is no setter.
    	return (Integer) this.getMBeanInfo().getAttribute("MaxRows").getDefaultValue();
    }

    public void setMACAddress(MacAddress newMac) {

        // Only a six-byte address is accepted; null or any other length throws and leaves the
        // previous MAC in place.
        if (newMac != null && newMac.byteValue().length == 6)
            searchMac = newMac;
        else throw new AttributesOperationException("Not a valid MAC Address");
    }
    
    public AxxEnum getUnicast() {
        if (searchCasttype == null) {
            searchCasttype = new AxxEnum(ENUM_SEARCH_TYPES,getContainerId());
        }
        return searchCasttype;
    }
    public void setUnicast(AxxEnum newUnicast) {
        // Created lazily so a set can come before any get; only the value is copied, so the stored
        // enum keeps the constraint of this container.
        if (searchCasttype == null) {
            searchCasttype = new AxxEnum(ENUM_SEARCH_TYPES,getContainerId());
        }
        searchCasttype.setValue(newUnicast.value());
    }

    public AxxMOIDEnum getPortEnum() {
        // Built new on each call, so it only carries the port list constraint and no selection.
        return new AxxMOIDEnum(ENUM_ETH_PORTS, getContainerId());
    }

    public AxxMOIDEnum getManageVlanId()
    {
        AxxMOIDEnum vlanEnum = new AxxMOIDEnum(ENUM_MGMT_VLANS, getContainerId());
        String val = null;
        if (manageVlan != null)
            val = (String)manageVlan.getValue();
        manageVlan = vlanEnum;
        if (val != null)
            vlanEnum.setValue(val);

        return manageVlan;
    }

    public void setManageVlanId(AxxMOIDEnum newValue) {
        manageVlan = newValue;
    }
}
