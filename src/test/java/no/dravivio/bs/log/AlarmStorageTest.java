package no.dravivio.bs.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;

import no.dravivio.common.as.ServiceLocator;
import no.dravivio.common.as.ServiceProfile;
import no.dravivio.common.as.ServiceProperties;
import no.dravivio.common.as.ServiceStarter;
import no.dravivio.common.config.ConfigManagerImpl;
import no.dravivio.common.db.Storage;
import no.dravivio.common.msg.DatabaseException;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.RID;
import no.dravivio.mgt.notification.AlarmLocation;
import no.dravivio.mgt.notification.AlarmNotification;
import no.dravivio.mgt.notification.AlarmNotificationFactory;
import no.dravivio.mgt.notification.LayerRate;
import no.dravivio.mgt.notification.Severity;
import no.dravivio.mgt.notification.TrendIndication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Alarms kept in the "activealarmlog" data source of DEFAULT.database.xml, on an in-memory
 * database named by the profile setting Storage.URL.
 */
public class AlarmStorageTest {

    private static final String URL = "jdbc:hsqldb:mem:alarmstoragetest";

    private ServiceStarter starter;

    @Before
    public void setUp() {
        File config = new File("res/config");
        if (!config.isDirectory()) {
            config = new File("../res/config");
        }
        ServiceProfile profile = new ServiceProfile("AlarmStorageTest");
        profile.setProperty("Config.RootDir", config.getAbsolutePath());
        profile.setProperty("Storage.URL", URL);
        profile.add(new ServiceProperties("ConfigManager", ConfigManagerImpl.class.getName(), null));
        starter = ServiceStarter.create(profile);
        starter.startup();
    }

    @After
    public void tearDown() throws Exception {
        starter.shutdown();
        ServiceLocator.getInstance().unbind("ServiceStarter");
        Connection con = DriverManager.getConnection(URL, "SA", "");
        con.createStatement().execute("SHUTDOWN");
        con.close();
    }

    private static AlarmNotification alarm(long id, String oid) {
        AlarmNotification alarm = AlarmNotificationFactory.createNotification(new MOID("Port", oid, new RID("NE1")), id);
        alarm.setSeverity(Severity.SEVERITY_MAJOR);
        alarm.setProbableCause("LOS");
        alarm.setLayerRate(LayerRate.LR_AU4_VC4);
        alarm.setLocation(new AlarmLocation(1, 2, "C.B.K.L.M"));
        alarm.setTrendIndication(TrendIndication.MORE_SEVERE);
        alarm.getManagementInfo().setDuration(600);
        return alarm;
    }

    @Test
    public void alarmInsertedAndQueried() throws Exception {
        AlarmStorage storage = (AlarmStorage) Storage.getInstance().getDataview("activealarmlog");
        assertSame(storage, Storage.getInstance().getDataview("activealarmlog"));
        assertTrue(storage.insert(null, alarm(7, "1.1"), false));
        assertTrue(storage.insert(null, alarm(8, "1.2"), false));
        // a second alarm of the same id is refused
        assertFalse(storage.insert(null, alarm(7, "1.1"), false));

        Object[] found = storage.query("Source='MOID[Port,1.1,NE1]' AND Severity = 2").next_n(10);
        assertEquals(1, found.length);
        AlarmNotification back = (AlarmNotification) found[0];
        assertEquals(7, back.getSequenceNumber());
        assertEquals(new MOID("Port", "1.1", new RID("NE1")), back.getSource());
        assertEquals(Severity.SEVERITY_MAJOR, back.getSeverity());
        assertEquals("LOS", back.getProbableCause());
        assertEquals(2, storage.size());
    }

    @Test(expected = DatabaseException.class)
    public void unknownDataSourceIsRefused() {
        Storage.getInstance().getDataview("nosuchlog");
    }
}
