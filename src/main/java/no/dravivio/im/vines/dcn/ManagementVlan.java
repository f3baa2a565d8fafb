/*
 * Exposes a management VLAN's IP address and subnet mask as attributes that are stored on a linked
 * IP interface object. The getters read MngtVlanId and, when it is nonzero, follow the IpInterface
 * reference to read IpAddress or SubnetMask. setAttributes first applies the normal set, then
 * copies any MngtVlan address or mask values onto that interface under their interface attribute
 * names.
 */
package no.dravivio.im.vines.dcn;

import java.util.Iterator;

import no.dravivio.im.common.IPAddress;
import no.dravivio.mgt.Attribute;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.DefaultDynamicMBean;
import no.dravivio.mgt.MBeanException;
import no.dravivio.mgt.MBeanInfo;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.OperationException;

public class ManagementVlan extends DefaultDynamicMBean {

    private static final long serialVersionUID = 4234068108901586227L;

    public ManagementVlan(MBeanInfo info) {
        super(info);
    }
    
    public Object getMngtVlanIpAddress()
    {
        Integer ipInterface = (Integer)resourceGetAttribute(moid, "MngtVlanId");
        if (ipInterface.intValue() == 0)
            return new IPAddress("0.0.0.0");
        
        MOID ipInterfaceMoid = (MOID)resourceGetAttribute(moid, "IpInterface");
        
        return resourceGetAttribute(ipInterfaceMoid, "IpAddress");
    }

    public Object getMngtVlanSubnetMask()
    {
        Integer ipInterface = (Integer)resourceGetAttribute(moid, "MngtVlanId");
        
        // This is the same zero check as in the address getter, but the placeholder here is the
        // mask 255.255.255.255.
        if (ipInterface.intValue() == 0)
            return new IPAddress("255.255.255.255");
        
        MOID ipInterfaceMoid = (MOID)resourceGetAttribute(moid, "IpInterface");
        
        return resourceGetAttribute(ipInterfaceMoid, "SubnetMask");
    }
    
    public void setMngtVlanIpAddress(IPAddress address)
    {
        //not needed, setAttributes handles it
    }
    
    public void setMngtVlanSubnetMask(IPAddress address)
    {
        //not needed, setAttributes handles it
    }
    
    public AttributeList setAttributes(AttributeList attributes) throws MBeanException, OperationException
    {
        // The base set runs first and its result is returned unchanged; the forwarding below adds
        // nothing to that result.
        AttributeList result = super.setAttributes(attributes);
        
        MOID ipInterfaceMoid = (MOID)resourceGetAttribute(moid, "IpInterface");
        
        // If there is no linked interface, the address and mask values are not forwarded anywhere.
        if (ipInterfaceMoid != null)
        {
            AttributeList newAttrList = new AttributeList();
            
            Iterator it = attributes.iterator();
            while(it.hasNext())
            {
                Attribute attr = (Attribute)it.next();
                String attrName = attr.getName();
                if (attrName.equals("MngtVlanIpAddress"))
                {
                    Attribute newAttr = new Attribute("IpAddress", attr.getValue());
                    newAttrList.add(newAttr);
                }
                else if (attrName.equals("MngtVlanSubnetMask"))
                {
                    Attribute newAttr = new Attribute("SubnetMask", attr.getValue());
                    newAttrList.add(newAttr);
                }
            }
            // The interface set call is skipped when the request held neither of the two forwarded
            // attributes.
            if (newAttrList.size() > 0)
            {
                resourceSetAttributes(ipInterfaceMoid, newAttrList);
            }
        }
        return result;
    }
    
}
