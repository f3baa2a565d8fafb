/*
 * Checks that reading the IpAddress attribute of an IpDefaultGateway closes the routing table
 * iterator it got from its managed resource. The context and resource are Mockito mocks. The
 * context hands out the resource, and the resource answers any RoutingTable query with a spied
 * empty iterator, so the close call can be verified without a node.
 */
package no.dravivio.im.vines.dcn;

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
import no.dravivio.mgt.MBeanContext;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.ManagedResource;
import no.dravivio.mgt.RID;

import org.junit.Test;

/**
 * Reading the default gateway from the routing table.
 */
public class IpDefaultGatewayTest {

    /** The routing table query is released after the gateway is read. */
    @Test
    public void getClosesTheRoutingTableIterator() {
        // The empty list gives the query no rows, and spy keeps the wrapper's real behaviour while
        // recording that close was called.
        AxxIterator iter = spy(new AxxIteratorWrapper(Collections.emptyList()));
        ManagedResource resource = mock(ManagedResource.class);
        when(resource.getIterator(eq("no.dravivio.im.vines.ip.RoutingTable"), any(), any(IWhere.class), any(String[].class)))
            .thenReturn(iter);
        MBeanContext context = mock(MBeanContext.class);
        when(context.getResource()).thenReturn(resource);
        IpDefaultGateway gateway = new IpDefaultGateway(null);
        gateway.setId(new MOID("no.dravivio.im.vines.dcn.IpDefaultGateway", "1", new RID("gw")));
        gateway.setContext(context);

        gateway.getAttribute("IpAddress");
        verify(iter).close();
    }
}
