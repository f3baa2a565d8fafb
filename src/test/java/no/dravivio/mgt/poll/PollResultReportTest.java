/*
 * Checks PollResultReport's constructor contract and its text form. The MOID, attribute name and
 * source id are required, and leaving one out raises NullPointerException. The new and previous
 * values may each be null, and their getters return them unchanged. Every test builds its report
 * from the same fixed MOID made by createMoid, and toString is expected to print every field in a
 * fixed order.
 */
package no.dravivio.mgt.poll;

import no.dravivio.mgt.MOID;
import no.dravivio.mgt.RID;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

public class PollResultReportTest {


    @Test(expected = NullPointerException.class)
    public void constructorWithNullMoid() {
        PollResultReport report = new PollResultReport(null, "AttName", "SourceId", "NewValue", "PrevValue");
        // Reached only if the constructor returns normally; the AssertionError that fail throws is
        // not the expected exception type, so the test still fails.
        fail("Expected NullPointerException");
    }


    @Test(expected = NullPointerException.class)
    public void constructorWithMOIDNULL() {
        // MOID.NULL is treated like a missing id: passing the shared empty constant must fail the
        // same way as passing null.
        PollResultReport report = new PollResultReport(MOID.NULL, "AttName", "SourceId", "NewValue", "PrevValue");
        fail("Expected NullPointerException");
    }


    @Test(expected = NullPointerException.class)
    public void constructorWithNullAttributeName() {
        PollResultReport report = new PollResultReport(createMoid(), null, "SourceId", "NewValue", "PrevValue");
        fail("Expected NullPointerException");
    }


    @Test(expected = NullPointerException.class)
    public void constructorWithNullSourceId() {
        PollResultReport report = new PollResultReport(createMoid(), "AttName", null, "NewValue", "PrevValue");
        fail("Expected NullPointerException");
    }


    @Test
    public void constructorWithNullValues() {
        // Both optional values are null here, yet the report is still built and the getters return
        // null rather than a placeholder.
        PollResultReport report = new PollResultReport(createMoid(), "AttName", "SourceId", null, null);
        assertNotNull(report);
        assertNull(report.getValue());
        assertNull(report.getPreviousValue());
    }


    @Test
    public void constructorWithNullNewValue() {
        PollResultReport report = new PollResultReport(createMoid(), "AttName", "SourceId", null, "PrevValue");
        assertNotNull(report);
        assertNull(report.getValue());
        assertEquals("PrevValue", report.getPreviousValue());
    }


    @Test
    public void constructorWithNullPrevValue() {
        PollResultReport report = new PollResultReport(createMoid(), "AttName", "SourceId", "NewValue", null);
        assertNotNull(report);
        assertEquals("NewValue", report.getValue());
        assertNull(report.getPreviousValue());
    }


    @Test
    public void constructorWithAllFileds() {
        PollResultReport report = new PollResultReport(createMoid(), "AttName", "SourceId", "NewValue", "PrevValue");
        assertNotNull(report);
        // createMoid returns a fresh instance on every call, so this passes only through MOID
        // value equality, not identity.
        assertEquals(createMoid(), report.getMoid());
        assertEquals("AttName", report.getAttName());
        assertEquals("SourceId", report.getSourceId());
        assertEquals("NewValue", report.getValue());
        assertEquals("PrevValue", report.getPreviousValue());
    }


    @Test
    public void validateToString() {
        PollResultReport report1 = new PollResultReport(createMoid(), "AttName1", "SourceId1", null, null);
        // Expected layout is the source id, then the MOID's own text (class name, instance part
        // and RID name), then the attribute name, value and previous value. A null value prints as
        // the literal text null.
        String expected = "PollResult[SrcId:SourceId1," +
                "MOID[com.ericsson.eto.test.PRRT,prrt:5,PRRT_RID]," +
                "AttrName:AttName1,Value:null,PrevValue:null]";
        assertEquals(expected, report1.toString());

        PollResultReport report2 = new PollResultReport(createMoid(), "AttName2", "SourceId2", "NewValue", null);
        expected = "PollResult[SrcId:SourceId2," +
                "MOID[com.ericsson.eto.test.PRRT,prrt:5,PRRT_RID]," +
                "AttrName:AttName2,Value:NewValue,PrevValue:null]";
        assertEquals(expected, report2.toString());

        PollResultReport report3 = new PollResultReport(createMoid(), "AttName3", "SourceId3", null, "PrevValue");
        expected = "PollResult[SrcId:SourceId3," +
                "MOID[com.ericsson.eto.test.PRRT,prrt:5,PRRT_RID]," +
                "AttrName:AttName3,Value:null,PrevValue:PrevValue]";
        assertEquals(expected, report3.toString());

    }


    /**
     * One fixed MOID shared by the tests, so the toString expectations can hard-code its text.
     */
    private MOID createMoid() {
        return new MOID("com.ericsson.eto.test.PRRT", "prrt:5", new RID("PRRT_RID"));
    }

}
