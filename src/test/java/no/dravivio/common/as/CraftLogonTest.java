package no.dravivio.common.as;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.net.InetAddress;
import java.security.Policy;
import java.security.URIParameter;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.login.Configuration;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;

import javax.swing.SwingUtilities;

import no.dravivio.bs.BSLookup;
import no.dravivio.client.appl.nl.cmd.NeScopeAction.NeScopeParam;
import no.dravivio.client.gui.ClientUtil;
import no.dravivio.client.gui.action.AxxParam;
import no.dravivio.client.gui.action.AxxResult;
import no.dravivio.client.gui.action.CommandContainer;
import no.dravivio.client.gui.action.CommandManager;
import no.dravivio.client.gui.action.ICommand;
import no.dravivio.client.util.ActiveUser;
import no.dravivio.client.util.MgtUtil;
import no.dravivio.common.Env;
import no.dravivio.common.security.RolePrincipal;
import no.dravivio.common.user.DefaultUserContext;
import no.dravivio.im.IMLookup;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDList;
import no.dravivio.mgt.ManagementServer;
import no.dravivio.mgt.notification.AlarmNotification;
import no.dravivio.mgt.notification.filter.AlarmRIDFilter;
import no.dravivio.mgt.security.NameChoiceCallback;
import no.dravivio.mgt.security.PrincipalFunctionPolicy;
import no.dravivio.stub.device.DeviceStandIn;

import org.apache.xmlrpc.WebServer;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The craft's profile (res/profiles/AxxCraft.profile.xml, without its desktop) logs on through
 * its login configuration to the device stand-in holding datastore/device/VINES.objects. The
 * embedded database is kept in memory.
 */
public class CraftLogonTest {

    private static ServiceStarter starter;
    private static Device device;
    private static Policy policy;

    /** The stand-in's server, on a port the system picks. */
    private static class Device extends WebServer {
        Device(DeviceStandIn ne) throws Exception {
            super(0, InetAddress.getByName("127.0.0.1"));
            addHandler("ne", ne);
            start();
        }

        String address() {
            return "127.0.0.1:" + serverSocket.getLocalPort();
        }
    }

    @BeforeClass
    public static void startCraftAndDevice() throws Exception {
        ServiceProfile profile = ApplicationRunner.loadProfile(new File("res/profiles"), "AxxCraft");
        profile.getServices().remove(profile.getServiceProperties("DesktopService"));
        profile.setProperty("Config.RootDir", "res/config/");
        profile.setProperty("Storage.URL", "jdbc:hsqldb:mem:craftlogontest");
        profile.setProperty("DBSchema.bootstrap", "false");
        starter = ServiceStarter.create(profile);
        starter.init(null);
        starter.startup();
        policy = Policy.getPolicy();
        Policy.setPolicy(new PrincipalFunctionPolicy());

        DeviceStandIn ne = new DeviceStandIn("admin:secret", "VINES", "42");
        ne.load("datastore/device/VINES.objects");
        device = new Device(ne);
    }

    @AfterClass
    public static void stop() {
        device.shutdown();
        Policy.setPolicy(policy);
        SubjectUtil.setGlobalSubject(null);
        starter.shutdown();
        ServiceLocator.getInstance().unbind("ServiceStarter");
        ServiceLocator.getInstance().unbind("LicenseManager");
        ApplicationRunner.setCurrentProfile(null);
    }

    /** The logon dialog's part: answers the login module's questions. */
    private static LoginContext logon(final String password) throws Exception {
        final String ip = device.address();
        CallbackHandler dialog = new CallbackHandler() {
            public void handle(Callback[] callbacks) {
                for (Callback cb : callbacks) {
                    if (cb instanceof NameChoiceCallback) {
                        ((NameChoiceCallback) cb).setName(ip);
                    } else if (cb instanceof NameCallback) {
                        ((NameCallback) cb).setName("admin");
                    } else if (cb instanceof PasswordCallback) {
                        ((PasswordCallback) cb).setPassword(password.toCharArray());
                    }
                }
            }
        };
        Configuration config = Configuration.getInstance("JavaLoginConfig",
                new URIParameter(new File("res/config/login.config").toURI()));
        LoginContext ctx = new LoginContext("AxxCraft", new Subject(), dialog, config);
        ctx.login();
        return ctx;
    }

    @Test
    public void logonFindsTheSystemRootAndTheDevice() throws Exception {
        LoginContext ctx = logon("secret");
        ManagementServer ms = (ManagementServer) ServiceLocator.getInstance().lookup("ManagementServer", false);

        MOIDList roots = ms.queryMBeans(new MOID("no.dravivio.im.AXXCraft", null, null));
        assertEquals(1, roots.size());
        assertEquals(roots.get(0), Env.getInstance().getObject("TREE.ROOT"));
        MOID ne = (MOID) Env.getInstance().getObject("EQUIPMENT.MOID");
        assertEquals("no.dravivio.im.vines.device.Device", ne.getClassname());
        assertEquals("VINES", ms.getEquipmentType(ne.getResourceId()));
        assertEquals("Device", ms.getAttribute(ne, "Label"));
        assertEquals(ne, IMLookup.getNeMoid(ne.getResourceId()));
        assertEquals(9, ms.queryMBeans(new MOID("no.dravivio.im.vines.shelf.Slot", null, ne.getResourceId())).size());
        assertTrue(ctx.getSubject().getPrincipals().contains(new RolePrincipal("SystemAdministrator")));
        ctx.logout();
    }

    @Test
    public void wrongPasswordIsRefusedWithTheDevicesMessage() throws Exception {
        try {
            logon("wrong");
            fail("logged on with a wrong password");
        } catch (LoginException e) {
            assertTrue(e.getMessage(), e.getMessage().endsWith(" - Login failed: unknown user or wrong password"));
        }
    }

    /** The craft holds the logged-on user with the role the device gives, and signs as him. */
    @Test
    public void loggedOnUserHasTheDevicesRoleAndSigns() throws Exception {
        LoginContext ctx = logon("secret");
        MgtUtil.create();
        ActiveUser user = new ActiveUser();
        user.setSubject(ctx.getSubject());
        assertEquals("SystemAdministrator", user.getRole());
        assertEquals("admin", DefaultUserContext.getUserContext().getName());
        ctx.logout();
    }

    /** -target with the address of the device logged on to scopes the notification list to it. */
    @Test
    public void targetAtTheDevicesAddressScopesTheNotificationList() throws Exception {
        LoginContext ctx = logon("secret");
        final String[] scope = new String[1];
        CommandContainer nl = new CommandContainer("NotificationList");
        nl.add(new ICommand() {
            public String getId() { return "NeScope"; }
            public AxxParam getParamData() { return new NeScopeParam(); }
            public boolean isAuthorized(AxxParam p) { return true; }
            public AxxResult execute(AxxParam p) {
                scope[0] = ((NeScopeParam) p).ne.value();
                return OK;
            }
        });
        CommandManager.create();
        CommandManager.getInstance().add(nl);
        MgtUtil.create();

        ClientUtil.setScopeAndAlarm(device.address(), null);
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
            }
        });
        assertEquals(Env.getInstance().getObject("EQUIPMENT.MOID").toString(), scope[0]);
        ctx.logout();
    }

    /** The notification history of the device lists the alarm its alarm log holds. */
    @Test
    public void alarmHistoryListsTheDevicesLoggedAlarm() throws Exception {
        LoginContext ctx = logon("secret");
        MOID ne = (MOID) Env.getInstance().getObject("EQUIPMENT.MOID");
        Object[] alarms = BSLookup.getNeLog(new AlarmRIDFilter(ne.getResourceId()), 7).next_n(10);
        assertEquals(1, alarms.length);
        assertEquals("LOS", ((AlarmNotification) alarms[0]).getProbableCause());
        ctx.logout();
    }
}
