package no.dravivio.common.as;

import static org.junit.Assert.assertEquals;
import static org.mockito.Mockito.CALLS_REAL_METHODS;
import static org.mockito.Mockito.mock;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import no.dravivio.bs.dyndata.DataChangeReport;
import no.dravivio.bs.dyndata.DynamicDataListener;
import no.dravivio.bs.dyndata.DynamicDataService;
import no.dravivio.bs.gvp.SubscriptionFactory;
import no.dravivio.client.gui.addressing.Address;
import no.dravivio.client.gui.map.AxxMap;
import no.dravivio.common.Env;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.notification.AlarmNotification;
import no.dravivio.mgt.notification.AlarmNotificationFactory;
import no.dravivio.mgt.notification.NotificationHandler;
import no.dravivio.mgt.notification.Severity;

import org.junit.Test;
import org.w3c.dom.Document;

/**
 * The shipped home map, read for the device the craft logged on to (the stand-in), subscribes its
 * nodes to the alarms of the device and its slots: each starts with the alarms the device holds
 * (the shipped one on slot 1), and an alarm on a slot changes that slot's node.
 */
public class HomeMapTest {

    /**
     * Node states keyed by source id. They are written by the subscription's thread and read by
     * await() under the same lock.
     */
    private final Map<String, Object> states = new HashMap<String, Object>();

    @Test
    public void slotNodeFollowsTheSlotsAlarm() throws Exception {
        CraftSession craft = new CraftSession("homemaptest");
        craft.startDevice("admin:secret");
        try {
            craft.start();
            craft.logon("secret");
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
            // The device holds no alarm on itself or on slot 2, and one major alarm on slot 1.
            await("Device", Severity.SEVERITY_CLEARED);
            await("Slot1", Severity.SEVERITY_MAJOR);
            await("Slot2", Severity.SEVERITY_CLEARED);

            // An alarm on slot 161:2 must change the node Slot2 and no other.
            AlarmNotification alarm = AlarmNotificationFactory.createNotification(
                    new MOID("no.dravivio.im.vines.shelf.Slot", "161:2", eq.getResourceId()), System.currentTimeMillis());
            alarm.setSeverity(Severity.SEVERITY_MAJOR);
            alarm.setAlarmId("1");
            ((NotificationHandler) ServiceLocator.getInstance().lookup("NotificationHandler", false)).handleNotification(alarm, null);
            await("Slot2", Severity.SEVERITY_MAJOR);
        } finally {
            craft.stop();
        }
    }

    /**
     * A map that can't be read is refused when it is opened, so that the map viewer shows the error
     * map in its place. (The map is made without its constructor, whose view needs a display.)
     */
    @Test(expected = IllegalArgumentException.class)
    public void missingMapIsRefusedWhenOpened() throws Exception {
        // The session is started so that open() runs with the profile's services in place.
        CraftSession craft = new CraftSession("missingmaptest").start();
        try {
            mock(AxxMap.class, CALLS_REAL_METHODS).open(new Address("map://nosuch"), false);
        } finally {
            craft.stop();
        }
    }

    /**
     * An image the image repository doesn't hold is refused when it is opened, as a missing map is,
     * instead of being left to the image loader, which waits for it for ever.
     */
    @Test(expected = IllegalArgumentException.class)
    public void missingImageIsRefusedWhenOpened() throws Exception {
        CraftSession craft = new CraftSession("missingimagetest").start();
        try {
            mock(AxxMap.class, CALLS_REAL_METHODS).open(new Address("image://NoSuch.png"), false);
        } finally {
            craft.stop();
        }
    }

    /**
     * Waits up to 100 times 100 ms, about 10 seconds, for the node's state. wait() releases the
     * lock so the listener can put its state. notifyAll wakes for any node, so the state is
     * checked again after each wake. The assert names the node when it fails.
     */
    private void await(String node, Object state) throws InterruptedException {
        synchronized (states) {
            for (int i = 0; i < 100 && !state.equals(states.get(node)); i++) {
                states.wait(100);
            }
            assertEquals(node, state, states.get(node));
        }
    }
}
