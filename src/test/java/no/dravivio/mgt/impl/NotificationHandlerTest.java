/*
 * Tests NotificationHandlerImpl. Listeners are registered with filters, a notification sent before
 * startup is dropped, and after startup each listener gets only what its filter matches. Tab
 * collects deliveries in a blocking queue that the tests wait on for up to five seconds. The first
 * test covers scope, type and attribute-change filters and the removal of a listener. The second
 * checks that a key-filtered listener gets the handback given at registration. Both call shutdown
 * in finally.
 */
package no.dravivio.mgt.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDList;
import no.dravivio.mgt.RID;
import no.dravivio.mgt.notification.AVCNotification;
import no.dravivio.mgt.notification.AlarmNotificationFactory;
import no.dravivio.mgt.notification.EventNotification;
import no.dravivio.mgt.notification.Notification;
import no.dravivio.mgt.notification.NotificationListener;
import no.dravivio.mgt.notification.NotificationType;
import no.dravivio.mgt.notification.filter.AVCFilter;
import no.dravivio.mgt.notification.filter.KeyFilter;
import no.dravivio.mgt.notification.filter.ScopeFilter;
import no.dravivio.mgt.notification.filter.TypeFilter;

import org.junit.Test;

/**
 * Notifications handed to the NotificationHandler reach the listeners whose filters take them,
 * as the notification list registers its alarm and event tabs.
 */
public class NotificationHandlerTest {

    /** Keeps what it is sent. */
    private static class Tab implements NotificationListener {
        /**
         * A blocking queue lets the test wait, with a timeout, for deliveries and check for
         * leftovers with a plain poll.
         */
        final BlockingQueue<Notification> got = new LinkedBlockingQueue<Notification>();

        public void handleNotification(Notification notification, Object handback) {
            got.add(notification);
        }

        public void handleNotifications(List<Notification> notifications, Object handback) {
            got.addAll(notifications);
        }

        /**
         * Returns null if nothing arrives within five seconds.
         */
        Notification next() throws InterruptedException {
            return got.poll(5, TimeUnit.SECONDS);
        }
    }

    /**
     * Same class and instance, differing only by RID. The scope filter must tell them apart, since
     * only NE1 is in scope.
     */
    private static final MOID NE1 = new MOID("NE", "1", new RID("NE1"));
    private static final MOID NE2 = new MOID("NE", "1", new RID("NE2"));

    /**
     * Sets the notification's MeMoid and returns it, so it can be built inline in a
     * handleNotification call.
     */
    private static Notification of(Notification notif, MOID ne) {
        notif.setMeMoid(ne);
        return notif;
    }

    /**
     * The list names changed attributes for an AVC notification. Only the names matter to the
     * filter here, so each value is "x".
     */
    private static AttributeList labels(String... names) {
        AttributeList atts = new AttributeList();
        for (String name : names) {
            atts.add(name, "x");
        }
        return atts;
    }

    @Test
    public void notificationsReachTheListenersTheirFiltersTake() throws Exception {
        NotificationHandlerImpl handler = new NotificationHandlerImpl();
        Tab alarms = new Tab();
        Tab events = new Tab();
        MOIDList scope = new MOIDList();
        scope.add(NE1);
        // alarms takes alarm notifications whose MeMoid is in the scope (only NE1); events takes
        // every event notification.
        handler.addNotificationListener(alarms, new ScopeFilter(NotificationType.NT_ALARM, scope), null);
        handler.addNotificationListener(events, new TypeFilter(NotificationType.NT_EVENT), null);
        // an open form follows the changes of its object's label
        Tab form = new Tab();
        MOID port = new MOID("Port", "1", new RID("NE1"));
        // form takes changes to port that include the Label attribute.
        handler.addNotificationListener(form, new AVCFilter(port, "Label"), null);
        // not started: dropped
        handler.handleNotification(of(AlarmNotificationFactory.createNotification(new MOID("Port", "1", new RID("NE1")), 1), NE1), null);
        handler.startup();
        try {
            // alarm2 is outside the scope (NE2), alarm3 is inside it, and event matches only the
            // type filter.
            Notification alarm2 = of(AlarmNotificationFactory.createNotification(new MOID("Port", "1", new RID("NE2")), 2), NE2);
            Notification alarm3 = of(AlarmNotificationFactory.createNotification(new MOID("Port", "2", new RID("NE1")), 3), NE1);
            Notification event = of(new EventNotification(new MOID("Port", "1", new RID("NE1")), 4), NE1);
            handler.handleNotification(alarm2, null);
            handler.handleNotification(alarm3, null);
            handler.handleNotification(event, null);
            // Only labelOfPort is both on port and names Label. labelOfOther is on port 2, and
            // roleOfPort names only Role.
            Notification labelOfOther = new AVCNotification(new MOID("Port", "2", new RID("NE1")), 6, labels("Label"));
            Notification roleOfPort = new AVCNotification(port, 7, labels("Role"));
            Notification labelOfPort = new AVCNotification(port, 8, labels("Role", "Label"));
            handler.handleNotification(labelOfOther, null);
            handler.handleNotification(roleOfPort, null);
            handler.handleNotification(labelOfPort, null);
            // alarm2 was sent before alarm3, so getting alarm3 first shows that alarm2 was
            // filtered out.
            assertSame(alarm3, alarms.next());
            assertSame(event, events.next());
            assertSame(labelOfPort, form.next());

            handler.removeNotificationListener(alarms);
            // After removal this in-scope alarm must not reach alarms.
            handler.handleNotification(of(AlarmNotificationFactory.createNotification(new MOID("Port", "3", new RID("NE1")), 5), NE1), null);
            // Sent after the alarm, so once events has it, the plain polls below can tell that
            // nothing else was delivered.
            handler.handleNotification(event, null);
            assertSame(event, events.next());
            assertNull(alarms.got.poll());
            assertNull(form.got.poll());
            // The resent event was the only extra delivery to events.
            assertEquals(0, events.got.size());
        } finally {
            handler.shutdown();
        }
    }

    /** Takes every notification under one key. */
    private static class AnyKeyFilter implements KeyFilter {
        /**
         * getKey and findKey return the same constant, so every notification's key equals this
         * filter's key.
         */
        public Object getKey() {
            return "key";
        }

        public Object findKey(Notification notification) {
            return "key";
        }

        public boolean match(Notification notification) {
            return true;
        }
    }

    @Test
    public void keyFilteredListenerGetsItsOwnHandback() throws Exception {
        NotificationHandlerImpl handler = new NotificationHandlerImpl();
        final BlockingQueue<Object> handbacks = new LinkedBlockingQueue<Object>();
        // Records the handback of each single delivery instead of the notification.
        Tab tab = new Tab() {
            public void handleNotification(Notification notification, Object handback) {
                handbacks.add(handback);
            }
        };
        Object handback = new Object();
        // This handback should come back to the tab, not "callback", which is passed with the
        // notification.
        handler.addNotificationListener(tab, new AnyKeyFilter(), handback);
        handler.startup();
        try {
            handler.handleNotification(new EventNotification(NE1, 1), "callback");
            assertSame(handback, handbacks.poll(5, TimeUnit.SECONDS));
        } finally {
            handler.shutdown();
        }
    }
}
