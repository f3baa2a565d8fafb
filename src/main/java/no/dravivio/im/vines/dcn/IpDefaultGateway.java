package no.dravivio.im.vines.dcn;

import no.dravivio.common.AxxIterator;
import no.dravivio.il.xmlrpc.MOIDFilterWhere;
import no.dravivio.im.common.IPAddress;
import no.dravivio.im.vines.IMC;
import no.dravivio.mgt.Attribute;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.AttributesOperationException;
import no.dravivio.mgt.DefaultDynamicMBean;
import no.dravivio.mgt.MBeanInfo;
import no.dravivio.mgt.MoAttributeList;

/**
 * This class serves as an attribute set/getter for the DefaultGateway.
 * The logic for when to create and delete routing table entries depending
 * on the restrictions set by this pseudo attribute are also taken care of.
 */
public class IpDefaultGateway extends DefaultDynamicMBean implements IMC {

    private static final String ATTR_IPADDRESS              = "IpAddress";
    private static final String ATTR_INTERFACE_NAME           = "InterfaceName";
    private static final String ATTR_GATEWAY                = "Gateway";
    private static final String ATTR_DEST_ADDR              = "DestinationIpAddress";
    private static final String ATTR_DEST_MASK              = "DestinationNetworkMask";
    /**
     * Filter selecting routing table entries whose destination address and mask are both zero, the
     * default route.
     */
    private static final MOIDFilterWhere defGwFilter        = new MOIDFilterWhere("00000000.00000000");
    /**
    * 
    * @param info containing required inputs for instantiating MBeanInfo
    */
    public IpDefaultGateway(MBeanInfo info) {
        super(info); 
    }
    
    /**
     * Replaces the default route: an existing entry with a different gateway is deleted first, and
     * an equal gateway leaves everything unchanged.
     */
    public void setIpAddress(IPAddress newAddress) {
        boolean deleteOld   = false;
        boolean createNew   = true;
        
        MoAttributeList list = readCurrentDefaultGw();
        
        if(list != null) {
            IPAddress addr = (IPAddress)list.getAttribute(ATTR_GATEWAY).getValue();
            deleteOld   = !newAddress.equals(addr);
            createNew   = deleteOld;
            
            if(deleteOld) {
                resource.delete(list.getMOID());
            }
        }
        if(createNew && !newAddress.equals("0.0.0.0")) {
            AttributeList createAtts = new AttributeList();
            createAtts.add(ATTR_GATEWAY, newAddress);
            // Empty IPAddress values give the zero destination and mask that readCurrentDefaultGw
            // searches for.
            createAtts.add(ATTR_DEST_ADDR, new IPAddress());
            createAtts.add(ATTR_DEST_MASK, new IPAddress());
            resource.create("no.dravivio.im.vines.ip.RoutingTable", null, createAtts);
        }
    }
    
    // Override from DefaultDynamicMBean 
    public Object getAttribute(String attribute){

        
        // Returns null instead of throwing when the attribute is unknown.
        AttributeList attList = getAttributes(new String[] { attribute });
        Attribute att = attList.getAttribute(attribute);
        
        if (att != null)
            return att.getValue();
        
        /*
         * do not throw exception if value was not found
         */
        return null;
    }

    // Override from DefaultDynamicMBean 
    public AttributeList getAttributes(String[] attributes) {
        
           return processAttributes(attributes);
         
    }

    /**
     * This method fetches the given list of attributes for this instance of
     * DefaultGateway, this attributes are whatever the attribute
     * IpAddress is set to map out in the object tree linkages. 
     * @param attributes Contains the list of Attribute to be retrieved.
     * @return Contains the list of Attributes requested.
     */
    private AttributeList processAttributes(String[] attributes) {
        boolean switchAddress   = false;   
        AttributeList retval    = new AttributeList();
        AttributeList holder    = new AttributeList();;
        
        MoAttributeList list = readCurrentDefaultGw();
        if( list != null) {
            holder = list.getAttributeList();
            // When a route exists, IpAddress is answered from the route's Gateway attribute.
            switchAddress = true;
        } else {
            /* Provide defaults, there is no resource currently */
            holder.add(ATTR_IPADDRESS, new IPAddress());
            // Without a provisioned route, fixed defaults are reported instead of an error.
            holder.add(ATTR_INTERFACE_NAME, "Default Gateway not configured");
        }
        
        for(int i = 0; i < attributes.length; i++) {
            if(attributes[i].equals("Id")) {
                // Id always returns this MBean's own MOID, not the routing table entry's.
                retval.add("Id", moid);
                continue;
            } 
            if (switchAddress && attributes[i].equals(ATTR_IPADDRESS)) {
                /* Replace the IpAddress with Gateway */ 
                Attribute nextAtt = holder.getAttribute(ATTR_GATEWAY);
                if (nextAtt == null) {
                    // Missing values are returned as an AttributesOperationException value rather
                    // than dropped, so every requested name appears in the result.
                    nextAtt = new Attribute(ATTR_IPADDRESS, new AttributesOperationException("Value NA"));
                }
                retval.add(ATTR_IPADDRESS, nextAtt.getValue());
            } else {
                /* For Any other attr, just return the attributes as normal */
                Attribute nextAtt = holder.getAttribute(attributes[i]);
                if (nextAtt == null) {
                    nextAtt = new Attribute(attributes[i], new AttributesOperationException("Value NA"));
                }
                retval.add(nextAtt);
            }
            
        }
        
        return retval;
    }
    
    /**
     * This method will read the information from the current DefaultGateway object 
     * in the managementResource tree. 
     * @return MoAttributeList containing the information about the currently provisioned
     * Gateway, null if there is no gateway provisioned.
     */
    private MoAttributeList readCurrentDefaultGw() {
        MoAttributeList rc = null;
        
        AxxIterator iterDefGw = resource.getIterator(
                "no.dravivio.im.vines.ip.RoutingTable",
                null,
                defGwFilter,
                new String[] { ATTR_GATEWAY, ATTR_INTERFACE_NAME, ATTR_DEST_ADDR, ATTR_DEST_MASK });
        
        try {
            while (iterDefGw.hasNext() && (rc == null)) {
            
                /* The following code fetches 10 objects from the iterator at a time */
                Object[] next_n = iterDefGw.next_n(10); // This shall only contain
                                                        // something if the Iterator
                                                        // finds something.
                for (int i = 0; i < next_n.length && rc==null; i++) {
                    MoAttributeList candidate = (MoAttributeList) next_n[i];
                    String destAddr = candidate.getValue(ATTR_DEST_ADDR).toString();
                    String destMask = candidate.getValue(ATTR_DEST_MASK).toString();
                    // The address and mask are checked again here besides the query filter, so only a
                    // true default route is accepted.
                    if("0.0.0.0".equals(destAddr) && "0.0.0.0".equals(destMask)) {
                        rc = candidate;
                    }
                }
            }
        } finally {
            iterDefGw.close();
        }
        return rc;
    }
    

}
