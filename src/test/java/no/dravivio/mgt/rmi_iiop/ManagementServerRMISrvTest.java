/*
 * Tests that ManagementServerRMISrv.queryMBeans with a query expression returns, as a MOIDList,
 * the MOIDs that the server's iterator yields for that expression. The server is a Mockito mock
 * that also implements BaseService. It is bound in the ServiceLocator under "ManagementServer"
 * before the servant is made, and unbound after each test. A static block installs NoExport as the
 * PortableRemoteObject delegate, so the servant can be built without an ORB.
 */
package no.dravivio.mgt.rmi_iiop;

import static org.junit.Assert.assertEquals;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;
import static org.mockito.Mockito.withSettings;

import java.rmi.Remote;
import java.util.Properties;

import javax.rmi.CORBA.PortableRemoteObjectDelegate;

import no.dravivio.common.AxxIterator;
import no.dravivio.common.as.BaseService;
import no.dravivio.common.as.ServiceLocator;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDList;
import no.dravivio.mgt.ManagementServer;
import no.dravivio.mgt.QueryExp;
import no.dravivio.mgt.RID;

import org.junit.After;
import org.junit.Test;

public class ManagementServerRMISrvTest {

    /** Lets the servant be made without an ORB; nothing is exported. */
    public static class NoExport implements PortableRemoteObjectDelegate {
        public void exportObject(Remote obj) {
        }

        /**
         * The object itself is returned, so no stub is made.
         */
        public Remote toStub(Remote obj) {
            return obj;
        }

        public void unexportObject(Remote obj) {
        }

        public Object narrow(Object obj, Class type) {
            return obj;
        }

        public void connect(Remote target, Remote source) {
        }
    }

    static {
        // Set when this class loads, ahead of any servant construction, because the delegate class
        // is chosen from this system property.
        System.setProperty("javax.rmi.CORBA.PortableRemoteObjectClass", NoExport.class.getName());
    }

    @After
    public void unbind() {
        ServiceLocator.getInstance().unbind("ManagementServer");
    }

    @Test
    public void queryWithFilterReturnsWhatTheServerMatches() throws Exception {
        MOID query = new MOID("Port", null, new RID("NE1"));
        MOID port1 = new MOID("Port", "1", new RID("NE1"));
        MOID port2 = new MOID("Port", "2", new RID("NE1"));
        QueryExp exp = mock(QueryExp.class);
        ManagementServer server = mock(ManagementServer.class, withSettings().extraInterfaces(BaseService.class));
        MOIDList all = new MOIDList();
        all.add(port1);
        all.add(port2);
        // The plain query gives both ports, while the expression query yields only port2, so a
        // result holding port1 would show the expression was ignored.
        when(server.queryMBeans(query)).thenReturn(all);
        AxxIterator matched = mock(AxxIterator.class);
        // true and then false, so the iterator gives exactly one element.
        when(matched.hasNext()).thenReturn(true, false);
        when(matched.next()).thenReturn(port2);
        when(server.queryMBeans(query, exp)).thenReturn(matched);
        ServiceLocator.getInstance().bind("ManagementServer", (BaseService)server);
        ManagementServerRMISrv srv = new ManagementServerRMISrv();
        srv.init(new Properties());

        MOIDList expected = new MOIDList();
        expected.add(port2);
        assertEquals(expected, srv.queryMBeans(query, exp));
    }
}
