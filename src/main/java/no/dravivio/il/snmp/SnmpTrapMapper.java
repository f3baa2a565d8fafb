package no.dravivio.il.snmp;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import no.dravivio.il.xmlrpc.XmlRpcOID;
import no.dravivio.il.xmlrpc.XmlRpcResource;
import no.dravivio.il.xmlrpc.eventsync.AbstractNotificationSyncImpl;
import no.dravivio.il.xmlrpc.strategy.SimpleEntry;
import no.dravivio.il.xmlrpc.strategy.XmlRpcBeanMapping;
import no.dravivio.il.xmlrpc.strategy.XmlRpcMappingEntry;
import no.dravivio.mgt.MoAttributeList;
import no.dravivio.mgt.notification.Notification;

import org.snmp4j.PDU;
import org.snmp4j.PDUv1;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;

/**
 * Maps a device's traps: a trap tells of a new entry in one of the device's notification logs.
 * The last number of its trap OID (of a version 1 trap: its specific trap number) is the device
 * class id of the log entry; a variable whose OID ends in that class id and an attribute id
 * holds that attribute. The entry is mapped as the notification synchronization maps the log's
 * entries.
 */
public class SnmpTrapMapper implements SnmpTrapMapperDataInterface {

    private XmlRpcResource resource;
    private AbstractNotificationSyncImpl sync;

    public SnmpTrapMapper(XmlRpcResource resource, AbstractNotificationSyncImpl sync) {
        this.resource = resource;
        this.sync = sync;
    }

    public Notification mapTrap(PDU trap) {
        String classId = null;
        if (trap instanceof PDUv1) {
            classId = String.valueOf(((PDUv1) trap).getSpecificTrap());
        } else {
            Variable trapOid = trap.getVariable(SnmpConstants.snmpTrapOID);
            if (trapOid instanceof OID)
                classId = String.valueOf(((OID) trapOid).last());
        }
        if (classId == null || resource.getMapper().getMappingTable().getClassName(classId) == null)
            return null;
        XmlRpcBeanMapping m = resource.getMapper().getBeanMapping(classId);
        Map<String, Object> values = new HashMap<String, Object>();
        for (VariableBinding vb : trap.getVariableBindings()) {
            OID oid = vb.getOid();
            if (oid.size() > 2 && classId.equals(String.valueOf(oid.get(oid.size() - 2)))) {
                String attributeId = String.valueOf(oid.last());
                values.put(attributeId, toDevice(m, attributeId, vb.getVariable()));
            }
        }
        Object seq = values.get(idOf(m, "SequenceNumber"));
        MoAttributeList entry = resource.toMoAttributeList(m.getClassName(), classId + ":" + seq, values);
        return sync.mapEntry(m.getClassName(), entry);
    }

    /**
     * The device value of a variable: integers and text as they are, references ("classId:index")
     * and times (milliseconds, as text) by the type of the attribute.
     */
    private static Object toDevice(XmlRpcBeanMapping m, String attributeId, Variable v) {
        String type = null;
        for (XmlRpcMappingEntry e : m.values()) {
            if (e instanceof SimpleEntry && attributeId.equals(((SimpleEntry) e).getAttributeId()))
                type = ((SimpleEntry) e).getType();
        }
        if ("moid".equals(type))
            return new XmlRpcOID(v.toString(), null, null);
        if ("date".equals(type))
            return new Date(Long.parseLong(v.toString()));
        if ("int".equals(type))
            return Integer.valueOf(v.toInt());
        return v.toString();
    }

    private static String idOf(XmlRpcBeanMapping m, String attribute) {
        XmlRpcMappingEntry e = m.get(attribute);
        return e instanceof SimpleEntry ? ((SimpleEntry) e).getAttributeId() : null;
    }
}
