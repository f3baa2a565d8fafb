/*
 * Exercises AlarmStorage and the event log directly through the data views that Storage hands out.
 * Each test starts its own ServiceStarter over one named in-memory HSQLDB. Rows are written with
 * insert(null, notification, false) and read back with SQL-like filter strings whose results come
 * through next_n. tearDown empties both tables but keeps the database, so each test begins with no
 * rows.
 */
package no.dravivio.bs.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import no.dravivio.common.as.ServiceLocator;
import no.dravivio.common.as.ServiceProfile;
import no.dravivio.common.as.ServiceProperties;
import no.dravivio.common.as.ServiceStarter;
import no.dravivio.common.config.ConfigManagerImpl;
import no.dravivio.common.db.IDataview;
import no.dravivio.common.db.Storage;
import no.dravivio.common.db.xmldb.rdbms.AbstractStorageBackend;
import no.dravivio.bs.fm.SeverityInfo;
import no.dravivio.bs.fm.apc.current.CurrentAlarmCacheImpl;
import no.dravivio.common.msg.DatabaseException;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.RID;
import no.dravivio.mgt.notification.AlarmLocation;
import no.dravivio.mgt.notification.AlarmNotification;
import no.dravivio.mgt.notification.AlarmNotificationFactory;
import no.dravivio.mgt.notification.EventNotification;
import no.dravivio.mgt.notification.LayerRate;
import no.dravivio.mgt.notification.Severity;
import no.dravivio.mgt.notification.TrendIndication;
import no.dravivio.mgt.notification.filter.NotExprFilter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Alarms kept in the "activealarmlog" data source of DEFAULT.database.xml (and events in
 * "eventlog"), on an in-memory database named by the profile setting Storage.URL.
 */
public class AlarmStorageTest {

    /**
     * The database URL is shared by every test of this class and is distinct from AlarmLogTest's.
     */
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
        // the storage keeps its connection for the run: empty the table, keep the database
        for (String log : new String[] {"activealarmlog", "eventlog"}) {
            // The data view for each name is cast to its backend to reach the JDBC connection, and
            // the table has the data source's name. Rows must be deleted here, because the
            // in-memory database outlives the starter's shutdown.
            AbstractStorageBackend storage = (AbstractStorageBackend) Storage.getInstance().getDataview(log);
            storage.getConnection().createStatement().execute("DELETE FROM " + log);
        }
        starter.shutdown();
        ServiceLocator.getInstance().unbind("ServiceStarter");
    }

    /**
     * Sets every field that the round trip checks. The severity is MAJOR unless a test changes it,
     * and the sequence number doubles as the alarm id.
     */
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
        // Each call for the same data source returns the same instance.
        assertSame(storage, Storage.getInstance().getDataview("activealarmlog"));
        // insert reports true when a row is added. The second insert of id 7 below returns false,
        // and no row is added for it.
        assertTrue(storage.insert(null, alarm(7, "1.1"), false));
        assertTrue(storage.insert(null, alarm(8, "1.2"), false));
        // a second alarm of the same id is refused
        assertFalse(storage.insert(null, alarm(7, "1.1"), false));

        // Source is compared with the MOID in its string form, 'MOID[Port,1.1,NE1]', and the MAJOR
        // level is written as 2.
        Object[] found = storage.query("Source='MOID[Port,1.1,NE1]' AND Severity = 2").next_n(10);
        assertEquals(1, found.length);
        AlarmNotification back = (AlarmNotification) found[0];
        assertEquals(7, back.getSequenceNumber());
        assertEquals(new MOID("Port", "1.1", new RID("NE1")), back.getSource());
        assertEquals(Severity.SEVERITY_MAJOR, back.getSeverity());
        assertEquals("LOS", back.getProbableCause());
        assertEquals(LayerRate.LR_AU4_VC4, back.getLayerRate());
        assertEquals(new AlarmLocation(1, 2, "C.B.K.L.M"), back.getLocation());
        assertEquals(TrendIndication.MORE_SEVERE, back.getTrendIndicaton());
        assertEquals(600, back.getManagementInfo().getDuration().longValue());
        // Only two rows exist, because the duplicate id 7 was refused.
        assertEquals(2, storage.size());
    }

    /** Filters with OR, NOT and not-equal keep their meaning when written as SQL. */
    @Test
    public void filtersKeepTheirMeaningInSql() throws Exception {
        AlarmStorage storage = (AlarmStorage) Storage.getInstance().getDataview("activealarmlog");
        // Alarm i gets the id i and the source oid "1.i", so ids 1 to 4 exist.
        for (int i = 1; i <= 4; i++) {
            storage.insert(null, alarm(i, "1." + i), false);
        }
        String[] filters = {"Id = 1 OR Id = 2 AND Id = 3", "NOT (Id = 1 OR Id = 2)", "Id != 1 AND Id <> 4",
                "Source = 'MOID[Port,1.2,NE1]' OR NOT Id > 1"};
        // Expected ids for each filter. AND binds tighter than OR, so the first filter is 1 OR (2
        // AND 3), giving {1}. NOT (1 OR 2) gives {3,4}. "!=" and "<>" both mean not equal, giving
        // {2,3}. Source 1.2 is id 2 and NOT Id > 1 is id 1, giving {1,2}.
        long[][] found = {{1}, {3, 4}, {2, 3}, {1, 2}};
        for (int f = 0; f < filters.length; f++) {
            Object[] back = storage.query(filters[f]).next_n(10);
            long[] ids = new long[back.length];
            for (int i = 0; i < back.length; i++) {
                ids[i] = ((AlarmNotification) back[i]).getSequenceNumber();
            }
            // The query's row order is not part of the contract, so the ids are sorted before they
            // are compared.
            Arrays.sort(ids);
            assertEquals(filters[f], Arrays.toString(found[f]), Arrays.toString(ids));
        }
    }

    /** The alarm summary of a network element: counts by severity and its most severe alarm. */
    @Test
    public void alarmSummaryOfAnElement() throws Exception {
        AlarmStorage storage = (AlarmStorage) Storage.getInstance().getDataview("activealarmlog");
        MOID ne1 = new MOID("NE", "1", new RID("NE1"));
        Severity[] severities = {Severity.SEVERITY_MAJOR, Severity.SEVERITY_CRITICAL, Severity.SEVERITY_MAJOR, Severity.SEVERITY_MINOR};
        // Alarms 1 to 3 belong to NE1 with MAJOR, CRITICAL and MAJOR. Alarm 4 belongs to NE2 and
        // is MINOR.
        for (int i = 0; i < severities.length; i++) {
            AlarmNotification alarm = alarm(i + 1, "1." + i);
            alarm.setSeverity(severities[i]);
            alarm.setMeMoid(i < 3 ? ne1 : new MOID("NE", "1", new RID("NE2")));
            storage.insert(null, alarm, false);
        }
        SeverityInfo info = storage.getSeverityInfo(ne1);
        // The summary of ne1 counts only its own three alarms: 2 major, 1 critical and 0 minor.
        assertEquals(2, info.getMajor());
        assertEquals(1, info.getCritical());
        assertEquals(0, info.getMinor());
        // getSeverityCount spans the whole table. That still gives 2 MAJOR, because the NE2 alarm
        // is MINOR.
        assertEquals(2, storage.getSeverityCount(Severity.SEVERITY_MAJOR));
        assertEquals(Severity.SEVERITY_CRITICAL, storage.getMostSevereAlarm(new NotExprFilter("NE='" + ne1 + "'")));
        // NE matches the element's full MOID string, while NE_Rid matches only its RID, here
        // "NE2".
        assertEquals(Severity.SEVERITY_MINOR, storage.getMostSevereAlarm(new NotExprFilter("NE_Rid='NE2'")));
    }

    /** The current alarm cache over the data source: an alarm already written loses its row when it is removed. */
    @Test
    public void alarmRemovedFromTheCacheAfterItWasWrittenLosesItsRow() throws Exception {
        // The cache is built over the active alarm data source, so what it adds and removes
        // reaches the table.
        CurrentAlarmCacheImpl cache = new CurrentAlarmCacheImpl((AlarmStorage) Storage.getInstance().getDataview("activealarmlog"));
        AlarmNotification alarm = alarm(1, "1.2");
        cache.add(alarm);
        NotExprFilter filter = new NotExprFilter("Source='" + alarm.getSource() + "'");
        // the most severe alarm is read from the database, so the alarm is written first
        assertEquals(Severity.SEVERITY_MAJOR, cache.getMostSevereAlarm(filter));
        // The alarm is removed by its id, 1, and the test expects this to delete the row that was
        // already written.
        cache.remove(1);
        assertNull(cache.getMostSevereAlarm(filter));
    }

    /** An event's native values longer than a column are split over two and cut after 500 characters. */
    @Test
    public void eventsKeptWithTheirNativeValues() throws Exception {
        IDataview events = Storage.getInstance().getDataview("eventlog");
        StringBuilder text = new StringBuilder();
        // Builds 600 characters that cycle from 'a' to 'z', so that any cut position shows up in
        // the text.
        while (text.length() < 600) {
            text.append((char) ('a' + text.length() % 26));
        }
        // A value of 300 characters is split over two columns but kept whole. A value of 600
        // characters exceeds 500, so it is cut.
        int[] lengths = {300, 600};
        for (int i = 0; i < lengths.length; i++) {
            EventNotification event = new EventNotification(new MOID("Port", "1." + i, new RID("NE1")), 20 + i);
            event.setEventId("LinkDown");
            Map<String, String> nativeValues = new HashMap<String, String>();
            nativeValues.put("NativeValues", text.substring(0, lengths[i]));
            event.setNativeValues(nativeValues);
            events.insert(null, event, false);
        }
        Object[] back = events.query("EventId = 'LinkDown' AND Source = 'MOID[Port,1.0,NE1]'").next_n(10);
        assertEquals(1, back.length);
        assertEquals(text.substring(0, 300), ((EventNotification) back[0]).getNativeValues().get("NativeValues"));
        back = events.query("Source_Oid = '1.1'").next_n(10);
        // The cut value is expected as the first 499 characters plus "+", 500 characters in all.
        // The second event is found by its Source_Oid of "1.1".
        assertEquals(text.substring(0, 499) + "+", ((EventNotification) back[0]).getNativeValues().get("NativeValues"));
    }

    /**
     * Asking Storage for a data source that the configuration does not define throws
     * DatabaseException.
     */
    @Test(expected = DatabaseException.class)
    public void unknownDataSourceIsRefused() {
        Storage.getInstance().getDataview("nosuchlog");
    }
}
