package no.dravivio.il.xmlrpc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.io.File;
import java.io.FileWriter;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import no.dravivio.common.as.ServiceLocator;
import no.dravivio.common.as.ServiceProfile;
import no.dravivio.common.as.ServiceProperties;
import no.dravivio.common.as.ServiceStarter;
import no.dravivio.common.config.ConfigManagerImpl;
import no.dravivio.il.axxrpc.AxxRpcException;
import no.dravivio.im.vines.security.ChangePasswordStrategy;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.EquipmentCommunicationException;
import no.dravivio.mgt.MBeanContainer;
import no.dravivio.mgt.MBeanRepository;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDList;
import no.dravivio.mgt.RID;
import no.dravivio.stub.device.DeviceStandIn;

import org.apache.xmlrpc.WebServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The resource of a device reached over XML-RPC, against the device stand-in on a free local
 * port, with a mapping (config type "xmlrpc") of one device class.
 */
public class XmlRpcResourceTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private ServiceStarter starter;
    /**
     * Fresh for each test and on a new port each time, so addresses are always taken from
     * address().
     */
    private Device device;

    /** The stand-in's server, on a port the system picks. */
    private static class Device extends WebServer {
        Device() throws Exception {
            super(0, InetAddress.getByName("127.0.0.1"));
            // Apache XML-RPC routes calls named ne.<method> to this handler; admin:secret are the
            // credentials the tests log in with, and any other password is expected to be refused.
            addHandler("ne", new DeviceStandIn("admin:secret", "T", "42"));
            start();
        }

        String address() {
            // serverSocket is the WebServer's listening socket; its local port is the one the
            // system picked for port 0.
            return "127.0.0.1:" + serverSocket.getLocalPort();
        }
    }

    @Before
    public void setUp() throws Exception {
        FileWriter w = new FileWriter(new File(tmp.getRoot(), "T.xmlrpc.xml"));
        // Class Device (id 1) maps attributes to numeric ids with the types string, int, ip, bool
        // and bytes, has an operation changePassword run by ChangePasswordStrategy, and has a
        // table Users whose rows are of class User (id 2); the object ids in the tests take the
        // form classId:index, such as 1:1 and 2:1.1.
        w.write("<xmlrpc><class name=\"Device\" id=\"1\">"
                + "<attribute name=\"Label\" id=\"1\" type=\"string\"/><attribute name=\"Role\" id=\"4\" type=\"int\"/>"
                + "<attribute name=\"Address\" id=\"5\" type=\"ip\"/><attribute name=\"Enabled\" id=\"6\" type=\"bool\"/>"
                + "<attribute name=\"Key\" id=\"8\" type=\"bytes\"/>"
                + "<operation name=\"changePassword\" id=\"7\" strategy=\"" + ChangePasswordStrategy.class.getName() + "\"/>"
                + "<table name=\"Users\" rowclass=\"User\"/>"
                + "</class><class name=\"User\" id=\"2\" child=\"true\"><attribute name=\"Name\" id=\"1\" type=\"string\"/>"
                + "</class></xmlrpc>");
        w.close();
        ServiceProfile profile = new ServiceProfile("XmlRpcResourceTest");
        profile.setProperty("Config.RootDir", tmp.getRoot().getPath());
        profile.add(new ServiceProperties("ConfigManager", ConfigManagerImpl.class.getName(), null));
        starter = ServiceStarter.create(profile);
        starter.startup();
        device = new Device();
    }

    @After
    public void tearDown() {
        device.shutdown();
        starter.shutdown();
        ServiceLocator.getInstance().unbind("ServiceStarter");
    }

    private XmlRpcResource resource() {
        // address() gives host:port, split here into the host and port the adapter takes.
        String[] address = device.address().split(":");
        XmlRpcAdapter adapter = new XmlRpcAdapter(address[0], Integer.parseInt(address[1]));
        adapter.login("admin", "secret");
        XmlRpcResource res = new XmlRpcResource(new RID("NE1"), "T", adapter);
        MBeanContainer cont = mock(MBeanContainer.class);
        when(cont.getMBeanRepository()).thenReturn(mock(MBeanRepository.class));
        // The container is a Mockito mock, and getMBeanRepository is stubbed to return a mock
        // instead of Mockito's default null.
        res.init(new Properties(), cont);
        return res;
    }

    @Test
    public void attributesSetAreReadBack() {
        XmlRpcResource res = resource();
        AttributeList atts = new AttributeList();
        atts.add("Label", "new");
        MOID moid = res.create("Device", null, atts);
        assertEquals(new MOID("Device", "1:1", new RID("NE1")), moid);

        atts = new AttributeList();
        atts.add("Label", "NE-1");
        atts.add("Role", Long.valueOf(3));
        atts.add("Address", "127.0.0.10");
        atts.add("Enabled", Boolean.TRUE);
        atts.add("Key", new byte[] {1, -2});
        res.setAttributes(moid, atts);
        AttributeList back = res.getAttributes(moid, new String[] {"Label", "Role", "Address", "Enabled", "Key"}, false);
        assertEquals("NE-1", back.getValue("Label"));
        // Values come back as the mapping's types decode them: Role, set as the Long 3, reads back
        // as the Integer 3, and Address is given and read as dotted text.
        assertEquals(Integer.valueOf(3), back.getValue("Role"));
        assertEquals("127.0.0.10", back.getValue("Address"));
        assertEquals(Boolean.TRUE, back.getValue("Enabled"));
        // Arrays.toString compares the byte contents, since an array's equals compares identity
        // only.
        assertEquals("[1, -2]", Arrays.toString((byte[]) back.getValue("Key")));
    }

    /** Rows of a device table added and deleted in one batch each; a row the device refuses is told in its place. */
    @Test
    public void tableRowsAddedAndDeleted() {
        XmlRpcResource res = resource();
        RID ne = new RID("NE1");
        MOID device = res.create("Device", null, new AttributeList());
        List<AttributeList> rows = new ArrayList<AttributeList>();
        for (String name : new String[] {"anna", "bob"}) {
            AttributeList row = new AttributeList();
            row.add("Name", name);
            rows.add(row);
        }
        // The table is addressed by a Device MOID whose object id is the device's id followed by
        // .Users, here 1:1.Users; next_n(10) asks for more results than there are rows, so it
        // returns all of them.
        Object[] added = res.addRows(new MOID("Device", device.getObjectId().getId() + ".Users", ne), rows, "User").next_n(10);
        // Rows get the User class id 2 and indices under device index 1, numbered 1 and 2 in the
        // order given.
        assertEquals(Arrays.asList(new MOID("User", "2:1.1", ne), new MOID("User", "2:1.2", ne)), Arrays.asList(added));
        assertEquals("bob", res.getAttributes((MOID) added[1], new String[] {"Name"}, false).getValue("Name"));

        MOIDList gone = new MOIDList();
        gone.add((MOID) added[0]);
        // 2:1.9 names no row; deleteRows goes on past it and puts an AxxRpcException with code
        // 20001 in its place, so the results line up with the input list.
        gone.add(new MOID("User", "2:1.9", ne));
        gone.add((MOID) added[1]);
        Object[] deleted = res.deleteRows(gone, "User").next_n(10);
        assertEquals(added[0], deleted[0]);
        assertEquals(20001, ((AxxRpcException) deleted[1]).getCode());
        assertEquals(added[1], deleted[2]);
        try {
            // Reading a deleted row fails with the same code 20001 as reading an object that never
            // existed.
            res.getAttribute((MOID) added[1], "Name", false);
            fail("Deleted row read");
        } catch (AxxRpcException e) {
            assertEquals(20001, e.getCode());
        }
    }

    /** The user's new password is sent crypted, and the device then takes it in place of the old. */
    @Test
    public void passwordChanged() throws Exception {
        XmlRpcResource res = resource();
        AttributeList atts = new AttributeList();
        atts.add("Label", "NE-1");
        MOID moid = res.create("Device", null, atts);
        AttributeList params = new AttributeList();
        params.add("password", "secret");
        params.add("newPassword", "n3w");
        // params holds the old password under password and the new one under newPassword.
        res.invoke(moid, "changePassword", params);
        // the resource's own adapter goes on with the new password
        assertEquals("NE-1", res.getAttributes(moid, new String[] {"Label"}, false).getValue("Label"));

        XmlRpcDiscovery discovery = new XmlRpcDiscovery();
        // Discovery logs in on its own connection: validateUser passes with n3w and throws
        // EquipmentCommunicationException with secret, so the device itself now holds the new
        // password.
        discovery.connect(device.address(), null, "admin", "n3w");
        discovery.validateUser();
        discovery.connect(device.address(), null, "admin", "secret");
        try {
            discovery.validateUser();
            fail("Old password accepted");
        } catch (EquipmentCommunicationException e) {
            // refused
        }
        try {
            // The same params now carry secret as the old password, which no longer matches.
            res.invoke(moid, "changePassword", params);
            fail("Changed with a wrong old password");
        } catch (AxxRpcException e) {
            // The message is code:text, as the delete case below shows, so only the part after the
            // first colon is compared.
            assertEquals("Wrong old password", e.getMessage().substring(e.getMessage().indexOf(':') + 1));
        }
    }

    /** The device's refusals reach the caller with its code and text. */
    @Test
    public void deviceRefusalsReachTheCaller() throws Exception {
        XmlRpcDiscovery discovery = new XmlRpcDiscovery();
        discovery.connect(device.address(), null, "admin", "wrong");
        try {
            discovery.validateUser();
            fail("Wrong password accepted");
        } catch (EquipmentCommunicationException e) {
            // After validateUser throws, getAuthMessage still returns the device's text for the
            // failed login.
            assertEquals("Login failed: unknown user or wrong password", discovery.getAuthMessage());
        }

        XmlRpcResource res = resource();
        MOID missing = new MOID("Device", "1:9", new RID("NE1"));
        try {
            res.getAttribute(missing, "Label", false);
            fail("Missing object read");
        } catch (AxxRpcException e) {
            assertEquals(20001, e.getCode());
        }
        try {
            res.delete(missing);
            fail("Missing object deleted");
        } catch (AxxRpcException e) {
            // The message is the code, a colon, and the device's text naming the missing object
            // id.
            assertEquals("20001:No such object 1:9", e.getMessage());
        }
    }
}
