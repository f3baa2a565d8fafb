/*
 * Client half of a one-way socket pair for RMI. Instead of dialling host and port, createSocket
 * fetches the CallbackSocketDirectory service and returns the socket stored under an id copied
 * from an OnewayServerSocketFactory. associateServerSocketFactory must run first, because
 * createSocket, hashCode, equals, toString and readResolve all read that id. When deserialized,
 * readResolve folds copies with the same id hash onto one live instance kept in a static weak map.
 */
package no.dravivio.mgt.server.rmi;

import java.io.IOException;
import java.io.ObjectStreamException;
import java.io.Serializable;
import java.net.Socket;
import java.rmi.server.RMIClientSocketFactory;
import java.util.Map;
import java.util.WeakHashMap;

import no.dravivio.common.Logger;
import no.dravivio.common.as.ServiceLocator;

public class OnewayClientSocketFactory implements RMIClientSocketFactory, Serializable {

    private static final long serialVersionUID = 5149596002273002780L;
    /**
     * Holds a private copy of the paired server factory's id and stays null until
     * associateServerSocketFactory runs; new String(null) in hashCode or in the debug log would
     * then throw NullPointerException.
     */
    byte[] associatedId = null;
    private String toString;
    private final static Logger log = Logger.getLogger();

    /** Id from the session associated with this client socket factory */
    private final String sessionId;

    public OnewayClientSocketFactory(String sessionId) {
        this.sessionId = sessionId;
    }
    
    public Socket createSocket(String host, int port) throws IOException {
        // A thread with no session id yet adopts this factory's id, so later
        // ObjectConverter.getThreadSessionId calls on it see this session; an existing, different
        // id is kept and only logged at debug level.
        String threadSessionId = ObjectConverter.getThreadSessionId(); 
        if (threadSessionId == null) {
            ObjectConverter.setThreadSessionId(sessionId);
        }
        else {
            if (!threadSessionId.equals(sessionId)) {
                if (log.isDebugEnabled()) {
                    log.infoWhere("Mismatch between given factory id (" + sessionId +
                                  ") and thread associated id (" + threadSessionId + ")");
                }
            }
        }
        // The directory maps id bytes to sockets, so host and port serve only the log message
        // below.
        ICallbackSocketDirectory cbd = (ICallbackSocketDirectory) ServiceLocator.getInstance().lookup("CallbackSocketDirectory", true);
        Socket rc = cbd.get(associatedId);
        if (log.isDebugEnabled()) {
            log.debug("createSocket: " + new String(associatedId) 
                      + ": " + rc + " for request " + host + ":" + port);
        }
        return rc;
    }

    public void associateServerSocketFactory(OnewayServerSocketFactory sf) {
        byte[] id = sf.getId();
        associatedId = new byte[id.length];
        System.arraycopy(id, 0, associatedId, 0, id.length);
        toString = "OnewayClientSocketFactory:" + new String(associatedId);
    }
    
    /**
     * Implements equals
     */
    public boolean equals(Object obj) {
        boolean rc = false;
        if (obj instanceof OnewayClientSocketFactory) {
            OnewayClientSocketFactory f = (OnewayClientSocketFactory) obj;
            // Equality depends on hashCode alone, that is on the hash of the associated id string;
            // sessionId plays no part.
            rc = hashCode() == f.hashCode();
        }
        return rc;
    }

    /** All alive instances. This is where existing socket factories will be returned from during deserialization */
    final static Map instances = new WeakHashMap();

    /**
     * Implements generic deserailization functiionality. 
     * removes unneccesary instances.
     */
    protected Object readResolve() throws ObjectStreamException {
        // Keys are Integer hashes of the id; the first deserialized copy is stored and returned,
        // and later copies with the same hash resolve to that stored instance.
        Object rc = instances.get(new Integer(hashCode()));
        if (null == rc) {
            instances.put(new Integer(hashCode()), this);
            rc = this;
        }
        if (log.isDebugEnabled()) {
            log.debug("[" + instances.size() + "] " + toString() + " - hashCode: "
                      + rc + "(" + Integer.toHexString(hashCode()) + ")");
        }
        return rc;
    }
    
    /**
     * Generate hashcode
     */
    public int hashCode() {
        int rc = -1;
        // Decoded with the platform default charset, the same one OnewayServerSocketFactory.makeId
        // used to encode the id.
        rc = new String(associatedId).hashCode();
        return rc;
    }
    public String toString() {
        return toString;
    }

}
