package no.dravivio.common.as;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.io.File;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.security.Policy;
import java.util.ArrayList;
import java.util.List;
import java.security.URIParameter;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.login.Configuration;
import javax.security.auth.login.LoginContext;

import no.dravivio.mgt.MOID;
import no.dravivio.mgt.notification.AlarmNotification;
import no.dravivio.mgt.notification.Notification;
import no.dravivio.mgt.notification.NotificationHandler;
import no.dravivio.mgt.notification.NotificationListener;
import no.dravivio.mgt.security.NameChoiceCallback;
import no.dravivio.mgt.security.PrincipalFunctionPolicy;
import no.dravivio.stub.device.DeviceStandIn;

import org.apache.xmlrpc.WebServer;
import org.junit.Test;

/**
 * The craft (its profile without the desktop) logs on to the device stand-in: the alarm the
 * device holds reaches the notification handler by the resynchronization at logon, one the
 * device raises afterwards by its trap; both name the device as their NE.
 */
public class CraftDeviceAlarmsTest {

    @Test
    public void deviceAlarmsReachTheNotificationHandler() throws Exception {
        DatagramSocket free = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
        int trapPort = free.getLocalPort();
        free.close();
        ServiceProfile profile = ApplicationRunner.loadProfile(new File("res/profiles"), "AxxCraft");
        profile.getServices().remove(profile.getServiceProperties("DesktopService"));
        profile.setProperty("Config.RootDir", "res/config/");
        profile.setProperty("Storage.URL", "jdbc:hsqldb:mem:craftdevicealarmstest");
        profile.setProperty("DBSchema.bootstrap", "false");
        profile.setProperty("SNMP.trapPort", String.valueOf(trapPort));
        profile.setProperty("SNMP.trapAddress", "127.0.0.1");
        ServiceStarter starter = ServiceStarter.create(profile);
        starter.init(null);
        starter.startup();
        Policy policy = Policy.getPolicy();
        Policy.setPolicy(new PrincipalFunctionPolicy());
        final DeviceStandIn ne = new DeviceStandIn("admin:secret", "VINES", "42");
        ne.load("datastore/device/VINES.objects");
        final WebServer device = new WebServer(0, InetAddress.getByName("127.0.0.1")) {
            {
                addHandler("ne", ne);
                start();
                address = "127.0.0.1:" + serverSocket.getLocalPort();
            }
        };
        ((NotificationHandler) ServiceLocator.getInstance().lookup("NotificationHandler", true))
                .addNotificationListener(listener, null, null);
        try {
            CallbackHandler dialog = new CallbackHandler() {
                public void handle(Callback[] callbacks) {
                    for (Callback cb : callbacks) {
                        if (cb instanceof NameChoiceCallback)
                            ((NameChoiceCallback) cb).setName(address);
                        else if (cb instanceof NameCallback)
                            ((NameCallback) cb).setName("admin");
                        else if (cb instanceof PasswordCallback)
                            ((PasswordCallback) cb).setPassword("secret".toCharArray());
                    }
                }
            };
            new LoginContext("AxxCraft", new Subject(), dialog, Configuration.getInstance("JavaLoginConfig",
                    new URIParameter(new File("res/config/login.config").toURI()))).login();

            AlarmNotification held = waitForAlarm("LOS");
            assertEquals(new MOID("no.dravivio.im.vines.shelf.Slot", "2:1.1", ((MOID) held.getSource()).getResourceId()), held.getSource());
            assertEquals(new MOID("no.dravivio.im.vines.device.Device", "1:1", ((MOID) held.getSource()).getResourceId()), held.getMeMoid());

            ne.command("raise 2:1.2 AIS 4".split(" "));
            AlarmNotification raised = waitForAlarm("AIS");
            assertEquals("2:1.2", ((MOID) raised.getSource()).getObjectId().getId());
            assertEquals(held.getMeMoid(), raised.getMeMoid());
        } finally {
            device.shutdown();
            Policy.setPolicy(policy);
            SubjectUtil.setGlobalSubject(null);
            starter.shutdown();
            ServiceLocator.getInstance().unbind("ServiceStarter");
            ServiceLocator.getInstance().unbind("LicenseManager");
            ApplicationRunner.setCurrentProfile(null);
        }
    }

    private static String address;
    private static List<AlarmNotification> alarms = new ArrayList<AlarmNotification>();

    /** Keeps the alarms the notification handler passes on. */
    private static NotificationListener listener = new NotificationListener() {
        public void handleNotification(Notification n, Object handback) {
            if (n instanceof AlarmNotification) {
                synchronized (alarms) {
                    alarms.add((AlarmNotification) n);
                }
            }
        }

        public void handleNotifications(List<Notification> notifications, Object handback) {
            for (Notification n : notifications)
                handleNotification(n, handback);
        }
    };

    /** The alarm of the probable cause, once the handler's thread has passed it on. */
    private static AlarmNotification waitForAlarm(String cause) throws Exception {
        for (int i = 0; i < 200; i++) {
            synchronized (alarms) {
                for (AlarmNotification alarm : alarms) {
                    if (cause.equals(alarm.getProbableCause()))
                        return alarm;
                }
            }
            Thread.sleep(50);
        }
        assertNotNull("no alarm " + cause, null);
        return null;
    }
}
