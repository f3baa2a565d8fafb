package no.dravivio.common.as;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;

import javax.security.auth.Subject;

import no.dravivio.bs.macro.AxxMacro;
import no.dravivio.common.security.RolePrincipal;
import no.dravivio.common.security.UserPrincipal;
import no.dravivio.coreim.usermgt.Session;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDList;
import no.dravivio.mgt.ManagementServer;
import no.dravivio.mgt.security.Password;
import no.dravivio.mgt.server.ClientMgtService;
import no.dravivio.mgt.server.rmi.RemoteSession;
import no.dravivio.mgt.server.rmi.RemoteSessionFactory;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.mozilla.javascript.tools.shell.Global;

/**
 * The management server of res/profiles/LCTServer.profile.xml, its registry on port 13190 and the
 * embedded database in memory, with a user added by the admin tool's macro res/macros/AddUser.xml.
 */
public class LCTServerTest {

    private static final String PORT = "13190";
    private static CraftSession server;
    private static ManagementServer mgt;

    @BeforeClass
    public static void startServer() throws Exception {
        System.setProperty("java.security.auth.login.config", "res/config/login.config");
        ServiceProfile profile = CraftSession.profile("LCTServer", "lctservertest");
        profile.setProperty("RMIRegistry.port", PORT);
        server = new CraftSession(profile).start();
        mgt = (ManagementServer) ServiceLocator.getInstance().lookup("ManagementServer", false);

        InputStream in = System.in;
        System.setIn(new ByteArrayInputStream("tester\npw1\nOperator\n".getBytes()));
        try {
            assertNull(new AxxMacro("res/macros/AddUser.xml").run(Global.class, System.out, System.err));
        } finally {
            System.setIn(in);
        }
    }

    @AfterClass
    public static void stop() {
        server.stop();
    }

    private static Subject user(String name) {
        Subject subject = new Subject();
        subject.getPrincipals().add(new UserPrincipal(name));
        return subject;
    }

    private static MOIDList sessions() {
        return mgt.queryMBeans(new MOID(Session.class.getName(), null, null));
    }

    /** A remote client logs on by name and password, shows as a session, gets no licence and is ended. */
    @Test
    public void remoteClientLogsOnByNameAndIsRefusedItsLicence() throws Exception {
        RemoteSessionFactory factory = (RemoteSessionFactory) LocateRegistry.getRegistry("127.0.0.1",
                Integer.parseInt(PORT)).lookup(ClientMgtService.sessionFactoryName);
        try {
            factory.authenticate(user("tester"), new Password("wrong"));
            fail("wrong password taken");
        } catch (RemoteException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("Wrong username/password"));
        }
        Subject authorized = factory.authenticate(user("tester"), new Password("pw1"));
        assertTrue(authorized.getPrincipals().contains(new RolePrincipal("Operator")));

        RemoteSession session = factory.createSession(authorized);
        MOIDList list = sessions();
        assertEquals(1, list.size());
        assertEquals("tester", mgt.getAttribute(list.getMOID(0), "User"));
        try {
            session.acquireLicense("LCTClient_1.0");
            fail("licence granted");
        } catch (RemoteException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("No licence for LCTClient_1.0"));
        }
        mgt.invoke(list.getMOID(0), "endSession", null, null);
        assertTrue(sessions().isEmpty());
    }

    private static String adminTool(String... args) throws Exception {
        String[] cmd = new String[] { new File(System.getProperty("java.home"), "bin/java").getPath(),
                "--add-exports", "java.base/sun.security.util=ALL-UNNAMED",
                "-Djava.security.auth.login.config=../res/config/login.config",
                "-Djava.security.properties=../res/config/security.properties",
                "-cp", System.getProperty("java.class.path"),
                ApplicationRunner.class.getName(), "LCTAdminTool", "-RMIRegistry.port", PORT };
        String[] all = new String[cmd.length + args.length];
        System.arraycopy(cmd, 0, all, 0, cmd.length);
        System.arraycopy(args, 0, all, cmd.length, args.length);
        Process p = new ProcessBuilder(all).directory(new File("bin")).redirectErrorStream(true).start();
        p.getOutputStream().close();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        InputStream in = p.getInputStream();
        byte[] buf = new byte[4096];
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
}
