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

import no.dravivio.client.util.ActiveUser;
import no.dravivio.client.util.MgtUtil;
import no.dravivio.common.user.DefaultUserContext;
import no.dravivio.mgt.security.NameChoiceCallback;
import no.dravivio.mgt.security.PrincipalFunctionPolicy;
import no.dravivio.stub.device.DeviceStandIn;

import org.apache.xmlrpc.WebServer;
import org.junit.Test;

/**
 * The device's administrator logs on to the device stand-in through the craft's profile (without its desktop):
 * the craft then holds the user as a user management object with the role the device gives, and
 * the user's context (which signs acknowledgements) is the logged-on user's.
 */
public class CraftUserTest {

    @Test
    public void loggedOnUserHasTheDevicesRoleAndSigns() throws Exception {
        ServiceProfile profile = ApplicationRunner.loadProfile(new File("res/profiles"), "AxxCraft");
        profile.getServices().remove(profile.getServiceProperties("DesktopService"));
        profile.setProperty("Config.RootDir", "res/config/");
        profile.setProperty("Storage.URL", "jdbc:hsqldb:mem:craftusertest");
        profile.setProperty("DBSchema.bootstrap", "false");
        ServiceStarter starter = ServiceStarter.create(profile);
        Policy before = Policy.getPolicy();
        DeviceStandIn ne = new DeviceStandIn("admin:secret", "VINES", "42");
        ne.load("datastore/device/VINES.objects");
        Device device = new Device(ne);
        try {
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
            LoginContext ctx = new LoginContext("AxxCraft", new Subject(), dialog, config);
            ctx.login();

            MgtUtil.create();
            ActiveUser user = new ActiveUser();
            user.setSubject(ctx.getSubject());
            assertEquals("SystemAdministrator", user.getRole());
            assertEquals("admin", DefaultUserContext.getUserContext().getName());
            ctx.logout();
        } finally {
            device.shutdown();
            Policy.setPolicy(before);
            SubjectUtil.setGlobalSubject(null);
            starter.shutdown();
            ServiceLocator.getInstance().unbind("ServiceStarter");
            ServiceLocator.getInstance().unbind("LicenseManager");
            ApplicationRunner.setCurrentProfile(null);
        }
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
