package no.dravivio.il.xmlrpc.strategy;

import no.dravivio.common.config.ConfigContainer;
import no.dravivio.common.config.ConfigContainerImpl;
import no.dravivio.mgt.MOID;

/**
 * The device mapping of an equipment type (config type "xmlrpc"): the class mappings by MBean
 * class name.
 */
public class XmlRpcMappingTable extends ConfigContainerImpl<XmlRpcBeanMapping> {

    public XmlRpcBeanMapping getBeanMapping(String className) {
        return get(className);
    }

    /**
     * The MBean class name of a device class id, here or in an included mapping, or null.
     */
    public String getClassName(String classId) {
        // Own mappings are searched before included ones, so they win for the same class id. The
        // first match in iteration order is returned.
        for (XmlRpcBeanMapping m : values()) {
            if (m.getClassId().equals(classId))
                return m.getClassName();
        }
        for (ConfigContainer<XmlRpcBeanMapping> included : getIncluded()) {
            // Included containers must be XmlRpcMappingTables. The recursion also searches their
            // own includes.
            String name = ((XmlRpcMappingTable) included).getClassName(classId);
            if (name != null)
                return name;
        }
        return null;
    }

    public String getClassId(String className) {
        XmlRpcBeanMapping m = get(className);
        return m == null ? null : m.getClassId();
    }

    public String getOidPattern(String className) {
        XmlRpcBeanMapping m = get(className);
        return m == null ? null : m.getOidPattern();
    }

    public String getOidNumbers(String className) {
        XmlRpcBeanMapping m = get(className);
        return m == null ? null : m.getOidNumbers();
    }

    /**
     * The conversion type of an attribute of the MOID's class, or null when it has none.
     */
    public String getAttributeType(MOID moid, String attribute) {
        XmlRpcBeanMapping m = get(moid.getClassname());
        // Complex and table entries, and attributes not in the mapping, give null.
        if (m != null && m.get(attribute) instanceof SimpleEntry)
            return ((SimpleEntry) m.get(attribute)).getType();
        return null;
    }
}
