package no.dravivio.common.as;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.util.Date;

import javax.security.auth.Subject;

import no.dravivio.bs.macro.AxxMacro;
import no.dravivio.common.security.RolePrincipal;
import no.dravivio.common.security.UserPrincipal;
import no.dravivio.common.val.AxxEnum;
import no.dravivio.common.val.Status;
import no.dravivio.coreim.usermgt.Session;
import no.dravivio.im.common.IpMask;
import no.dravivio.im.discovery.DiscoveryLookup;
import no.dravivio.im.discovery.DiscoveryServiceImpl;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.AxxMBTableMBean;
import no.dravivio.mgt.MBeanProxy;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDList;
import no.dravivio.mgt.ManagementServer;
import no.dravivio.mgt.RID;
import no.dravivio.mgt.TableRef;
import no.dravivio.mgt.security.Password;
import no.dravivio.mgt.server.ClientMgtService;
import no.dravivio.mgt.server.rmi.RemoteSession;
import no.dravivio.mgt.relation.RelationService;
import no.dravivio.mgt.server.rmi.RemoteSessionFactory;
import no.dravivio.stub.device.DeviceStandIn;

import org.apache.xmlrpc.WebServer;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.mozilla.javascript.tools.shell.Global;

/**
 * The management server of res/profiles/LCTServer.profile.xml, its registry on port 13190 and the
 * embedded database in memory, with a user added by the admin tool's macro res/macros/AddUser.xml.
 */
public class LCTServerTest {

    /**
     * Kept as a string because it is set as a profile property and passed on the admin tool's
     * command line; it is parsed to an int only for the registry lookup.
     */
    private static final String PORT = "13190";
    private static CraftSession server;
    private static ManagementServer mgt;

    @BeforeClass
    public static void startServer() throws Exception {
        System.setProperty("java.security.auth.login.config", "res/config/login.config");
        ServiceProfile profile = CraftSession.profile("LCTServer", "lctservertest");
        // Set before the session starts, so the registry listens on the port clients are told.
        profile.setProperty("RMIRegistry.port", PORT);
        server = new CraftSession(profile).start();
        mgt = (ManagementServer) ServiceLocator.getInstance().lookup("ManagementServer", false);

        InputStream in = System.in;
        // The three lines answer the macro's prompts in turn. The name, password and role are the
        // ones the session test later authenticates with and checks as a RolePrincipal.
        System.setIn(new ByteArrayInputStream("tester\npw1\nOperator\n".getBytes()));
        try {
            assertNull(new AxxMacro("res/macros/AddUser.xml").run(Global.class, System.out, System.err));
        } finally {
            // Restored in finally, so a failing macro does not leave later reads stuck on the fake
            // input.
            System.setIn(in);
        }
    }

    @AfterClass
    public static void stop() {
        server.stop();
    }

    /**
     * The Subject carries only a UserPrincipal; the password is passed separately to
     * authenticate().
     */
    private static Subject user(String name) {
        Subject subject = new Subject();
        subject.getPrincipals().add(new UserPrincipal(name));
        return subject;
    }

    private static MOIDList sessions() {
        // Queries by the Session class alone, leaving object id and resource null.
        return mgt.queryMBeans(new MOID(Session.class.getName(), null, null));
    }

    /** A remote client logs on by name and password, shows as a session, gets no licence and is ended. */
    @Test
    public void remoteClientLogsOnByNameAndIsRefusedItsLicence() throws Exception {
        RemoteSessionFactory factory = (RemoteSessionFactory) LocateRegistry.getRegistry("127.0.0.1",
                Integer.parseInt(PORT)).lookup(ClientMgtService.sessionFactoryName);
        try {
            // A wrong password comes back as a RemoteException whose message the test checks.
            factory.authenticate(user("tester"), new Password("wrong"));
            fail("wrong password taken");
        } catch (RemoteException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("Wrong username/password"));
        }
        Subject authorized = factory.authenticate(user("tester"), new Password("pw1"));
        assertTrue(authorized.getPrincipals().contains(new RolePrincipal("Operator")));

        RemoteSession session = factory.createSession(authorized);
        MOIDList list = sessions();
        // Exactly one Session MBean is expected after createSession, and its User is "tester".
        assertEquals(1, list.size());
        assertEquals("tester", mgt.getAttribute(list.getMOID(0), "User"));
        try {
            session.acquireLicense("LCTClient_1.0");
            fail("licence granted");
        } catch (RemoteException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("No licence for LCTClient_1.0"));
        }
        // The session is ended through the management server rather than through the remote
        // session, after which no Session MBean remains.
        mgt.invoke(list.getMOID(0), "endSession", null, null);
        assertTrue(sessions().isEmpty());
    }

    private static String adminTool(String... args) throws Exception {
        // Runs the java of the current JVM with the same class path, and uses ApplicationRunner to
        // start the LCTAdminTool profile against PORT. The "../res/config" paths resolve because
        // the working directory is set to "bin".
        String[] cmd = new String[] { new File(System.getProperty("java.home"), "bin/java").getPath(),
                "--add-exports", "java.base/sun.security.util=ALL-UNNAMED",
                "-Djava.security.auth.login.config=../res/config/login.config",
                "-Djava.security.properties=../res/config/security.properties",
                "-cp", System.getProperty("java.class.path"),
                ApplicationRunner.class.getName(), "LCTAdminTool", "-RMIRegistry.port", PORT };
        // The caller's arguments follow the fixed ones, so adminTool("-nologin", "-list") ends the
        // command with those two.
        String[] all = new String[cmd.length + args.length];
        System.arraycopy(cmd, 0, all, 0, cmd.length);
        System.arraycopy(args, 0, all, cmd.length, args.length);
        // Standard error is merged into standard output, so one stream captures everything the
        // tool prints.
        Process p = new ProcessBuilder(all).directory(new File("bin")).redirectErrorStream(true).start();
        // Closing the child's input means any read from it sees end of stream instead of waiting.
        p.getOutputStream().close();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        InputStream in = p.getInputStream();
        byte[] buf = new byte[4096];
        // Output is drained before waitFor, so the child cannot block on a full pipe. The exit
        // code is not checked; only the text is returned.
        for (int n; (n = in.read(buf)) > 0;) {
            out.write(buf, 0, n);
        }
        p.waitFor();
        return out.toString();
    }

    /** The admin tool, run by the server's OS user with -nologin, logs on and lists the sessions. */
    @Test
    public void adminToolListsSessions() throws Exception {
        String out = adminTool("-nologin", "-list");
        assertTrue(out, out.contains("Active sessions:") && out.contains("User:system"));
    }

    /** A device stand-in with the serial number on the address and port (0: one the system picks). */
    private static WebServer standIn(String address, int port, String serial) throws Exception {
        final DeviceStandIn ne = new DeviceStandIn("admin:secret", "VINES", serial);
        return new WebServer(port, InetAddress.getByName(address)) {
            {
                addHandler("ne", ne);
                start();
            }

            @Override
            public String toString() {
                return String.valueOf(serverSocket.getLocalPort());
            }
        };
    }

    private static MOID addEntry(String network) throws Exception {
        AttributeList entry = new AttributeList();
        entry.add("Network", new IpMask(network));
        entry.add("User", "admin");
        entry.add("Password", "secret");
        entry.add("AutoManage", Boolean.TRUE);
        return DiscoveryLookup.getDiscoveryTable().addRow(entry);
    }

    private static String[] results(MOID entry) throws Exception {
        // Follows the entry's Result table reference and joins each row as "IP Result Error" with
        // single spaces. A row with an empty IP and error therefore reads " Did not find any NE on
        // this subnet ".
        MOID[] rows = ((AxxMBTableMBean) MBeanProxy.createInstance(((TableRef) mgt.getAttribute(entry, "Result"))
                .getMoid(), mgt)).getRows();
        String[] result = new String[rows.length];
        for (int i = 0; i < rows.length; i++)
            result[i] = mgt.getAttribute(rows[i], "IPAddress") + " " + mgt.getAttribute(rows[i], "Result") + " "
                    + mgt.getAttribute(rows[i], "Error");
        return result;
    }

    /**
     * The discovery service, refused its licence, takes up no network at its start; behind that
     * check, discovery of a network with two stand-ins makes an NE under Unmanaged for each (the
     * licence to manage it is refused), and a network with none says so.
     */
    @Test
    public void discoveryBehindTheLicenceCheckMakesAnUnmanagedNeForEachStandIn() throws Exception {
        DiscoveryServiceImpl service = (DiscoveryServiceImpl) ServiceLocator.getInstance().lookup("DiscoveryService", false);
        MOID full = addEntry("127.0.0.8/29");
        MOID empty = addEntry("127.0.0.12/30");
        service.shutdown();
        service.startup();
        service.rescan(full);
        // An execution time still at the epoch shows the rescan did not run.
        assertEquals(new Date(0), mgt.getAttribute(full, "LastExecutionTime"));

        WebServer first = standIn("127.0.0.9", 0, "101");
        WebServer second = standIn("127.0.0.10", Integer.parseInt(first.toString()), "102");
        ApplicationRunner.getCurrentProfile().setProperty("XmlRpc.port", first.toString());
        try {
            service.discover(full, true);
            service.discover(empty, true);
            // Polls at most 100 times, 200 ms apart (about 20 s), until the full network's status
            // reaches 2.
            for (int i = 0; i < 100 && ((Status) mgt.getAttribute(full, "Status")).getStatus() < 2; i++)
                Thread.sleep(200);
        } finally {
            first.shutdown();
            second.shutdown();
        }
        assertEquals(2, mgt.queryMBeans(new MOID("no.dravivio.im.NE", null, null)).size());
        RelationService relations = (RelationService) ServiceLocator.getInstance().lookup("RelationService", false);
        String[] rows = results(full);
        assertEquals(2, rows.length);
        for (int i = 0; i < 2; i++) {
            String ip = "127.0.0." + (9 + i);
            // The NE's object id is "NE:" plus its address, in DBResource.
            MOID ne = new MOID("no.dravivio.im.NE", "NE:" + ip, new RID("DBResource"));
            assertEquals("10" + (1 + i), mgt.getAttribute(ne, "SerialNumber"));
            assertEquals(ip, mgt.getAttribute(ne, "IPAddress"));
            assertEquals(new MOID("no.dravivio.coreim.tmn.UnmanagedNe", "Unmanaged", new RID("DBResource")),
                    relations.getReferencedMBeans(null, "child", ne, "parent", "*")[0].getMOID());
            // Row i is expected to belong to 127.0.0.(9+i), so the result rows must come in
            // address order.
            assertTrue(rows[i], rows[i].startsWith(ip + " NE of type VINES added ") && rows[i].contains("No license"));
        }
        assertEquals(" Did not find any NE on this subnet ", results(empty)[0]);
        assertEquals(1, results(empty).length);
    }

    /**
     * The discovery service, stopped and started again, still takes a network that is scanned at
     * an interval: it scans it at once and stamps its execution time.
     */
    @Test
    public void discoveryStoppedAndStartedAgainTakesANetworkScannedAtAnInterval() throws Exception {
        DiscoveryServiceImpl service = (DiscoveryServiceImpl) ServiceLocator.getInstance().lookup("DiscoveryService", false);
        AttributeList entry = new AttributeList();
        entry.add("Network", new IpMask("127.0.0.16/30"));
        // The entry is given a scan interval before the discovery service is stopped and started
        // again.
        entry.add("ScanInterval", new AxxEnum(1));
        MOID network = DiscoveryLookup.getDiscoveryTable().addRow(entry);
        service.discover(network, false);
        service.shutdown();
        service.startup();
        service.discover(network, true);
        // A time other than the epoch shows the restarted service scanned the entry.
        assertFalse(new Date(0).equals(mgt.getAttribute(network, "LastExecutionTime")));
    }
}
