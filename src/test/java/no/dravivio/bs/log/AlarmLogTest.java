/*
 * Runs the alarm log against real services. A ServiceStarter starts a configuration manager and an
 * in-memory database, and the PrincipalFunctionPolicy is installed as the JVM policy. Three alarms
 * are handed to the log, and the test waits for the log's own thread to store them. It then reads
 * them back through a severity filter. The finally block restores the previous policy and shuts
 * the services down, so other tests in the same JVM see neither.
 */
package no.dravivio.bs.log;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.security.Policy;

import no.dravivio.common.as.ServiceLocator;
import no.dravivio.common.as.ServiceProfile;
import no.dravivio.common.as.ServiceProperties;
import no.dravivio.common.as.ServiceStarter;
import no.dravivio.common.config.ConfigManagerImpl;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.RID;
import no.dravivio.mgt.notification.AlarmNotification;
import no.dravivio.mgt.notification.AlarmNotificationFactory;
import no.dravivio.mgt.notification.MgtInfo;
import no.dravivio.mgt.notification.Severity;
import no.dravivio.mgt.notification.filter.NotExprFilter;
import no.dravivio.mgt.security.PrincipalFunctionPolicy;

import org.junit.Test;

/**
 * Alarms the alarm log is handed are kept in its storage, on its own thread, and read back with
 * a filter as the notification history asks for them.
 */
public class AlarmLogTest {

    private static AlarmNotification alarm(long id, Severity severity, int logInfo) {
        AlarmNotification alarm = AlarmNotificationFactory.createNotification(new MOID("Port", "1." + id, new RID("NE1")), id);
        alarm.setSeverity(severity);
        alarm.getManagementInfo().setAlarmLogInfo(logInfo);
        return alarm;
    }

    @Test
    public void alarmsKeptAndReadBack() throws Exception {
        // The configuration directory is looked for under the working directory first, then one
        // level up, so the test runs from either directory.
        File config = new File("res/config");
        if (!config.isDirectory()) {
            config = new File("../res/config");
        }
        ServiceProfile profile = new ServiceProfile("AlarmLogTest");
        profile.setProperty("Config.RootDir", config.getAbsolutePath());
        // This database name differs from AlarmStorageTest's, so the two tests never share
        // in-memory tables.
        profile.setProperty("Storage.URL", "jdbc:hsqldb:mem:alarmlogtest");
        profile.add(new ServiceProperties("ConfigManager", ConfigManagerImpl.class.getName(), null));
        ServiceStarter starter = ServiceStarter.create(profile);
        starter.startup();
        // the program's policy (security.properties): work with no user logged on is not checked
        Policy before = Policy.getPolicy();
        Policy.setPolicy(new PrincipalFunctionPolicy());
        try {
            AlarmLog log = new AlarmLog();
            log.onCreate();
            log.handleNotification(alarm(1, Severity.SEVERITY_MAJOR, MgtInfo.LOG), null);
            // not for the log
            log.handleNotification(alarm(2, Severity.SEVERITY_MAJOR, MgtInfo.NO_LOG), null);
            log.handleNotification(alarm(3, Severity.SEVERITY_MINOR, MgtInfo.LOG), null);
            // Alarms are stored on the log's own thread, so this loop polls for at most 100 × 50
            // ms = 5 s. A timeout is reported only by the assertion that follows.
            for (int i = 0; i < 100 && log.getStoredAlarms().intValue() < 2; i++) {
                Thread.sleep(50);
            }
            // Two rows are expected: alarms 1 and 3 are marked LOG, and alarm 2 is marked NO_LOG.
            assertEquals(2, log.getStoredAlarms().intValue());
            // Severity 2 is the MAJOR level, as AlarmStorageTest also relies on, so only alarm 1
            // should match and not the MINOR alarm 3.
            Object[] major = log.getAlarms(new NotExprFilter("Severity = 2")).next_n(10);
            assertEquals(1, major.length);
            assertEquals(1, ((AlarmNotification) major[0]).getSequenceNumber());
        } finally {
            Policy.setPolicy(before);
            starter.shutdown();
            // The starter's "ServiceStarter" entry is removed from the service locator, so the
            // next test can create and bind its own starter.
            ServiceLocator.getInstance().unbind("ServiceStarter");
        }
    }
}
