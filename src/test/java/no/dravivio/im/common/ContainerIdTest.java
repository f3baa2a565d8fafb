package no.dravivio.im.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import no.dravivio.mgt.MOID;
import no.dravivio.mgt.RID;

import org.junit.Test;

/**
 * Termination points of cross connects: slot, port and container id read from an object's index
 * (hex on the device model, dotted on others) or from text, and written back.
 */
public class ContainerIdTest {

    @Test
    public void terminationPointReadAndWritten() {
        SPContainerId vc12 = SPContainerId.create(new MOID("no.dravivio.im.vines.VC12", "20:3.1.010201020300", new RID("NE1")));
        assertEquals("3/1/1.2.1.2.3.0", vc12.toString());
        assertEquals(vc12, SPContainerId.create("3/1/1.2.1.2.3.0"));
        assertEquals("010201020300", ((SPDCBKLM) vc12).getDcbklm().toHexString());
        assertEquals("020300", ((SPDCBKLM) vc12).getDcbklm().toKLMHexString());

        SPContainerId au4 = SPContainerId.create(new MOID("Port", "7:3.1.1.2.0.0.0", new RID("NE1")));
        assertTrue(au4 instanceof SPCBKLM);
        assertEquals(au4, SPContainerId.create("3/1/1.2.0.0.0"));
        assertEquals(ContainerId.LAYER_AU4, au4.getContainerId().getLayer());
        // the AU-4 holds the VC-12s below it, not those of another AU-4
        assertTrue(au4.getContainerId().contains(new CBKLM("1.2.1.2.3")));
        assertFalse(au4.getContainerId().contains(new CBKLM("1.3.1.2.3")));

        assertTrue(SPContainerId.getQuickComparator().compare(au4, SPContainerId.create("3/2/1.1.0.0.0")) < 0);
        assertTrue(au4.compareTo(SPContainerId.create("3/1/1.3.0.0.0")) < 0);
    }

    @Test
    public void quickComparatorOrdersHighSlotsAfterLowOnes() {
        assertTrue(SPContainerId.getQuickComparator().compare(SPContainerId.create("21/1/1.2.0.0.0"),
                SPContainerId.create("22/1/1.2.0.0.0")) < 0);
    }
}
