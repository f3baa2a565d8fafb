/*
 * Server half of the one-way socket pair, identified by a byte id that each constructor builds
 * once through makeId as host name, a counter in braces, then the optional session id.
 * OnewayClientSocketFactory copies this id, and equals and hashCode here are based on it.
 * createServerSocket builds an AxxClientsideServerSocket on the configured registry host and
 * passes the id along.
 */
package no.dravivio.mgt.server.rmi;

import java.io.IOException;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.UnknownHostException;
import java.rmi.server.RMIServerSocketFactory;
import java.util.Arrays;

import no.dravivio.common.Logger;

public class OnewayServerSocketFactory implements RMIServerSocketFactory, Serializable {

    private static final long serialVersionUID = 4305560054914721693L;

    private static Logger log = Logger.getLogger();

    /** The port to listen on */
    int thePort;

    /**
     * Create even more pseudo-random server socket factory
     */
    public OnewayServerSocketFactory() {
        makeId(null);
    }

    /**
     * Create pseudo-rand server socket factory
     */
    public OnewayServerSocketFactory(String sessionId) {
        makeId(sessionId);
    }
    
    /**
     * Create one-shot server socket, s.t. the port stuff will be ignored.
     */
    public ServerSocket createServerSocket(int port) throws IOException {
        ServerSocket rc = null;
        if (0 == port) {
            port = thePort;
        }
        // thePort is recomputed from RMIPortConfig on every call, e.g. a registry port of 1099
        // gives 1101; the port argument plays no part in the socket built below.
        thePort = RMIPortConfig.getInstance().getRMIRegistryPort() + 2;
        String host = RMIPortConfig.getInstance().getRMIRegistryHost();
        rc = new AxxClientsideServerSocket(host, thePort, getId());
        return rc;
    }

    /** 
     * get identificator for this server socket factory
     */ 
    public byte[] getId() {
        // Returns the internal array itself, not a copy; OnewayClientSocketFactory copies it
        // before storing.
        return id;
    }

    /**
     * Create identification, using the host name (or a random element), a counter
     * and the session id.
     */
    private void makeId(String sessionId) {
        StringBuffer sb = new StringBuffer();
        // The host name lookup runs on its own thread so a slow name service holds up construction
        // for about 3 seconds at most; join returns sooner once the lookup finishes.
        HostNameLookup lu = new HostNameLookup(false);
        // Try to lookup naming with 3 seconds timeout
        Thread t = new Thread(lu, "makeId");
        t.start();
        try {
            t.join(3000);
        } catch (InterruptedException ie) {
        }
        // The name is used only if the thread has finished and found one; a timeout or
        // UnknownHostException falls back to a random number, logged through
        // CallbackSocketDirectory's logger.
        if (!t.isAlive() && null != lu.getName()) {
            sb.append(lu.getName());
        } else {
            String fake = makeFakeId();
            CallbackSocketDirectory.log.warn("Nameservice did not reply within 3 seconds; using "
                     + fake + " as identificator.");
            sb.append(fake);
        }
        sb.append("{");
        // atom starts at the class-load time in milliseconds and grows by one per id, so ids from
        // one JVM differ even for the same host and session; e.g. host h, atom 5000 and session s
        // give h{5000}s.
        sb.append(atom++);
        sb.append("}");
        if (sessionId != null) {
            sb.append(sessionId);
        }
        else {
            if (log.isDebugEnabled()) {
                log.infoWhere("Created OnewayServerSocket without session id");
            }
        }
        // Encoded with the platform default charset; equals compares these bytes and hashCode
        // hashes their decoded string.
        id = sb.toString().getBytes();
    }

    /**
     * Create fake identification
     */
    private String makeFakeId() {
        String rc = null;
        // Math.random times 1000000000, rounded, gives a decimal string from 0 to 1000000000.
        rc = "" + Math.round(Math.random() * 1000000000);
        return rc;
    }
    private class HostNameLookup implements Runnable {
        private String name;
        /**
         * makeId passes false, which selects getHostName rather than the canonical name.
         */
        private boolean useCanonicalHostName = false;
        public HostNameLookup(boolean useCanonicalHostName) {
            this.useCanonicalHostName = useCanonicalHostName;
        }
        public void run() {
            try {
                if (useCanonicalHostName) {
                    name = InetAddress.getLocalHost().getCanonicalHostName();
                } else {
                    name = InetAddress.getLocalHost().getHostName();
                }
            } catch (UnknownHostException ex) {
            }
        }
        public String getName() {
            return name;
        }
    }

    /**
     * Implements equals
     */
    public boolean equals(Object obj) {
        boolean rc = false;
        if (obj instanceof OnewayServerSocketFactory) {
            // Reads the other factory's id field directly; equal ids mean equal hashCode values as
            // well.
            rc = Arrays.equals(getId(), ((OnewayServerSocketFactory) obj).id);
        }
        return rc;
    }

    /**
     * Generate hashcode
     */
    public int hashCode() {
        return (new String(id)).hashCode();
    }
    
    static long atom = System.currentTimeMillis();

    private byte[] id;

}
