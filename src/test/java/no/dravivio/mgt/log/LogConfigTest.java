/*
 * Starts only the notification handler and registers a listener for logging notifications that
 * records each message text. It then loads res/config/log4j.properties so that log lines can reach
 * the handler. The test logs three lines and waits up to five seconds for the DEBUG one, and the
 * recorded list must then hold that line alone. tearDown resets the log4j configuration before
 * shutting the services down.
 */
package no.dravivio.mgt.log;

import java.util.ArrayList;
import java.util.List;

import no.dravivio.common.as.ServiceLocator;
import no.dravivio.common.as.ServiceProfile;
import no.dravivio.common.as.ServiceProperties;
import no.dravivio.common.as.ServiceStarter;
import no.dravivio.mgt.notification.Notification;
import no.dravivio.mgt.notification.NotificationHandler;
import no.dravivio.mgt.notification.NotificationListener;
import no.dravivio.mgt.notification.NotificationType;
import no.dravivio.mgt.notification.filter.TypeFilter;

import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

/**
 * With the craft's log4j.properties, a log line becomes a logging notification (what the log
 * viewer shows) once its level lets it through; the message service's own lines do not.
 */
public class LogConfigTest {

    private ServiceStarter starter;
    /**
     * Shared between the thread that delivers notifications and the test thread, so every access
     * locks the list.
     */
    private final List<String> messages = new ArrayList<String>();

    @Before
    public void setUp() {
        ServiceProfile profile = new ServiceProfile("LogConfigTest");
        profile.add(new ServiceProperties("NotificationHandler", "no.dravivio.mgt.impl.NotificationHandlerImpl", null));
        starter = ServiceStarter.create(profile);
        starter.startup();
        NotificationHandler handler = (NotificationHandler) ServiceLocator.getInstance().lookup("NotificationHandler", true);
        handler.addNotificationListener(new NotificationListener() {
            public void handleNotification(Notification notification, Object handback) {
                synchronized (messages) {
                    messages.add((String) ((LoggingNotification) notification).getMsg().getAttributes().get("Message"));
                    // Wakes the test's wait loop so it checks the list again at once, not only
                    // after its 100 ms timeout.
                    messages.notifyAll();
                }
            }

            public void handleNotifications(List<Notification> notifications, Object handback) {
                for (int i = 0; i < notifications.size(); i++)
                    handleNotification(notifications.get(i), handback);
            }
        }, new TypeFilter(NotificationType.NT_LOGGING), null);
        PropertyConfigurator.configure("res/config/log4j.properties");
    }

    @After
    public void tearDown() {
        LogManager.resetConfiguration();
        starter.shutdown();
    }

    @Test
    public void logLinesBecomeNotificationsAsTheirLevelAllows() throws InterruptedException {
        Logger.getLogger("client.appl.System").debug("hidden at INFO");
        Logger.getLogger("client.gui.MessageService").info("Message: not fed back");
        // Only after the root level drops to DEBUG may the next debug line pass, so the earlier
        // debug line must not show up in the list.
        Logger.getRootLogger().setLevel(Level.DEBUG);
        Logger.getLogger("client.appl.System").debug("shown at DEBUG");
        synchronized (messages) {
            long end = System.currentTimeMillis() + 5000;
            // Waits in 100 ms steps until the expected line arrives or five seconds pass. wait
            // releases the lock, which lets the listener add the line meanwhile.
            while (!messages.contains("shown at DEBUG") && System.currentTimeMillis() < end)
                messages.wait(100);
            Assert.assertEquals("[shown at DEBUG]", messages.toString());
        }
    }
}
