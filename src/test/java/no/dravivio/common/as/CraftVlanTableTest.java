package no.dravivio.common.as;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import java.io.File;
import java.net.InetAddress;
import java.net.URL;
import java.security.Policy;
import java.security.URIParameter;
import java.util.Hashtable;
import java.util.Vector;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.login.Configuration;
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
import no.dravivio.mgt.security.NameChoiceCallback;
import no.dravivio.mgt.security.PrincipalFunctionPolicy;
import no.dravivio.stub.device.DeviceStandIn;

import org.apache.xmlrpc.WebServer;
import org.apache.xmlrpc.XmlRpcClient;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The VLAN table of the craft's device model, logged on to the device stand-in holding
 * datastore/device/VINES.objects: rows added, edited and deleted through the table reach the
 * device under the index their VLAN id implies, and a duplicate VLAN id is refused.
 */
public class CraftVlanTableTest {

    private static ServiceStarter starter;
    private static WebServer device;
    private static XmlRpcClient ne;
    private static Policy policy;
    private static LoginContext ctx;

    @BeforeClass
    public static void logOn() throws Exception {
        ServiceProfile profile = ApplicationRunner.loadProfile(new File("res/profiles"), "AxxCraft");
        profile.getServices().remove(profile.getServiceProperties("DesktopService"));
        profile.setProperty("Config.RootDir", "res/config/");
        profile.setProperty("Storage.URL", "jdbc:hsqldb:mem:craftvlantabletest");
        profile.setProperty("DBSchema.bootstrap", "false");
        starter = ServiceStarter.create(profile);
        starter.init(null);
        starter.startup();
        policy = Policy.getPolicy();
        Policy.setPolicy(new PrincipalFunctionPolicy());

        DeviceStandIn standIn = new DeviceStandIn("admin:secret", "VINES", "1");
        standIn.load("datastore/device/VINES.objects");
        device = new WebServer(0, InetAddress.getByName("127.0.0.1"));
        device.addHandler("ne", standIn);
        device.start();
        Thread.sleep(200);
        java.lang.reflect.Field f = WebServer.class.getDeclaredField("serverSocket");
        f.setAccessible(true);
        final String ip = "127.0.0.1:" + ((java.net.ServerSocket) f.get(device)).getLocalPort();
        ne = new XmlRpcClient(new URL("http://" + ip + "/RPC2"));
        ne.setBasicAuthentication("admin", "secret");

        CallbackHandler dialog = new CallbackHandler() {
            public void handle(Callback[] callbacks) {
                for (Callback cb : callbacks) {
                    if (cb instanceof NameChoiceCallback)
                        ((NameChoiceCallback) cb).setName(ip);
                    else if (cb instanceof NameCallback)
                        ((NameCallback) cb).setName("admin");
                    else if (cb instanceof PasswordCallback)
                        ((PasswordCallback) cb).setPassword("secret".toCharArray());
                }
            }
        };
        Configuration config = Configuration.getInstance("JavaLoginConfig",
                new URIParameter(new File("res/config/login.config").toURI()));
        ctx = new LoginContext("AxxCraft", new Subject(), dialog, config);
        ctx.login();
    }

    @AfterClass
    public static void stop() throws Exception {
        ctx.logout();
        device.shutdown();
        Policy.setPolicy(policy);
        SubjectUtil.setGlobalSubject(null);
        starter.shutdown();
        ServiceLocator.getInstance().unbind("ServiceStarter");
        ServiceLocator.getInstance().unbind("LicenseManager");
        ApplicationRunner.setCurrentProfile(null);
    }

    /** The device's attributes of a VLAN, or null when it holds no such VLAN. */
    private static Hashtable vlan(int id) throws Exception {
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
        row.add("CapabilitySet", Boolean.FALSE);
        return row;
    }

    @Test
    public void rowsAreAddedEditedAndDeletedOnTheDevice() throws Exception {
        ManagementServer ms = (ManagementServer) ServiceLocator.getInstance().lookup("ManagementServer", false);
        MOID ne = (MOID) Env.getInstance().getObject("EQUIPMENT.MOID");
        MOIDList roots = ms.queryMBeans(new MOID("no.dravivio.im.vines.bridge.VLANRoot", null, ne.getResourceId()));
        TableRef ref = (TableRef) ms.getAttribute((MOID) roots.get(0), "VLAN");
        AxxMBTableMBean table = (AxxMBTableMBean) MBeanProxy.createInstance(ref.getMoid(), ms);
        assertEquals(2, table.getRows().length);

        MoAttributeList created = (MoAttributeList) table.addRows(new AttributeList[] {row(300, "sales")}).next_n(1)[0];
        assertEquals("2311:300", created.getMOID().getObjectId().getId());
        assertEquals("sales", vlan(300).get("2"));
        try {
            table.addRows(new AttributeList[] {row(1, "again")}).next_n(1);
            fail("a second VLAN 1 was added");
        } catch (AxxRuntimeException e) {
            assertEquals("20003:Object 2311:1 exists", e.getMessage());
        }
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
