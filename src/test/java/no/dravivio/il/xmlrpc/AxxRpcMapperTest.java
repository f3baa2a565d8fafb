package no.dravivio.il.xmlrpc;

import static org.junit.Assert.assertEquals;

import java.util.Map;

import no.dravivio.il.xmlrpc.strategy.OperationEntry;
import no.dravivio.il.xmlrpc.strategy.XmlRpcBeanMapping;
import no.dravivio.il.xmlrpc.strategy.XmlRpcMappingTable;
import no.dravivio.im.common.IPAddress;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.RID;

import org.junit.Test;

/**
 * The device oids of objects the craft names by a made-up id (Software's NRCommit "dummy",
 * Restart's Redundancy "139", the shelf's "slot:3"), and operation parameters of a named type.
 */
public class AxxRpcMapperTest {

    private final RID rid = new RID("127.0.0.1:1");

    private AxxRpcMapper mapper() {
        XmlRpcMappingTable table = new XmlRpcMappingTable();
        table.add("a.NRCommit", new XmlRpcBeanMapping("a.NRCommit", "902", null, null, false));
        table.add("a.Redundancy", new XmlRpcBeanMapping("a.Redundancy", "139", null, null, false));
        table.add("a.Slot", new XmlRpcBeanMapping("a.Slot", "2", null, null, false));
        return new AxxRpcMapper(table, rid, null);
    }

    @Test
    public void madeUpIdsNameTheDeviceObjectOfTheClass() {
        AxxRpcMapper m = mapper();
        assertEquals("902:1", m.toOid(new MOID("a.NRCommit", "dummy", rid)).getObjectId());
        assertEquals("139:1", m.toOid(new MOID("a.Redundancy", "139", rid)).getObjectId());
        assertEquals("2:3", m.toOid(new MOID("a.Slot", "slot:3", rid)).getObjectId());
        assertEquals("2:1.2", m.toOid(new MOID("a.Slot", "2:1.2", rid)).getObjectId());
    }

    @Test
    public void parametersGoAsTheTypesTheOperationNames() {
        AttributeList params = new AttributeList();
        params.add("file", "LIC/a.lic");
        params.add("ip", new IPAddress("10.0.0.1"));
        Map<String, Object> sent = mapper().toParams(
                new OperationEntry("installLicense", "installLicense", new String[] {"string", "ip"}, null), params);
        assertEquals("LIC/a.lic", sent.get("1"));
        assertEquals("0a000001", sent.get("2"));
    }
}
