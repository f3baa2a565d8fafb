package no.dravivio.common.as;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Map;
import java.util.Vector;

import javax.security.auth.login.LoginContext;

import no.dravivio.common.val.AxxEnum;
import no.dravivio.im.common.SPDCBKLM;
import no.dravivio.im.tech.es.InformationRate;
import no.dravivio.im.vines.xc.XCFabricMBean;
import no.dravivio.mgt.Attribute;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.AxxMBTableMBean;
import no.dravivio.mgt.MBeanProxy;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDList;
import no.dravivio.mgt.ManagementServer;
import no.dravivio.mgt.MoAttributeList;
import no.dravivio.mgt.TableRef;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Protection switching and Ethernet services of the shipped device model (VINESTraffic files), and
 * its management ports and VC group (VINESInterfaces files), through the craft's profile (without
 * its desktop) logged on to the device stand-in holding datastore/device/VINES.objects.
 */
public class CraftTrafficTest {

    private static CraftSession craft;
    private static LoginContext logon;
    private static ManagementServer ms;
    private static MOID device;

    @BeforeClass
    public static void logOn() throws Exception {
        craft = new CraftSession("traffictest").start();
        craft.startDevice("admin:secret");
        logon = craft.logon("secret");
        ms = (ManagementServer) ServiceLocator.getInstance().lookup("ManagementServer", false);
        // The device's resource id scopes every later query to this device.
        device = ms.queryMBeans(new MOID("no.dravivio.im.vines.device.Device", null, null)).getMOID(0);
    }

    @AfterClass
    public static void logOff() throws Exception {
        logon.logout();
        craft.stop();
    }

    private static Map onDevice(String oid) throws Exception {
        Vector<Object> params = new Vector<Object>();
        params.add(oid);
        return (Map) craft.ne.execute("ne.getAttributes", params, "admin", "secret");
    }

    private static boolean onDeviceAtAll(String classId) throws Exception {
        Vector<Object> params = new Vector<Object>();
        params.add(classId);
        params.add("");
        return !((Vector) craft.ne.execute("ne.getInstances", params, "admin", "secret")).isEmpty();
    }

    /** A protection group set to a command, as the tree's menu does, takes it as its active command. */
    @Test
    public void protectionGroupIsSwitchedByItsCommand() throws Exception {
        MOID msp = ms.queryMBeans(new MOID("no.dravivio.im.vines.sdh.MSProtectionGroup", null, device.getResourceId())).getMOID(0);
        // The viewer reads the group before the menu is used
        AxxEnum command = (AxxEnum) ms.getAttributes(msp, new String[] {"Command", "ActiveCommand"}).getValue("Command");
        command.setValue("4");
        AttributeList atts = new AttributeList();
        atts.add("Command", command);
        ms.setAttributes(msp, atts);
        // Attribute 2 of the group's device object 100:1.3 holds the command as an Integer.
        assertEquals(Integer.valueOf(4), onDevice("100:1.3").get("2"));
        assertEquals("Forced switch", ((AxxEnum) ms.getAttribute(msp, "ActiveCommand")).getLabel());
        // The command is read again before the second change instead of reusing the first enum.
        command = (AxxEnum) ms.getAttributes(msp, new String[] {"Command", "ActiveCommand"}).getValue("Command");
        command.setValue("2");
        atts = new AttributeList();
        atts.add("Command", command);
        ms.setAttributes(msp, atts);
        assertEquals("Clear", ((AxxEnum) ms.getAttribute(msp, "ActiveCommand")).getLabel());
    }

    /** A table of the Ethernet services handler, as the viewer's link opens it. */
    private static AxxMBTableMBean handlerTable(String name) throws Exception {
        MOID handler = ms.queryMBeans(new MOID("no.dravivio.im.vines.es.EthernetServicesHandler", null, device.getResourceId())).getMOID(0);
        return (AxxMBTableMBean) MBeanProxy.createInstance(((TableRef) ms.getAttribute(handler, name)).getMoid(), ms);
    }

    /**
     * A service added to the handler's table, as a new row of the viewer is saved, gets its EVC
     * with the values typed into the row, is edited through it, and goes with it.
     */
    @Test
    public void ethernetServiceWithItsEvcIsCreatedEditedAndDeleted() throws Exception {
        AxxMBTableMBean table = handlerTable("EthernetServiceView");
        AttributeList row = new AttributeList();
        row.add("ServiceDescription", "Office link");
        row.add("ServiceType", Integer.valueOf(1));
        row.add("EvcName", "EVC-0");
        row.add("Description", "To the office");
        // addRows gives an iterator over the created rows; next_n(1)[0] is the one row added here.
        MoAttributeList created = (MoAttributeList) table.addRows(new AttributeList[] {row}).next_n(1)[0];
        MOID service = created.getMOID();
        // The first service gets index 1 (310:1), and its EVC is 311:1 on the device.
        assertEquals("310:1", service.getObjectId().getId());
        assertEquals("EVC-0", onDevice("311:1").get("2"));
        assertEquals("To the office", onDevice("311:1").get("3"));
        assertEquals("EVC-0", created.getValue("EvcName"));

        AttributeList edit = new AttributeList();
        edit.add("EvcName", "EVC-1");
        edit.add("ServiceDescription", "Office link 2");
        ms.setAttributes(service, edit);
        assertEquals("EVC-1", onDevice("311:1").get("2"));
        // The service's own description is attribute 2 of 310:1, while the EVC name is attribute 2
        // of 311:1.
        assertEquals("Office link 2", onDevice("310:1").get("2"));
        assertEquals("EVC-1", ms.getAttribute(service, "EvcName"));

        // Deleting the service removes its EVC too: neither class 310 nor class 311 is left on the
        // device.
        table.deleteRow(service);
        assertFalse(onDeviceAtAll("310"));
        assertFalse(onDeviceAtAll("311"));
    }

    /**
     * A bandwidth profile added to the handler's table reaches the device with its rates, and a
     * rate edited afterwards reaches it too.
     */
    @Test
    public void bandwidthProfileIsCreatedWithItsRates() throws Exception {
        AttributeList row = new AttributeList();
        row.add("Name", "Gold");
        row.add("Cir", new InformationRate(2000));
        row.add("Eir", new InformationRate(500));
        MoAttributeList created = (MoAttributeList) handlerTable("BandwidthProfile").addRows(new AttributeList[] {row}).next_n(1)[0];
        Map profile = onDevice(created.getMOID().getObjectId().getId());
        // Cir 2000 reaches the device as attribute 2, and Eir 500 as attribute 4.
        assertEquals(Integer.valueOf(2000), profile.get("2"));
        assertEquals(Integer.valueOf(500), profile.get("4"));
        AttributeList edit = new AttributeList();
        edit.add("Cir", new InformationRate(3000));
        ms.setAttributes(created.getMOID(), edit);
        assertEquals(Integer.valueOf(3000), onDevice(created.getMOID().getObjectId().getId()).get("2"));
    }

    private static SPDCBKLM vc4(int n) {
        // The id of VC-4 number n. For example, vc4(2) is "202:0.2.010101000000".
        return new SPDCBKLM(new MOID("no.dravivio.im.vines.sdh.VC4", "202:0." + n + ".010101000000", device.getResourceId()));
    }

    private static AttributeList crossConnect(int a, int b) {
        AttributeList xc = new AttributeList();
        xc.add("A", vc4(a));
        xc.add("B", vc4(b));
        xc.add("Direction", Integer.valueOf(2));
        return xc;
    }

    /**
     * A cross connect made between two termination points through the fabric, as the cross
     * connects' form offers them, one onto a point in use refused; its points are offered again
     * once it is deleted.
     */
    @Test
    public void crossConnectIsCreatedBetweenTwoPointsAndDeleted() throws Exception {
        // The fabric that makes cross connects is found by its object id alone. The free points
        // are read from the XCFabric class's instance below.
        MOID fabricId = ms.queryMBeans(new MOID(null, "newXcFabric", device.getResourceId())).getMOID(0);
        XCFabricMBean fabric = (XCFabricMBean) MBeanProxy.createInstance(fabricId, ms);
        // The form's choices: the free points of the device's fabric (the tree's node)
        MOID points = ms.queryMBeans(new MOID("no.dravivio.im.vines.sdh.XCFabric", null, device.getResourceId())).getMOID(0);
        MOIDList free = (MOIDList) ms.getAttribute(points, "AllFreeFTPs");
        // Before the cross connect, three points are free and vc4(2) is the second of them; after
        // it only vc4(3) is left. The delete brings the count back to 3.
        assertEquals(vc4(2).getMOID(), free.getMOID(1));
        MOID xc = fabric.create(1, crossConnect(1, 2), null);
        // The id joins the ids of A and B after "32:". For example, vc4(1) and vc4(2) give
        // 32:0.1.010101000000.0.2.010101000000.
        assertEquals("32:0.1.010101000000.0.2.010101000000", xc.getObjectId().getId());
        free = (MOIDList) ms.getAttribute(points, "AllFreeFTPs");
        assertEquals(1, free.size());
        assertEquals(vc4(3).getMOID(), free.getMOID(0));
        // Attribute 4 of the cross connect is a map whose "oid" is B's point.
        assertEquals("202:0.2.010101000000", ((Map) onDevice("32:0.1.010101000000.0.2.010101000000").get("4")).get("oid"));
        try {
            // Point 2 is already B of the first cross connect, so this call must throw.
            fabric.create(1, crossConnect(3, 2), null);
            fail("a second cross connect onto B");
        } catch (Exception e) {
            assertTrue(e.getMessage(), e.getMessage().contains("in use"));
        }
        fabric.delete(xc, Boolean.FALSE, null);
        assertFalse(onDeviceAtAll("32"));
        assertEquals(3, ((MOIDList) ms.getAttribute(points, "AllFreeFTPs")).size());
    }

    /** A management port's row saved in its table comes back, and reads on, with the value saved. */
    @Test
    public void savedManagementPortRowHasItsSavedValues() throws Exception {
        AxxMBTableMBean table = (AxxMBTableMBean) MBeanProxy.createInstance(((TableRef) ms.getAttribute(device, "MgmtPorts")).getMoid(), ms);
        // Both management port tests change the label of row 0; each asserts only the value it
        // sets.
        MOID lct = table.getRows()[0];
        AttributeList edit = new AttributeList();
        edit.add("Label", "Front LCT");
        // editRows gives the saved rows back, and the first one is checked with what the server
        // and the device then hold.
        AttributeList row = (AttributeList) table.editRows(new MoAttributeList[] {new MoAttributeList(lct, edit)}).next_n(1)[0];
        assertEquals("Front LCT", row.getValue("Label"));
        assertEquals("Front LCT", ms.getAttribute(lct, "Label"));
        // The label is attribute 1 of the port's device object 2320:1.
        assertEquals("Front LCT", onDevice("2320:1").get("1"));
    }

    /** A management port's label set on its own, as a form sets one attribute, reaches the port. */
    @Test
    public void managementPortLabelSetAloneReachesThePort() throws Exception {
        AxxMBTableMBean table = (AxxMBTableMBean) MBeanProxy.createInstance(((TableRef) ms.getAttribute(device, "MgmtPorts")).getMoid(), ms);
        MOID lct = table.getRows()[0];
        ms.setAttribute(lct, new Attribute("Label", "Rear LCT"));
        assertEquals("Rear LCT", onDevice("2320:1").get("1"));
        assertEquals("Rear LCT", ms.getAttribute(lct, "Label"));
    }

    /** A VC group set to VC-3 with bidirectional cross connects, as the viewer saves it, keeps both. */
    @Test
    public void vcGroupAtVc3KeepsItsBidirectionalFlag() throws Exception {
        MOID vcg = ms.queryMBeans(new MOID("no.dravivio.im.vines.eos.VCGroup", null, device.getResourceId())).getMOID(0);
        AxxEnum concatenation = (AxxEnum) ms.getAttribute(vcg, "Concatenation");
        // The concatenation is set by its label: "VC-3" reaches the device as 3 in attribute 3,
        // and the flag as attribute 4.
        concatenation.setValue("VC-3");
        AttributeList atts = new AttributeList();
        atts.add("Concatenation", concatenation);
        atts.add("UseBidirectionalXc", Boolean.TRUE);
        // Both attributes go in one call, as the viewer saves them together.
        ms.setAttributes(vcg, atts);
        assertEquals(Integer.valueOf(3), onDevice("190:1.6").get("3"));
        assertEquals(Boolean.TRUE, onDevice("190:1.6").get("4"));
    }
}
