package no.dravivio.mgt.server.rmi;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

/**
 * Exported on construction, and port 0 lets RMI pick one. Since ping always returns true, only a
 * failed call signals the client is gone.
 */
public class RMIClientImpl implements RMIClient {
    /**
     * Constructor
     *
     * @throws java.rmi.RemoteException
     */
    public RMIClientImpl() throws RemoteException {
        // Export remote object on an anonymous port
        UnicastRemoteObject.exportObject(this, 0);
    }

    /** Ping: answer. */
    public boolean ping() throws RemoteException {
        return true;
    }
}
