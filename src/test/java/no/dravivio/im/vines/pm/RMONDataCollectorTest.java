/*
 * Checks that getLatestRMON15MinData(3, 2) picks the latest StartTime from history under the
 * control entry whose Interval is 900. Control and history beans are loaded into a
 * ManagedResourceMock, and the mocked context returns it.
 */
package no.dravivio.im.vines.pm;

import static org.junit.Assert.assertEquals;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.util.Date;

import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.MBeanContext;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.ManagedResourceMock;

import org.junit.Test;

/**
 * The RMON history records that are reported for a port.
 */
public class RMONDataCollectorTest {

    private static final String CONTROL = "no.dravivio.im.vines.ethernet.EthernetStatisticsHistoryControl";

    private static final String HISTORY = "no.dravivio.im.vines.ethernet.EthernetStatisticsHistory";

    /** A port that records both intervals gets its latest 15 min record, not its later 24 hr one. */
    @Test
    public void latest15MinRecordIsTakenFromThe15MinControlEntryOnly() {
        ManagedResourceMock resource = new ManagedResourceMock("rmon");
        // Both control indexes begin with 3.2, the values passed below. Only 3.2.1 has Interval
        // 900 (15 min); 3.2.2 has 86400 (24 hr).
        resource.insertMockBean(new MOID(CONTROL, "1:3.2.1", resource.getRID()), attributes("Interval", new Integer(900)));
        resource.insertMockBean(new MOID(CONTROL, "1:3.2.2", resource.getRID()), attributes("Interval", new Integer(86400)));
        resource.insertMockBean(new MOID(HISTORY, "2:3.2.1.1", resource.getRID()), attributes("StartTime", new Date(0)));
        resource.insertMockBean(new MOID(HISTORY, "2:3.2.1.2", resource.getRID()), attributes("StartTime", new Date(900000)));
        resource.insertMockBean(new MOID(HISTORY, "2:3.2.2.1", resource.getRID()), attributes("StartTime", new Date(86400000)));
        MBeanContext context = mock(MBeanContext.class);
        when(context.getResource()).thenReturn(resource);
        RMONDataCollector collector = new RMONDataCollector(null);
        collector.setContext(context);

        assertEquals(new Date(900000), collector.getLatestRMON15MinData(3, 2).getValue("StartTime"));
    }

    /**
     * Builds a one-attribute list for a mock bean.
     */
    private static AttributeList attributes(String name, Object value) {
        AttributeList atts = new AttributeList();
        atts.add(name, value);
        return atts;
    }
}
