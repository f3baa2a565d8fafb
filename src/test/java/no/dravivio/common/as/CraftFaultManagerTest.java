package no.dravivio.common.as;

import static org.junit.Assert.assertEquals;

import java.awt.Color;

import no.dravivio.bs.BSLookup;
import no.dravivio.bs.fm.FaultManagerMBean;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.RID;
import no.dravivio.mgt.funcfac.FunctionFactoryMBean;
import no.dravivio.mgt.notification.AlarmNotification;
import no.dravivio.mgt.notification.AlarmNotificationFactory;
import no.dravivio.mgt.notification.NotificationHandler;
import no.dravivio.mgt.notification.Severity;

import org.junit.Test;

/**
 * The craft's profile (without its desktop) deploys the fault manager on its root: an alarm sent
 * to the notification handler passes its circuit into the current alarms and the alarm log, and
 * the function factory colours its severity.
 */
public class CraftFaultManagerTest {

    @Test
    public void alarmReachesCurrentAlarmsAndAlarmLog() throws Exception {
        CraftSession craft = new CraftSession("craftfaultmanagertest");
        try {
            craft.start();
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
            craft.stop();
        }
    }
}
