package no.dravivio.im.common;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Allowed VIDs read from their comma separated text and written back.
 */
public class MstVidListTest {

    @Test
    public void vidsWrittenBackAsRead() {
        assertEquals("1-3,9,10,4094", new MstVidList("1-3,9,10,4094").toString());
    }
}
