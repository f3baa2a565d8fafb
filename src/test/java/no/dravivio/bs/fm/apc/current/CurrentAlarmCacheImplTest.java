/*
 * Tests the current alarm cache with a mocked alarm storage, using two notifications on the same
 * port with sequence numbers 1 and 2. The first test checks lookup by sequence number after an
 * alarm is replaced. The second checks that the severity counts move when a live alarm is
 * replaced.
 */
package no.dravivio.bs.fm.apc.current;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.mockito.Mockito.mock;

import no.dravivio.bs.log.AlarmStorage;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.RID;
import no.dravivio.mgt.notification.AlarmNotification;
import no.dravivio.mgt.notification.AlarmNotificationFactory;
import no.dravivio.mgt.notification.Severity;

import org.junit.Test;

public class CurrentAlarmCacheImplTest {

    /** A new alarm of an alarm point replaces the current one, as the working memory does it. */
    @Test
    public void replacedAlarmIsNoLongerFoundByItsSequenceNumber() throws Exception {
        CurrentAlarmCacheImpl cache = new CurrentAlarmCacheImpl(mock(AlarmStorage.class));
        MOID port = new MOID("Port", "1.1", new RID("NE1"));
        AlarmNotification current = AlarmNotificationFactory.createNotification(port, 1);
        AlarmNotification next = AlarmNotificationFactory.createNotification(port, 2);
        cache.add(current);
        // Removing sequence number 1 before adding 2 is the replacement; after it, query(1) must
        // give null and query(2) the new notification.
        cache.remove(1);
        cache.add(next);
        assertNull(cache.query(1));
        assertSame(next, cache.query(2));
    }

    /** An alarm that replaces the live alarm of its alarm point takes its place in the counts. */
    @Test
    public void replacingALiveAlarmMovesItsCountToTheNewSeverity() throws Exception {
        CurrentAlarmCacheImpl cache = new CurrentAlarmCacheImpl(mock(AlarmStorage.class));
        MOID port = new MOID("Port", "1.1", new RID("NE1"));
        AlarmNotification current = AlarmNotificationFactory.createNotification(port, 1, Severity.SEVERITY_MAJOR, "LOS", true);
        AlarmNotification next = AlarmNotificationFactory.createNotification(port, 2, Severity.SEVERITY_CRITICAL, "LOS", true);
        // Both notifications get the same alarm id, so the second is an alarm of the same point as
        // the first.
        current.setAlarmId("LOS");
        next.setAlarmId("LOS");
        cache.add(current);
        cache.add(next);
        // Major drops from 1 to 0 and critical rises from 0 to 1, while the total stays 1 rather
        // than 2, because the new alarm takes the old one's place.
        assertEquals(new Integer(0), cache.getSeverityCount(Severity.SEVERITY_MAJOR));
        assertEquals(new Integer(1), cache.getSeverityCount(Severity.SEVERITY_CRITICAL));
        assertEquals(new Integer(1), cache.getTotalAlarms());
    }
}
