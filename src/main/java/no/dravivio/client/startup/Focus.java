package no.dravivio.client.startup;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Remote interface for handling focus and shutdown of client instance.
 */
public interface Focus extends Remote {
    /**
     * Used by another client instance to find this one and to bring it forward or close it.
     */
    public boolean ping() throws RemoteException;

    public void setFocus() throws RemoteException;

    public void shutdown() throws RemoteException;
}
