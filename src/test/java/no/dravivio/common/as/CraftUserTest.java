package no.dravivio.common.as;

import static org.junit.Assert.assertEquals;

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

import no.dravivio.bs.BSLookup;
import no.dravivio.client.util.ActiveUser;
import no.dravivio.client.util.MgtUtil;
import no.dravivio.common.Env;
import no.dravivio.common.user.DefaultUserContext;
import no.dravivio.mgt.MOID;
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
 * The device's administrator logs on to the device stand-in (datastore/device/VINES.objects)
 * through the craft's profile, without its desktop.
 */
public class CraftUserTest {

    private static ServiceStarter starter;
    private static Device device;
    private static Policy before;
    private static LoginContext ctx;

    @BeforeClass
    public static void logon() throws Exception {
        ServiceProfile profile = ApplicationRunner.loadProfile(new File("res/profiles"), "AxxCraft");
        profile.getServices().remove(profile.getServiceProperties("DesktopService"));
        profile.setProperty("Config.RootDir", "res/config/");
        profile.setProperty("Storage.URL", "jdbc:hsqldb:mem:craftusertest");
        profile.setProperty("DBSchema.bootstrap", "false");
        starter = ServiceStarter.create(profile);
        before = Policy.getPolicy();
        DeviceStandIn ne = new DeviceStandIn("admin:secret", "VINES", "42");
        ne.load("datastore/device/VINES.objects");
        device = new Device(ne);
        starter.init(null);
        starter.startup();
        Policy.setPolicy(new PrincipalFunctionPolicy());
        final String ip = device.address();
        CallbackHandler dialog = new CallbackHandler() {
            public void handle(Callback[] callbacks) {
                for (Callback cb : callbacks) {
                    if (cb instanceof NameChoiceCallback) {
                        ((NameChoiceCallback) cb).setName(ip);
                    } else if (cb instanceof NameCallback) {
                        ((NameCallback) cb).setName("admin");
                    } else if (cb instanceof PasswordCallback) {
                        ((PasswordCallback) cb).setPassword("secret".toCharArray());
                    }
                }
            }
        };
        Configuration config = Configuration.getInstance("JavaLoginConfig",
                new URIParameter(new File("res/config/login.config").toURI()));
        ctx = new LoginContext("AxxCraft", new Subject(), dialog, config);
        ctx.login();
    }

    @AfterClass
    public static void logout() throws Exception {
        ctx.logout();
        device.shutdown();
        Policy.setPolicy(before);
        SubjectUtil.setGlobalSubject(null);
        starter.shutdown();
        ServiceLocator.getInstance().unbind("ServiceStarter");
        ServiceLocator.getInstance().unbind("LicenseManager");
        ApplicationRunner.setCurrentProfile(null);
    }

    /** The craft holds the user with the role the device gives, and signs as him. */
    @Test
    public void loggedOnUserHasTheDevicesRoleAndSigns() throws Exception {
        MgtUtil.create();
        ActiveUser user = new ActiveUser();
        user.setSubject(ctx.getSubject());
        assertEquals("SystemAdministrator", user.getRole());
        assertEquals("admin", DefaultUserContext.getUserContext().getName());
    }

    /** The notification history of the device lists the alarm its alarm log holds. */
    @Test
    public void alarmHistoryListsTheDevicesLoggedAlarm() throws Exception {
        MOID ne = (MOID) Env.getInstance().getObject("EQUIPMENT.MOID");
        Object[] alarms = BSLookup.getNeLog(new AlarmRIDFilter(ne.getResourceId()), 7).next_n(10);
        assertEquals(1, alarms.length);
        assertEquals("LOS", ((AlarmNotification) alarms[0]).getProbableCause());
    }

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
}
