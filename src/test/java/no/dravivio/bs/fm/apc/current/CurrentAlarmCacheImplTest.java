package no.dravivio.bs.fm.apc.current;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;

import no.dravivio.bs.log.AlarmStorage;
import no.dravivio.common.as.ServiceLocator;
import no.dravivio.common.as.ServiceProfile;
import no.dravivio.common.as.ServiceProperties;
import no.dravivio.common.as.ServiceStarter;
import no.dravivio.common.config.ConfigManagerImpl;
import no.dravivio.common.db.Storage;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.RID;
import no.dravivio.mgt.notification.AlarmNotification;
import no.dravivio.mgt.notification.AlarmNotificationFactory;
import no.dravivio.mgt.notification.Severity;
import no.dravivio.mgt.notification.filter.NotExprFilter;

import org.junit.Test;

/**
 * The cache over the "activealarmlog" data source of DEFAULT.database.xml, on an in-memory
 * database named by the profile setting Storage.URL.
 */
public class CurrentAlarmCacheImplTest {

    /** An alarm already written to the database loses its row when it is removed. */
    @Test
    public void removingACommittedAlarmRemovesItsRow() throws Exception {
        File config = new File("res/config");
        if (!config.isDirectory()) {
            config = new File("../res/config");
        }
        ServiceProfile profile = new ServiceProfile("CurrentAlarmCacheImplTest");
        profile.setProperty("Config.RootDir", config.getAbsolutePath());
        profile.setProperty("Storage.URL", "jdbc:hsqldb:mem:currentalarmcachetest");
        profile.add(new ServiceProperties("ConfigManager", ConfigManagerImpl.class.getName(), null));
        ServiceStarter starter = ServiceStarter.create(profile);
        starter.startup();
        try {
            CurrentAlarmCacheImpl cache = new CurrentAlarmCacheImpl((AlarmStorage) Storage.getInstance().getDataview("activealarmlog"));
            AlarmNotification alarm = AlarmNotificationFactory.createNotification(new MOID("Port", "1.2", new RID("NE1")), 1);
            alarm.setSeverity(Severity.SEVERITY_MAJOR);
            alarm.setProbableCause("LOS");
            cache.add(alarm);
            NotExprFilter filter = new NotExprFilter("Source='" + alarm.getSource() + "'");
            // the most severe alarm is read from the database, so the alarm is written first
            assertEquals(Severity.SEVERITY_MAJOR, cache.getMostSevereAlarm(filter));
            cache.remove(1);
            assertNull(cache.getMostSevereAlarm(filter));
        } finally {
            starter.shutdown();
            ServiceLocator.getInstance().unbind("ServiceStarter");
        }
    }
}
