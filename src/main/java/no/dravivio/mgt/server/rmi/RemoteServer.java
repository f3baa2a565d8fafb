package no.dravivio.mgt.server.rmi;

import java.rmi.Remote;
import java.rmi.RemoteException;

import javax.security.auth.Subject;

/**
 * Remote object definition for the RMI server.
 *
 */
public interface RemoteServer extends Remote {


    /**
     * Remote invocation of methods at the server.
     * @param servicename name of the method to invoke
     * @param arguments arguments passed to the method
     * @param paramsig parameter signature
     * @param _unused subject of the caller, may be null
     * @return Object result
     * @throws RemoteException on remote communication problems
     */
    Object invoke(String servicename, Object[] arguments, Class[] paramsig, Subject _unused) throws RemoteException;

}
