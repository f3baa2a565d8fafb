/*
 * Thread that feeds random alarm notifications to a NotificationListener until stopped or until a
 * count is passed. run() waits one second, then on every pass sleeps delay ms, builds an
 * AlarmNotification for a randomly chosen MOID with a random severity and probable cause, and
 * hands it to the listener on this thread.
 */
package no.dravivio.client.appl.nl;

import java.util.Date;
import java.util.Random;

import no.dravivio.mgt.MOID;
import no.dravivio.mgt.notification.AlarmNotification;
import no.dravivio.mgt.notification.AlarmNotificationFactory;
import no.dravivio.mgt.notification.LayerRate;
import no.dravivio.mgt.notification.NotificationListener;
import no.dravivio.mgt.notification.Severity;

/**
 * Test utility for client GUI. Generates alarms at given interval.
 */
public class AlarmGenerator extends Thread {

    /**
     * A max of INFINITE never ends the loop on its own; only stopIt() does.
     */
    public static final int INFINITE = -1;

    /**
     * Sequence number for the next alarm, incremented once per alarm created.
     */
    int id = 0;
    int max = -1;
    int delay;

    NotificationListener handler;

    /**
     * Cleared by stopIt() or by the count check; the loop sees it only after its current sleep and
     * alarm.
     */
    boolean running = true;

    String [] source = new String[]
        { "LAN:1", "LAN:2", "LAN:3", "LAN:4", "Device" };
    String [] type = new String[]
        { "Communication", "Equipment" };
    /**
     * cause and qualifier are indexed with the same random value, drawn from cause.length.
     */
    String [] cause = new String[]
        { "txOverflowHWFault", "rlIgmpTableOverflow", "rsSnmpSetRequestInSped", "rsPingCompletion",
          "rsDhcpAllocationFailure", "frameRelaySwitchConnection", "resetRequired", "errorsDuringInit", 
          "rsSDinactiveServer"};
    String [] qualifier = new String[]
        { "Error occurred during initialization", "Overflow in the clients table", "Overflow layer 2 Forward Table", 
          "DHCP failed to allocated IP address to request",
          "Reset of the router/bridge required", "Connection established: Frame Relay Switch", "Ping sequence completed", 
          "Overflow PIM table", "Overflow IGMP table",  "Initialization failure"};
    String [] moids = new String[]
        { "MOID[no.dravivio.im.discovery.Discovery,Discovery,DBResource]", "MOID[no.dravivio.im.AXXTMN,tmn,DBResource]" };


    public AlarmGenerator(NotificationListener handler, int delay, int max) {
        this.handler = handler;
        this.delay = delay;
        this.max = max;
    }

    public void stopIt() {
        running = false;
    }

    public void run() {
        try {
            Thread.sleep(1000);
        }
        catch(Exception ex) {}

        Random rnd = new Random(System.currentTimeMillis());
        int cnt = 0;
        while(running) {
            try {
                Thread.sleep(delay);
            }
            catch(Exception ex) {}

            int r;
            r = rnd.nextInt(moids.length);
            MOID moid = MOID.createMOID(moids[r]);

            AlarmNotification notif = AlarmNotificationFactory.createNotification(moid, id++);

            notif.setDefinedAggregation(moid);
            // nextInt(5) gives a value from 0 to 4 for Severity.from_int.
            r = rnd.nextInt(5);
            notif.setSeverity(Severity.from_int(r));

            notif.setClearable(true);
            notif.setAdditionalText("Some text");
            notif.setAlarmId("");
            notif.setAlarmType("env");
            notif.setEmsTimeStamp(new Date().getTime());
            notif.setLayerRate(LayerRate.from_short((short)1));
            notif.setNeTimeStamp(new Date().getTime());
            notif.setPreviousSequence(0L);

            r = rnd.nextInt(cause.length);
            notif.setProbCauseQual(qualifier[r]);
            notif.setProbableCause(cause[r]);

            handler.handleNotification(notif, null);

            ++cnt;
            // cnt is compared after its increment with >, so max 3 ends the loop after the fourth
            // alarm.
            if((max > INFINITE) && (cnt > max)) {
                running = false;
            }
        }
    }
}
