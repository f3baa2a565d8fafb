/*
 * Checks how Management derives the duration of a cleared alarm from the alarm it clears. The
 * raising alarm is served by a mocked CurrentAlarms, reached through the ExeManager's
 * WorkingMemoryMBean dependency. The test expects the duration to come from the two EMS time
 * stamps, because the raising alarm has no NE time stamp.
 */
package no.dravivio.bs.fm.apc.wm;

import static org.junit.Assert.assertEquals;
import static org.mockito.Mockito.doReturn;
import static org.mockito.Mockito.mock;

import java.util.Collections;

import no.dravivio.bs.fm.apc.ExeManager;
import no.dravivio.bs.fm.apc.current.CurrentAlarms;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.RID;
import no.dravivio.mgt.notification.AlarmNotification;
import no.dravivio.mgt.notification.AlarmNotificationFactory;
import no.dravivio.mgt.notification.Severity;

import org.junit.Test;

public class ManagementTest {

    /** The duration of a cleared alarm is taken from the EMS time stamps when one alarm has no NE time stamp. */
    @Test
    public void clearedAlarmDurationFromEmsTimeWithoutNeTime() {
        MOID port = new MOID("Port", "1.1", new RID("NE1"));
        AlarmNotification current = AlarmNotificationFactory.createNotification(port, 1);
        current.setClearable(true);
        current.setSeverity(Severity.SEVERITY_MAJOR);
        current.setEmsTimeStamp(1000);
        AlarmNotification cleared = AlarmNotificationFactory.createNotification(port, 2);
        cleared.setClearable(true);
        cleared.setSeverity(Severity.SEVERITY_CLEARED);
        cleared.setEmsTimeStamp(4000);
        cleared.setNeTimeStamp(5000);

        // The working memory returns the raising alarm only when asked for this port and the
        // raising alarm's id; other queries get the mock's defaults.
        CurrentAlarms wm = mock(CurrentAlarms.class);
        doReturn(Collections.singletonList(current)).when(wm).queryAlarmPoint(port, current.getAlarmId());
        ExeManager exeManager = mock(ExeManager.class);
        doReturn(wm).when(exeManager).getDependency(WorkingMemoryMBean.class);
        Management management = new Management();
        // The execution manager is set before onCircuitResolved, so that the WorkingMemoryMBean
        // dependency can be resolved through the mock.
        management.setExecutionManager(exeManager);
        management.onCircuitResolved();

        management.handleNotification(cleared, null);
        // The expected duration is 4000 - 1000 = 3000, from the two EMS stamps. The cleared
        // alarm's NE stamp of 5000 is not used, because the raising alarm has no NE stamp to pair
        // it with.
        assertEquals(3000, cleared.getManagementInfo().getDuration().longValue());
    }
}
