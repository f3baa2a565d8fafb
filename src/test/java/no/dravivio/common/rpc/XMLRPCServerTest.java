package no.dravivio.common.rpc;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;

import org.junit.Test;

public class XMLRPCServerTest {

    /** A second craft on one machine: the cross-launch server moves on from a taken port. */
    @Test
    public void takenPortIsPassedOver() throws Exception {
        // Port 0 lets the system pick a free port. The socket stays open so that port remains
        // taken.
        ServerSocket taken = new ServerSocket(0);
        int port = taken.getLocalPort();
        try {
            // The server may use any port from the taken one to five above it, and must not end on
            // the taken one.
            XMLRPCServer server = new XMLRPCServer(port, port + 5);
            try {
                assertTrue(server.isRunning());
                assertFalse(server.getLocation().endsWith(":" + port));
            } finally {
                server.shutdown();
            }
        } finally {
            taken.close();
        }
    }
}
