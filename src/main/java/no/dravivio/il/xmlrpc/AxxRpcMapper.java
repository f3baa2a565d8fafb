package no.dravivio.il.xmlrpc;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import no.dravivio.common.Convertable;
import no.dravivio.common.val.AbstractEnum;
import no.dravivio.common.val.AxxBitInteger;
import no.dravivio.il.xmlrpc.strategy.OperationEntry;
import no.dravivio.il.xmlrpc.strategy.SimpleEntry;
import no.dravivio.il.xmlrpc.strategy.XmlRpcBeanMapping;
import no.dravivio.il.xmlrpc.strategy.XmlRpcMappingTable;
import no.dravivio.il.xmlrpc.vc.XmlRpcValueConverter;
import no.dravivio.mgt.Attribute;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.AttributesOperationException;
import no.dravivio.mgt.MBeanAttributeInfo;
import no.dravivio.mgt.MBeanContainer;
import no.dravivio.mgt.MBeanInfo;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDList;
import no.dravivio.mgt.RID;

/**
 * Maps between the MBeans of one resource and its device: MOIDs and device oids, attribute
 * names and ids, Java and device values.
 */
public class AxxRpcMapper {

    private XmlRpcMappingTable table;
    private RID rid;
    private MBeanContainer container;
    private XmlRpcValueConverter converter = new XmlRpcValueConverter();
    private MOID root;

    public AxxRpcMapper(XmlRpcMappingTable table, RID rid, MBeanContainer container) {
        this.table = table;
        this.rid = rid;
        this.container = container;
    }

    public XmlRpcMappingTable getMappingTable() {
        return table;
    }

    /**
     * The mapping of an MBean class, also found by its class id.
     * @throws AttributesOperationException when the class is not mapped
     */
    public XmlRpcBeanMapping getBeanMapping(String classNameOrId) {
        XmlRpcBeanMapping m = table.getBeanMapping(classNameOrId);
        if (m == null && table.getClassName(classNameOrId) != null)
            m = table.getBeanMapping(table.getClassName(classNameOrId));
        if (m == null)
            throw new AttributesOperationException("No device mapping for " + classNameOrId);
        return m;
    }

    /**
     * The device oid of an object. An id the craft makes up, a base and the index ("slot:3",
     * "dummy:1.2") or a base alone for the one object of a class ("dummy", "139"), names the
     * object of the mapped class with that index, the one object at index 1.
     */
    public XmlRpcOID toOid(MOID moid) {
        XmlRpcBeanMapping m = table.getBeanMapping(moid.getClassname());
        String id = moid.getObjectId() == null ? "" : moid.getObjectId().getId();
        if (m != null && !id.startsWith(m.getClassId() + ":"))
            id = m.getClassId() + ":" + (id.indexOf(':') == -1 ? "1" : id.substring(id.indexOf(':') + 1));
        return new XmlRpcOID(id, m == null ? null : m.getOidPattern(), m == null ? null : m.getOidNumbers());
    }

    /**
     * The MOID of a device object; class id "0" is the null reference. The device object that the
     * equipment root ("eqroot") maps to is that root.
     */
    public MOID toMOID(XmlRpcOID oid) {
        if ("0".equals(oid.getClassId()))
            return MOID.NULL;
        MOID moid = new MOID(table.getClassName(oid.getClassId()), oid.getObjectId(), rid);
        if (root == null && container.getMResource(rid) != null) {
            MOIDList roots = container.getMResource(rid).queryMBeans(new MOID(null, "eqroot", rid));
            root = roots.isEmpty() ? null : roots.getMOID(0);
        }
        if (root != null && root.getClassname().equals(moid.getClassname())
                && toOid(root).getObjectId().equals(oid.getObjectId()))
            return root;
        return moid;
    }

    /**
     * The device attributes (id to device value) of the mapped attributes in the list.
     */
    public Map<String, Object> toXmlRpc(String className, AttributeList atts) {
        XmlRpcBeanMapping m = getBeanMapping(className);
        Map<String, Object> result = new HashMap<String, Object>();
        for (Iterator it = atts.iterator(); it.hasNext();) {
            Attribute att = (Attribute) it.next();
            if (m.get(att.getName()) instanceof SimpleEntry) {
                SimpleEntry e = (SimpleEntry) m.get(att.getName());
                result.put(e.getAttributeId(), toXmlRpc(e.getType(), att.getValue()));
            }
        }
        return result;
    }

    public Object toXmlRpc(String type, Object value) {
        value = converter.convertToXmlRpc(type, value);
        return value instanceof MOID ? toOid((MOID) value) : value;
    }

    /**
     * The invoke parameters "1".."n" of an operation; a parameter of a mapped class, found in the
     * list under its simple class name, goes as that class's device attributes, another value as
     * the device value of its type (e.g. "ip") when the operation names one.
     */
    public Map<String, Object> toParams(OperationEntry op, AttributeList params) {
        Map<String, Object> result = new HashMap<String, Object>();
        String[] classes = op.getParameterClasses();
        int i = 0;
        for (Iterator it = params.iterator(); it.hasNext(); i++) {
            Attribute att = (Attribute) it.next();
            Object value = att.getValue();
            if (value instanceof AttributeList && i < classes.length)
                result.put(String.valueOf(i + 1), toXmlRpc(classes[i], (AttributeList) value));
            else
                result.put(String.valueOf(i + 1), toXmlRpc(i < classes.length ? classes[i] : null, value));
        }
        return result;
    }

    /**
     * The Java value of a device attribute: references become MOIDs, and values of attributes
     * declared as a value class are made with that class's constructor (enums and bit integers
     * are left to the MBean).
     */
    public Object toJava(String className, SimpleEntry e, Object value) {
        value = converter.convertToJava(e.getType(), value);
        if (value instanceof XmlRpcOID)
            return toMOID((XmlRpcOID) value);
        MBeanInfo info = container.getMBeanInfo(new MOID(className, null, rid));
        MBeanAttributeInfo attInfo = info == null ? null : info.getAttribute(e.getAttribute());
        if (value == null || attInfo == null)
            return value;
        try {
            Class<?> type = Class.forName(attInfo.getType());
            if (type.isInstance(value) || !Convertable.class.isAssignableFrom(type)
                    || AbstractEnum.class.isAssignableFrom(type) || type == AxxBitInteger.class)
                return value;
            Constructor<?> c;
            try {
                c = type.getConstructor(value.getClass());
            } catch (NoSuchMethodException ex) {
                c = type.getConstructor(String.class);
                value = value.toString();
            }
            return c.newInstance(value);
        } catch (Exception ex) {
            throw new AttributesOperationException("Cannot convert " + e.getAttribute() + " of " + className + ": " + ex);
        }
    }
}
