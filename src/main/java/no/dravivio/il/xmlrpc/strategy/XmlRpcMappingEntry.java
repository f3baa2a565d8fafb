package no.dravivio.il.xmlrpc.strategy;

import java.io.Serializable;

/**
 * The mapping of one MBean attribute to the device.
 */
public abstract class XmlRpcMappingEntry implements Serializable {

    private String attribute;
    /**
     * This is the owning class mapping, which gives the entry its class id and oid pattern.
     */
    private XmlRpcBeanMapping beanMapping;

    protected XmlRpcMappingEntry(String attribute, XmlRpcBeanMapping beanMapping) {
        this.attribute = attribute;
        this.beanMapping = beanMapping;
    }

    /**
     * The MBean attribute name.
     */
    public String getAttribute() {
        return attribute;
    }

    /**
     * The class mapping this entry belongs to.
     */
    public XmlRpcBeanMapping getBeanMapping() {
        return beanMapping;
    }
}
