package no.dravivio.im.vines.pm;

import static org.junit.Assert.assertEquals;
import static org.mockito.Mockito.mock;

import no.dravivio.mgt.MOID;
import no.dravivio.mgt.ManagedResource;
import no.dravivio.mgt.RID;

import org.junit.Test;

/**
 * The AU4 based indexes that PM rows of high and low order objects are reported under.
 */
public class HiLoCacheTest {

    /** A slot 0 object whose VC4 is connected to no AU4 keeps its own index. */
    @Test
    public void slotZeroObjectWithoutAdjacentAU4KeepsItsOwnIndex() {
        MOID vc12 = new MOID("no.dravivio.im.vines.sdh.VC12", "200:0.1.010203040506", new RID("hilo"));

        // The mocked resource gives no AU4 to find, so the own index comes back with its hex part
        // read in pairs: 0.1, then 1.2.3.4.5.6.
        assertEquals("0.1.1.2.3.4.5.6", HiLoCache.getInstance().getConnectedAU4Index(vc12, mock(ManagedResource.class)));
    }
}
