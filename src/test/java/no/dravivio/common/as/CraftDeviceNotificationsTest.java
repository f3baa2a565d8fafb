package no.dravivio.common.as;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import no.dravivio.bs.BSLookup;
import no.dravivio.client.appl.nl.AlarmOperations;
import no.dravivio.client.appl.nl.IAlarmOperations;
import no.dravivio.client.appl.nl.cmd.AckAction;
import no.dravivio.client.util.MgtUtil;
import no.dravivio.common.Env;
import no.dravivio.im.common.pm.G826QueryClassSettings;
import no.dravivio.im.common.pm.PMDataCollectorMBean;
import no.dravivio.im.common.pm.PMDataCollectorResult;
import no.dravivio.im.common.pm.PMQuerySettings;
import no.dravivio.im.common.pm.PMQuerySlotSettings;
import no.dravivio.mgt.Attribute;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.MBeanProxy;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.ManagementServer;
import no.dravivio.mgt.notification.AlarmNotification;
import no.dravivio.mgt.notification.AuditRecordNotification;
import no.dravivio.mgt.notification.Notification;
import no.dravivio.mgt.notification.NotificationHandler;
import no.dravivio.mgt.notification.NotificationListener;
import no.dravivio.mgt.notification.filter.NotExprFilter;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The craft (its profile without the desktop) logs on to the device stand-in holding
 * datastore/device/VINES.objects, its trap receiver on a free port.
 */
public class CraftDeviceNotificationsTest {

    private static CraftSession craft;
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

    @BeforeClass
    public static void logOnToTheDevice() throws Exception {
        DatagramSocket free = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
        int trapPort = free.getLocalPort();
        free.close();
        ServiceProfile profile = CraftSession.profile("AxxCraft", "craftdevicenotificationstest");
        profile.setProperty("SNMP.trapPort", String.valueOf(trapPort));
        profile.setProperty("SNMP.trapAddress", "127.0.0.1");
        craft = new CraftSession(profile).start();
        craft.startDevice("admin:secret");
        ((NotificationHandler) ServiceLocator.getInstance().lookup("NotificationHandler", true))
                .addNotificationListener(listener, null, null);
        craft.logon("secret");
    }

    @AfterClass
    public static void stop() {
        craft.stop();
    }

    /**
     * The alarm the device holds reaches the notification handler by the resynchronization at
     * logon, one the device raises afterwards by its trap; both name the device as their NE. An
     * alarm of the device's own object comes from the device, the equipment root.
     */
    @Test
    public void deviceAlarmsReachTheNotificationHandler() throws Exception {
        AlarmNotification held = waitForAlarm("LOS");
        MOID device = (MOID) Env.getInstance().getObject("EQUIPMENT.MOID");
        assertEquals(new MOID("no.dravivio.im.vines.shelf.Slot", "161:1", device.getResourceId()), held.getSource());
        assertEquals(device, held.getMeMoid());

        craft.ne.command("raise 161:2 AIS 4".split(" "));
        AlarmNotification raised = waitForAlarm("AIS");
        assertEquals("161:2", ((MOID) raised.getSource()).getObjectId().getId());
        assertEquals(device, raised.getMeMoid());

        craft.ne.command("raise 1:1 PowerFail 1".split(" "));
        assertEquals(device, waitForAlarm("PowerFail").getSource());
    }

    /**
     * The device's PM data collector collects the G.826 counters of the current 15 minutes of the
     * E1 interfaces of slot 1 (near end).
     */
    @Test
    public void pmDataOfAnInterfaceIsCollected() throws Exception {
        MOID device = (MOID) Env.getInstance().getObject("EQUIPMENT.MOID");
        // (IMLookup keeps the management server of the first test that used it)
        PMDataCollectorMBean collector = (PMDataCollectorMBean) MBeanProxy.createInstance(new MOID(
                "no.dravivio.im.common.pm.PMDataCollector", "pmDataCollector", device.getResourceId()),
                (ManagementServer) ServiceLocator.getInstance().lookup("ManagementServer", true));
        PMQuerySettings settings = new PMQuerySettings(new G826QueryClassSettings(5, G826QueryClassSettings.INTERVAL_15M,
                G826QueryClassSettings.CURRENT_VALUES, false));
        settings.setSlotSettings(new PMQuerySlotSettings[] {new PMQuerySlotSettings(1)});
        PMDataCollectorResult result = collector.getPMData(settings);

        AttributeList e1 = result.getResult(new MOID("no.dravivio.im.vines.pdh.E1", "47:1.1.1", device.getResourceId()));
        assertNotNull(String.valueOf(result.getErrorValue()), e1);
        assertEquals(Integer.valueOf(12), e1.getValue("NE_BBE"));
        assertEquals(Integer.valueOf(3), e1.getValue("NE_ES"));
        assertEquals(Integer.valueOf(1), e1.getValue("NE_VAL"));
    }

    /**
     * The event and the protection switch the device sends are stored in the event and
     * protection switch logs, and the user's change to the device in the audit log.
     */
    @Test
    public void eventsProtectionSwitchesAndChangesAreLogged() throws Exception {
        MOID device = (MOID) Env.getInstance().getObject("EQUIPMENT.MOID");
        craft.ne.command("event 161:1 StateChange Reset".split(" "));
        craft.ne.command("switch 161:1 Automatic SignalFail 161:1 161:2".split(" "));
        ((ManagementServer) ServiceLocator.getInstance().lookup("ManagementServer", true))
                .setAttribute(device, new Attribute("Location", "Rack 7"));

        // the logs store on threads of their own
        for (int i = 0; i < 200 && !(BSLookup.getEventLog().getStoredNetworkElements().contains(device)
                && BSLookup.getProtectionSwitchLog().getStoredNetworkElements().contains(device)); i++)
            Thread.sleep(50);
        assertTrue(BSLookup.getEventLog().getStoredNetworkElements().contains(device));
        assertTrue(BSLookup.getProtectionSwitchLog().getStoredNetworkElements().contains(device));
        Object[] changes = BSLookup.getAuditLog().getAuditRecords(new NotExprFilter("UserId='admin'")).next_n(100);
        assertEquals(1, changes.length);
        assertEquals("Configuration", ((AuditRecordNotification) changes[0]).getFunction());
    }

    /**
     * A comment to every alarm (no ids), then to one listed by its id, is stored on the device's
     * alarm, signed by the user.
     */
    @Test
    public void commentIsStoredOnEveryAlarmAndOnListedOnes() throws Exception {
        waitForAlarm("LOS");
        MgtUtil.create();
        IAlarmOperations operations = new AlarmOperations(null);
        assertEquals(IAlarmOperations.OK, operations.commentAlarms(null, "seen"));
        AlarmNotification los = activeAlarm("LOS");
        assertEquals("[admin] seen", los.getManagementInfo().getComment());
        operations.commentAlarms(AckAction.toArray(String.valueOf(los.getSequenceNumber())), "fixed");
        assertEquals("[admin] fixed", activeAlarm("LOS").getManagementInfo().getComment());
    }

    private static AlarmNotification activeAlarm(String cause) throws Exception {
        Object[] active = BSLookup.getFaultManager().getActiveAlarms(null).next_n(100);
        for (Object alarm : active) {
            if (cause.equals(((AlarmNotification) alarm).getProbableCause()))
                return (AlarmNotification) alarm;
        }
        return null;
    }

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
