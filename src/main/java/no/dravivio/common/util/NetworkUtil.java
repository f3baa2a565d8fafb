package no.dravivio.common.util;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;

/**
 * Network helpers.
 */
public class NetworkUtil {

    /**
     * @return the address of the local interface that reaches the remote host and port,
     *         or null if it can not be found
     */
    public static String getLocalAddress(String remoteHost, int port) {
        DatagramSocket s = null;
        try {
            s = new DatagramSocket();
            // Connecting a UDP socket sends nothing. It only makes the system choose a route, and
            // with it the local address.
            s.connect(new InetSocketAddress(InetAddress.getByName(remoteHost), port));
            InetAddress local = s.getLocalAddress();
            // A wildcard address means no route was chosen, so it is reported as null like any
            // failure.
            return local == null || local.isAnyLocalAddress() ? null : local.getHostAddress();
        } catch (Exception e) {
            return null;
        } finally {
            if (s != null) {
                s.close();
            }
        }
    }
}
