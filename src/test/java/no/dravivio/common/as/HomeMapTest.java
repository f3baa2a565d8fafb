package no.dravivio.common.as;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.net.InetAddress;
import java.net.URISyntaxException;
import java.security.Policy;
import java.security.URIParameter;
import java.util.HashMap;
import java.util.Map;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.login.Configuration;
import javax.security.auth.login.LoginContext;
import javax.xml.parsers.DocumentBuilderFactory;

import no.dravivio.bs.dyndata.DataChangeReport;
import no.dravivio.bs.dyndata.DynamicDataListener;
import no.dravivio.bs.dyndata.DynamicDataService;
import no.dravivio.bs.gvp.SubscriptionFactory;
import no.dravivio.common.Env;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.notification.AlarmNotification;
import no.dravivio.mgt.notification.AlarmNotificationFactory;
import no.dravivio.mgt.notification.NotificationHandler;
import no.dravivio.mgt.notification.Severity;
import no.dravivio.mgt.security.NameChoiceCallback;
import no.dravivio.mgt.security.PrincipalFunctionPolicy;
import no.dravivio.stub.device.DeviceStandIn;

import org.apache.xmlrpc.WebServer;
import org.junit.Test;
import org.w3c.dom.Document;

/**
 * The shipped home map, read for the device the craft logged on to (the stand-in), subscribes its
 * nodes to the alarms of the device and its slots: each starts with the alarms the device holds
 * (the shipped one on slot 1), and an alarm on a slot changes that slot's node.
 */
public class HomeMapTest {

    private final Map<String, Object> states = new HashMap<String, Object>();

    @Test
    public void slotNodeFollowsTheSlotsAlarm() throws Exception {
        ServiceProfile profile = ApplicationRunner.loadProfile(new File("res/profiles"), "AxxCraft");
        profile.getServices().remove(profile.getServiceProperties("DesktopService"));
        profile.setProperty("Config.RootDir", "res/config/");
        profile.setProperty("Storage.URL", "jdbc:hsqldb:mem:homemaptest");
        profile.setProperty("DBSchema.bootstrap", "false");
        ServiceStarter starter = ServiceStarter.create(profile);
        Policy policy = Policy.getPolicy();
        DeviceStandIn ne = new DeviceStandIn("admin:secret", "VINES", "42");
        ne.load("datastore/device/VINES.objects");
        final WebServer device = new WebServer(0, InetAddress.getByName("127.0.0.1")) {
            public String toString() {
                return "127.0.0.1:" + serverSocket.getLocalPort();
            }
        };
        device.addHandler("ne", ne);
        device.start();
        try {
            starter.init(null);
            starter.startup();
            Policy.setPolicy(new PrincipalFunctionPolicy());
            logon(device.toString());
            MOID eq = (MOID) Env.getInstance().getObject("EQUIPMENT.MOID");

            Document map = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File("res/maps/home"));
            DynamicDataService service = (DynamicDataService) ServiceLocator.getInstance().lookup("DynamicDataService", false);
            service.addSubscription(new DynamicDataListener() {
                public void handleDataChange(DataChangeReport report) {
                    synchronized (states) {
                        states.put(report.getSourceId(), report.getValue());
                        states.notifyAll();
                    }
                }
            }, new SubscriptionFactory().getDataSubcriptions(map, eq));
            await("Device", Severity.SEVERITY_CLEARED);
            await("Slot1", Severity.SEVERITY_MAJOR);
            await("Slot2", Severity.SEVERITY_CLEARED);

            AlarmNotification alarm = AlarmNotificationFactory.createNotification(
                    new MOID("no.dravivio.im.vines.shelf.Slot", "161:2", eq.getResourceId()), System.currentTimeMillis());
            alarm.setSeverity(Severity.SEVERITY_MAJOR);
            alarm.setAlarmId("1");
            ((NotificationHandler) ServiceLocator.getInstance().lookup("NotificationHandler", false)).handleNotification(alarm, null);
            await("Slot2", Severity.SEVERITY_MAJOR);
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

    private void await(String node, Object state) throws InterruptedException {
        synchronized (states) {
            for (int i = 0; i < 100 && !state.equals(states.get(node)); i++) {
                states.wait(100);
            }
            assertEquals(node, state, states.get(node));
        }
    }

    private static void logon(final String ip) throws Exception, URISyntaxException {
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
        new LoginContext("AxxCraft", new Subject(), dialog, config).login();
    }
}
