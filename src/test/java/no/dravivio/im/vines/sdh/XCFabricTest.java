/*
 * Tests getFtpSummary of an XCFabric whose mocked resource answers VC4 queries with a prepared
 * iterator. One test gives a single free VC4 and expects an 'f' at index 2 of the summary. The
 * other gives a spied empty iterator and checks that it is closed once the summary is built. In
 * both, the context is a mock that hands out the resource, and the fabric's id uses the same RID
 * as the VC4 objects.
 */
package no.dravivio.im.vines.sdh;

import static org.junit.Assert.assertEquals;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.spy;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import java.util.Collections;

import no.dravivio.common.AxxIterator;
import no.dravivio.common.AxxIteratorWrapper;
import no.dravivio.common.expr.IWhere;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.MBeanContext;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.ManagedResource;
import no.dravivio.mgt.MoAttributeList;
import no.dravivio.mgt.RID;

import org.junit.Test;

/**
 * The FTP summary built from the slot 0 VC4 instances when the node gives none.
 */
public class XCFabricTest {

    /** A free VC4 marks the position of its own FTP number, whatever its place in the query result. */
    @Test
    public void freeFtpIsMarkedAtItsOwnPosition() {
        RID rid = new RID("xc");
        AttributeList free = new AttributeList();
        // The only attribute given. The summary is expected to mark this VC4 free.
        free.add("MappingMode", new Integer(2));
        // As the only result this VC4 sits at position 0 of the query, while its 'f' is expected
        // at index 2. A summary filled by row order would therefore put it at 0 and fail.
        MoAttributeList vc4 = new MoAttributeList(new MOID("no.dravivio.im.vines.sdh.VC4", "202:0.3.010101000000", rid), free);
        ManagedResource resource = mock(ManagedResource.class);
        when(resource.getIterator(eq("no.dravivio.im.vines.sdh.VC4"), any(), any(IWhere.class), any(String[].class)))
            .thenReturn(new AxxIteratorWrapper(Collections.singletonList(vc4)));
        MBeanContext context = mock(MBeanContext.class);
        when(context.getResource()).thenReturn(resource);
        XCFabric fabric = new XCFabric(null);
        fabric.setId(new MOID("no.dravivio.im.vines.sdh.XCFabric", "210", rid));
        fabric.setContext(context);

        // indexOf gives the first 'f', or -1 if the summary marks none.
        assertEquals(2, fabric.getFtpSummary().indexOf('f'));
    }

    /** The VC4 query the summary is built from is released afterwards. */
    @Test
    public void builtSummaryClosesTheIterator() {
        // The empty list gives no rows; spy records the close call while keeping the wrapper's
        // behaviour.
        AxxIterator iter = spy(new AxxIteratorWrapper(Collections.emptyList()));
        ManagedResource resource = mock(ManagedResource.class);
        when(resource.getIterator(eq("no.dravivio.im.vines.sdh.VC4"), any(), any(IWhere.class), any(String[].class)))
            .thenReturn(iter);
        MBeanContext context = mock(MBeanContext.class);
        when(context.getResource()).thenReturn(resource);
        XCFabric fabric = new XCFabric(null);
        fabric.setId(new MOID("no.dravivio.im.vines.sdh.XCFabric", "210", new RID("xc")));
        fabric.setContext(context);

        fabric.getFtpSummary();
        verify(iter).close();
    }
}
