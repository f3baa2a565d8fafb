package no.dravivio.common.as;

import static org.junit.Assert.assertEquals;

import java.util.Map;
import java.util.Vector;

import javax.security.auth.login.LoginContext;

import no.dravivio.common.val.AxxEnum;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.AxxMBTableMBean;
import no.dravivio.mgt.MBeanProxy;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.ManagementServer;
import no.dravivio.mgt.MoAttributeList;
import no.dravivio.mgt.TableRef;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The device's management ports and VC group (VINESInterfaces files), through the craft's profile
 * (without its desktop) logged on to the device stand-in holding datastore/device/VINES.objects.
 */
public class CraftInterfacesTest {

    private static CraftSession craft;
    private static LoginContext logon;
    private static ManagementServer ms;
    private static MOID device;

    @BeforeClass
    public static void logOn() throws Exception {
        craft = new CraftSession("interfacestest").start();
        craft.startDevice("admin:secret");
        logon = craft.logon("secret");
        ms = (ManagementServer) ServiceLocator.getInstance().lookup("ManagementServer", false);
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

    /** A management port's row saved in its table comes back, and reads on, with the value saved. */
    @Test
    public void savedManagementPortRowHasItsSavedValues() throws Exception {
        AxxMBTableMBean table = (AxxMBTableMBean) MBeanProxy.createInstance(((TableRef) ms.getAttribute(device, "MgmtPorts")).getMoid(), ms);
        MOID lct = table.getRows()[0];
        AttributeList edit = new AttributeList();
        edit.add("Label", "Front LCT");
        AttributeList row = (AttributeList) table.editRows(new MoAttributeList[] {new MoAttributeList(lct, edit)}).next_n(1)[0];
        assertEquals("Front LCT", row.getValue("Label"));
        assertEquals("Front LCT", ms.getAttribute(lct, "Label"));
        assertEquals("Front LCT", onDevice("2320:1").get("1"));
    }

    /** A VC group set to VC-3 with bidirectional cross connects, as the viewer saves it, keeps both. */
    @Test
    public void vcGroupAtVc3KeepsItsBidirectionalFlag() throws Exception {
        MOID vcg = ms.queryMBeans(new MOID("no.dravivio.im.vines.eos.VCGroup", null, device.getResourceId())).getMOID(0);
        AxxEnum concatenation = (AxxEnum) ms.getAttribute(vcg, "Concatenation");
        concatenation.setValue("VC-3");
        AttributeList atts = new AttributeList();
        atts.add("Concatenation", concatenation);
        atts.add("UseBidirectionalXc", Boolean.TRUE);
        ms.setAttributes(vcg, atts);
        assertEquals(Integer.valueOf(3), onDevice("190:1.6").get("3"));
        assertEquals(Boolean.TRUE, onDevice("190:1.6").get("4"));
    }
}
