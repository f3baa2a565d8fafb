package no.dravivio.common.as;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import java.net.URL;
import java.util.Hashtable;
import java.util.Vector;

import javax.security.auth.login.LoginContext;

import no.dravivio.common.AxxIterator;
import no.dravivio.common.msg.AxxRuntimeException;
import no.dravivio.common.Env;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.AxxMBTableMBean;
import no.dravivio.mgt.MBeanProxy;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDList;
import no.dravivio.mgt.ManagementServer;
import no.dravivio.mgt.MoAttributeList;
import no.dravivio.mgt.TableRef;

import org.apache.xmlrpc.XmlRpcClient;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The VLAN table of the craft's device model, logged on to the device stand-in holding
 * datastore/device/VINES.objects: rows added, edited and deleted through the table reach the
 * device under the index their VLAN id implies, with CapabilitySet as a number, and a duplicate
 * VLAN id is refused.
 */
public class CraftVlanTableTest {

    private static CraftSession craft;
    private static XmlRpcClient ne;
    private static LoginContext ctx;

    @BeforeClass
    public static void logOn() throws Exception {
        craft = new CraftSession("craftvlantabletest").start();
        ne = new XmlRpcClient(new URL("http://" + craft.startDevice("admin:secret") + "/RPC2"));
        ne.setBasicAuthentication("admin", "secret");
        ctx = craft.logon("secret");
    }

    @AfterClass
    public static void stop() throws Exception {
        ctx.logout();
        craft.stop();
    }

    /** The device's attributes of a VLAN, or null when it holds no such VLAN. */
    private static Hashtable vlan(int id) throws Exception {
        // The vector is used twice. First it asks for instances of class "2311" filtered by the
        // id, and an empty answer means no such VLAN, which is what the deletion check relies on.
        // It is then cleared and refilled with the object id, so id 300 reads "2311:300".
        Vector<Object> p = new Vector<Object>();
        p.add("2311");
        p.add(String.valueOf(id));
        if (((Vector) ne.execute("ne.getInstances", p)).isEmpty())
            return null;
        p.clear();
        p.add("2311:" + id);
        return (Hashtable) ne.execute("ne.getAttributes", p);
    }

    private static AttributeList row(int id, String name) {
        AttributeList row = new AttributeList();
        row.add("VlanId", Integer.valueOf(id));
        row.add("VlanName", name);
        // Given as a Boolean, but the test expects the device to hold Integer 0 for it.
        row.add("CapabilitySet", Boolean.FALSE);
        return row;
    }

    @Test
    public void rowsAreAddedEditedAndDeletedOnTheDevice() throws Exception {
        ManagementServer ms = (ManagementServer) ServiceLocator.getInstance().lookup("ManagementServer", false);
        // This local MOID hides the static client within this method only; vlan() still uses the
        // static field.
        MOID ne = (MOID) Env.getInstance().getObject("EQUIPMENT.MOID");
        MOIDList roots = ms.queryMBeans(new MOID("no.dravivio.im.vines.bridge.VLANRoot", null, ne.getResourceId()));
        TableRef ref = (TableRef) ms.getAttribute(roots.get(0), "VLAN");
        AxxMBTableMBean table = (AxxMBTableMBean) MBeanProxy.createInstance(ref.getMoid(), ms);
        // The device data starts with two rows; one of them is VLAN 1 named "default", as checked
        // further down.
        assertEquals(2, table.getRows().length);

        MoAttributeList created = (MoAttributeList) table.addRows(new AttributeList[] {row(300, "sales")}).next_n(1)[0];
        // The object id follows from the VLAN id: 300 becomes "2311:300".
        assertEquals("2311:300", created.getMOID().getObjectId().getId());
        assertEquals("sales", vlan(300).get("2"));
        // the check box's value as the device's rows hold it
        assertEquals(Integer.valueOf(0), vlan(300).get("3"));
        try {
            table.addRows(new AttributeList[] {row(1, "again")}).next_n(1);
            fail("a second VLAN 1 was added");
        } catch (AxxRuntimeException e) {
            // The refusal carries code 20003 and the clashing object id.
            assertEquals("20003:Object 2311:1 exists", e.getMessage());
        }
        // The refused add leaves the existing VLAN 1 as it was.
        assertEquals("default", vlan(1).get("2"));

        AttributeList edit = new AttributeList();
        edit.add("VlanName", "marketing");
        AxxIterator edited = table.editRows(new MoAttributeList[] {new MoAttributeList(created.getMOID(), edit)});
        assertEquals("marketing", ((AttributeList) edited.next_n(1)[0]).getValue("VlanName"));
        assertEquals("marketing", vlan(300).get("2"));

        MOIDList gone = new MOIDList();
        gone.add(created.getMOID());
        table.deleteRows(gone).next_n(1);
        assertEquals(null, vlan(300));
        assertFalse(java.util.Arrays.asList(table.getRows()).contains(created.getMOID()));
    }
}
