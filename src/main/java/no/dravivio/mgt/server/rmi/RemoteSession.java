package no.dravivio.mgt.server.rmi;

import java.rmi.Remote;
import java.rmi.RemoteException;

import no.dravivio.common.as.SessionId;

/**
 * RemoteSession represents an active client session.<br>
 * Methods include allowing access to remote clients and releasing the session
 * (end of session).<br>
 */
public interface RemoteSession extends Remote {

    /**
     * Returns the remote version of the object specified.<br>
     * If the implementation of the object is not set to be remote,
     * this method return the object specifed.<br>
     * Note: if the object is already remote, the remote version is returned.
     *
     * @param name the interface name of the object we are looking for. Must be a known interface
     * @return the remote version of the object
     * @throws java.rmi.RemoteException
     */
    Remote lookup(String name)
            throws RemoteException;

    /**
     * Terminates the session.
     *
     * @throws RemoteException occurs on RMI error.
     */
    void endSession() throws RemoteException;

    /**
     * Used for acquiring licenses for user agents like Netscape or Internet Explorer.<br>
     * This is not considered a secure procedure, but only acts as a precaution to
     * limit the number of initial login hits from applets in a normal user environment.<br>
     * Use {@link no.dravivio.mgt.server.rmi.RemoteSession#releaseLicense} to return the agent
     * again.<br>
     * Note that if true is returned, it must be returned again by the client or it will
     * reject future users.<br>
     * This method is for applets only.
     *
     * @param agent to acquire a license for
     * @return true if a license was acquired.
     * @throws java.rmi.RemoteException
     */
    boolean acquireLicense(String agent) throws RemoteException;

    /**
     * Returns a license to the server.<br>
     * Note that if the client is unable to lock an object he has acquired, all his
     * licenses are returned, as he is unable to access any of them.<br>
     * If the user has not acquired a license from the agent specified, nothing
     * is done.
     *
     * @param agent to release
     * @throws java.rmi.RemoteException
     */
    void releaseLicense(String agent) throws RemoteException;

    /**
     * Returns the session id for this session
     *
     * @return the session id for this session
     * @throws java.rmi.RemoteException
     */
    SessionId getSessionId() throws RemoteException;
}
