package no.dravivio.common.as;

import static org.junit.Assert.assertEquals;

import java.awt.Color;
import java.io.File;
import java.security.Policy;

import no.dravivio.bs.BSLookup;
import no.dravivio.bs.fm.FaultManagerMBean;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.RID;
import no.dravivio.mgt.funcfac.FunctionFactoryMBean;
import no.dravivio.mgt.notification.AlarmNotification;
import no.dravivio.mgt.notification.AlarmNotificationFactory;
import no.dravivio.mgt.notification.NotificationHandler;
import no.dravivio.mgt.notification.Severity;
import no.dravivio.mgt.security.PrincipalFunctionPolicy;

import org.junit.Test;

/**
 * The craft's profile (without its desktop) deploys the fault manager on its root: an alarm sent
 * to the notification handler passes its circuit into the current alarms and the alarm log, and
 * the function factory colours its severity.
 */
public class CraftFaultManagerTest {

    @Test
    public void alarmReachesCurrentAlarmsAndAlarmLog() throws Exception {
        ServiceProfile profile = ApplicationRunner.loadProfile(new File("res/profiles"), "AxxCraft");
        profile.getServices().remove(profile.getServiceProperties("DesktopService"));
        profile.setProperty("Config.RootDir", "res/config/");
        profile.setProperty("Storage.URL", "jdbc:hsqldb:mem:craftfaultmanagertest");
        profile.setProperty("DBSchema.bootstrap", "false");
        ServiceStarter starter = ServiceStarter.create(profile);
        Policy before = Policy.getPolicy();
        Policy.setPolicy(new PrincipalFunctionPolicy());
        try {
            starter.init(null);
            starter.startup();
            // the storage is the process's own, so other tests' alarms (with small ids) may be in it
            FaultManagerMBean fm = BSLookup.getFaultManager();
            int active = fm.getActiveAlarms(null).next_n(100).length;
            int logged = BSLookup.getAlarmLog().getStoredAlarms().intValue();
            AlarmNotification alarm = AlarmNotificationFactory.createNotification(new MOID("Port", "1.1", new RID("CraftFaultManagerTest")),
                    System.currentTimeMillis());
            alarm.setSeverity(Severity.SEVERITY_MAJOR);
            alarm.setAlarmId("1");
            ((NotificationHandler) ServiceLocator.getInstance().lookup("NotificationHandler", false)).handleNotification(alarm, null);

            // the handler and the alarm log pass notifications on on their own threads
            for (int i = 0; i < 100 && (fm.getActiveAlarms(null).next_n(100).length == active || BSLookup.getAlarmLog().getStoredAlarms().intValue() == logged); i++) {
                Thread.sleep(50);
            }
            assertEquals(active + 1, fm.getActiveAlarms(null).next_n(100).length);
            assertEquals(logged + 1, BSLookup.getAlarmLog().getStoredAlarms().intValue());
            FunctionFactoryMBean ff = (FunctionFactoryMBean) BSLookup.getFunctionFactoryMBean();
            assertEquals(new Color(255, 165, 0), ff.getValue(FunctionFactoryMBean.FUNCTION_STANDARD_ALARM_COLOR, Severity.SEVERITY_MAJOR));
        } finally {
            Policy.setPolicy(before);
            starter.shutdown();
            ServiceLocator.getInstance().unbind("ServiceStarter");
            ApplicationRunner.setCurrentProfile(null);
        }
    }
}
