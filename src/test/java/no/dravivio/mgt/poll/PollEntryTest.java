/*
 * Specifies PollEntry's constructor contract and value semantics: which arguments are mandatory,
 * the default interval, holding and clearing a current value, and identity based on MOID plus
 * attribute name. The poll interval is a String both as passed in and as returned.
 */
package no.dravivio.mgt.poll;

import no.dravivio.mgt.MOID;
import no.dravivio.mgt.RID;

import org.junit.Assert;
import org.junit.Test;

public class PollEntryTest {

    /**
     * A null MOID must throw NullPointerException; the fail call after the constructor only runs
     * if nothing is thrown, and its AssertionError then fails the test.
     */
    @Test(expected = NullPointerException.class)
    public void constructorWithNullMoid() {
        new PollEntry(null, "AttName", "SourceId", "100", true);
        Assert.fail("Should not be allowed!");
    }

    /**
     * MOID.NULL is treated like a null reference and must also raise NullPointerException.
     */
    @Test(expected = NullPointerException.class)
    public void constructorWithMOIDNULL() {
        new PollEntry(MOID.NULL, "AttName", "SourceId", "100", true);
        Assert.fail("Should not be allowed!");
    }

    @Test(expected = NullPointerException.class)
    public void constructorWithNullAttributeName() {
        new PollEntry(createEntryMoid(), null, "SourceId", "100", true);
        Assert.fail("Should not be allowed!");
    }

    @Test(expected = NullPointerException.class)
    public void constructorWithNullSourceId() {
        new PollEntry(createEntryMoid(), "AttName", null, "100", true);
        Assert.fail("Should not be allowed!");
    }

    /**
     * A null poll interval is not an error; the entry falls back to "30000".
     */
    @Test
    public void constructorWithNullPollTime() {
        PollEntry entry = new PollEntry(createEntryMoid(), "AttName", "SourceId", null, true);
        Assert.assertEquals("30000", entry.getPollInterval());
    }
    
    @Test
    public void constructorBasics() {
        PollEntry entry = new PollEntry(createEntryMoid(), "AttName", "SourceId", "4000", true);
        // The comparison is against a newly built MOID, so it relies on MOID value equality, not
        // identity.
        Assert.assertEquals(createEntryMoid(), entry.getMoid());
        Assert.assertEquals("AttName", entry.getAttName());
        Assert.assertEquals("SourceId", entry.getSourceId());
        Assert.assertEquals("4000", entry.getPollInterval());
        Assert.assertTrue(entry.isReportOnlyChanges());
    }
    
    @Test
    public void validateValueStorage() {
        PollEntry entry = new PollEntry(createEntryMoid(), "AttName", "SourceId", "4000", true);
        Assert.assertNull(entry.getCurrentAttValue());
        entry.setCurrentValue("New Value");
        Assert.assertEquals("New Value", entry.getCurrentAttValue());
        // cleanUp resets the stored current value to null.
        entry.cleanUp();
        Assert.assertNull(entry.getCurrentAttValue());
    }
    
    @Test
    public void validateEquals() {
        PollEntry entry1 = new PollEntry(createEntryMoid(), "AttName", "SourceId", "4000", true);
        PollEntry entry2 = new PollEntry(createEntryMoid(), "AttName", "OtherId", "5000", false);
        // Entries with the same MOID and attribute name count as equal even though the source id,
        // interval and report flag all differ.
        Assert.assertEquals(entry1, entry2);

        PollEntry entry3 = new PollEntry(createEntryMoid(), "OtherAttName", "OtherId", "5000", false);
        Assert.assertFalse(entry1.equals(entry3));

        PollEntry entry4 = new PollEntry(new MOID("class", "oid", new RID("rid")), "AttName", "OtherId", "5000", false);
        Assert.assertFalse(entry1.equals(entry4));

        // For an argument that is not a PollEntry, equals must return false rather than throw.
        Assert.assertFalse(entry1.equals("DUMMY"));
    }
    
    @Test
    public void validateHashCode() {
        PollEntry entry1 = new PollEntry(createEntryMoid(), "AttName1", "SourceId", "4000", true);
        PollEntry entry2 = new PollEntry(createEntryMoid(), "AttName2", "SourceId", "4000", true);
        // Only the attribute name differs between these two entries, and the test requires their
        // hash codes to differ.
        Assert.assertTrue(entry1.hashCode() != entry2.hashCode());
    }
    
    @Test
    public void validateToString() {
        MOID m1 = new MOID("com.ericsson.eto.test.PET1", "pet:1", new RID("PET_RID1"));
        MOID m2 = new MOID("com.ericsson.eto.test.PET2", "pet:2", new RID("PET_RID2"));
        PollEntry entry1 = new PollEntry(m1, "AttName1", "SourceId", "4000", true);
        PollEntry entry2 = new PollEntry(m2, "AttName2", "SourceId", "4000", true);
        // toString shows only the MOID's own text and the attribute name; the source id and
        // interval are left out.
        Assert.assertEquals("PollEntry[MOID[com.ericsson.eto.test.PET1,pet:1,PET_RID1] : AttName1]", entry1.toString()); 
        Assert.assertEquals("PollEntry[MOID[com.ericsson.eto.test.PET2,pet:2,PET_RID2] : AttName2]", entry2.toString()); 
    }

    
    private MOID createEntryMoid() {
        return new MOID("com.ericsson.eto.test.PET", "pet:5", new RID("PET_RID"));
    }
}
