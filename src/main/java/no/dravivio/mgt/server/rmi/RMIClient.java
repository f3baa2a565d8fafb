package no.dravivio.mgt.server.rmi;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * RMIClient
 *
 * Used to check if client is still alive.
 *
 * Can be exported and released.
 */
public interface RMIClient extends Remote {
    /**Ping server. If pinged, the server will answer. Otherwise (excpetion) it may assume client is dead. */
    public boolean ping() throws RemoteException;
}
