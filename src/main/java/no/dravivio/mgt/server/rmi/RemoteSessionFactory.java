package no.dravivio.mgt.server.rmi;

import java.rmi.Remote;
import java.rmi.RemoteException;

import javax.security.auth.Subject;

import no.dravivio.mgt.security.Password;

/**
* RemoteSessionFactory acts as login factory for remote clients.
*/
public interface RemoteSessionFactory extends Remote {

    /**
     * Authenticates the client using the subject returned from the client's login module.
     *
     * @param subject the subject to authenticate
     * @param password the password to use for system authentication
     * @return the subject received, if authentication was successful
     * @throws RemoteException occurs on communication errors
     */
    Subject authenticate(Subject subject, Password password)
            throws RemoteException;

    /**
     * Creates a client session for the user specified.
     *
     * @param subject
     * @return a remote session interface
     * @throws RemoteException occurs on RMI error.
     */
    RemoteSession createSession(Subject subject)
            throws RemoteException;
}
