/*
 * Authenticates remote clients and opens sessions for them over RMI. authenticate picks a path by
 * whether a password was sent: with none, osLogin grants a SystemAdministrator subject to a caller
 * on this host who holds every principal of the process's OS subject; with one, systemLogin passes
 * it to the authorization utility. createSession takes an authenticated subject, numbers a session
 * id, registers a RemoteSessionImpl with the client management service and writes an audit record.
 * The session counter is the only mutable state, and only the synchronized createSession changes
 * it.
 */
package no.dravivio.mgt.server.rmi;

import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.rmi.RemoteException;
import java.rmi.server.ServerNotActiveException;
import java.rmi.server.UnicastRemoteObject;
import java.security.AccessControlException;
import java.util.HashSet;
import java.util.Set;

import javax.security.auth.Subject;

import no.dravivio.common.Logger;
import no.dravivio.common.as.ApplicationRunner;
import no.dravivio.common.as.ServiceLocator;
import no.dravivio.common.as.SessionId;
import no.dravivio.common.as.SubjectUtil;
import no.dravivio.common.security.RolePrincipal;
import no.dravivio.common.security.UserPrincipal;
import no.dravivio.common.user.DefaultUserContext;
import no.dravivio.mgt.audit.AuditLog;
import no.dravivio.mgt.audit.AuditLogRecord;
import no.dravivio.mgt.security.AuthorizationUtil;
import no.dravivio.mgt.security.AxxLoginException;
import no.dravivio.mgt.security.Password;
import no.dravivio.mgt.server.ClientMgtService;
import no.dravivio.mgt.server.NotifCallbackObject;

/**
 * RemoteSessionFactoryImpl handles login issues for remote clients.
 */
public class RemoteSessionFactoryImpl extends UnicastRemoteObject implements RemoteSessionFactory {
    final static long serialVersionUID = -8605285408531450351L;
    private static Logger log = Logger.getLogger("mgt.server.rmi.RemoteSessionFactoryImpl");
    private ClientMgtService clientMgt;
    /**
     * Numbers sessions for their ids. It is raised before any check, so calls that fail still use
     * up a number.
     */
    private int sessionCount = 0;

    public RemoteSessionFactoryImpl(ClientMgtService clientMgt)
            throws RemoteException {
        // Exports this object on the configured server port with the "system" socket factories; a
        // failed export surfaces as the RemoteException.
        super(RMIPortConfig.getInstance().getServerPort(),
              RMIPortConfig.getInstance().getClientSocketFactory("system"),
              RMIPortConfig.getInstance().getServerSocketFactory("system"));

        this.clientMgt = clientMgt;
    }

    /**
     * Authenticates the subject specified.
     *
     * @param subject the subject to authenticate
     * @param pw      password credentials if available
     */
    public Subject authenticate(Subject subject, Password pw) throws RemoteException {
        try {
            Subject result;
            // A null password selects the OS-identity login and no password check.
            if (pw == null) {
                result = osLogin(subject);
            } else {
                result = systemLogin(subject, pw);
            }
            return result;
        } catch (AxxLoginException e) {
            throw new RemoteException(e.getMessage(), e);
        }
    }

    /**
     * Performs authentication with the password credentials given,
     * using the authorization utility.
     */
    private Subject systemLogin(Subject subject, Password pw) throws AxxLoginException {

        ServiceLocator sloc = clientMgt.getServiceLocator();

        // Changes the caller's subject by putting the password in its private credentials so that
        // authorize can find it there.
        subject.getPrivateCredentials().add(pw);
        subject = AuthorizationUtil.getAuthorizationUtil().authorize(subject, sloc);
        return subject;
    }

    /**
     * Performs authorization with the OS user id which started the application.<br>
     * Role is always SystemAdministrator.<br>
     * No password is needed, so only a caller on this machine is let on.<br>
     *
     * @param sub the subject to authorize
     * @return authorized subject
     * @throws SecurityException
     */
    private Subject osLogin(Subject sub) throws SecurityException {
        Subject osSubject = ApplicationRunner.getOsSubject();
        Set osPrincipals = osSubject.getPrincipals();
        Set principals = sub.getPrincipals();
        boolean local;
        try {
            // getClientHost throws ServerNotActiveException when the current thread is not serving
            // an RMI call. An address counts as local if it is loopback or is bound to one of this
            // host's interfaces.
            InetAddress caller = InetAddress.getByName(getClientHost());
            local = caller.isLoopbackAddress() || NetworkInterface.getByInetAddress(caller) != null;
        } catch (ServerNotActiveException e) {
            // called in this process, not over RMI
            local = true;
        } catch (IOException e) {
            // If the host cannot be resolved or the interface lookup fails, the caller is treated
            // as remote and refused.
            local = false;
        }

        // If the caller is on this machine and everything in osPrincipals is present in principals
        if (local && principals.containsAll(osPrincipals)) {
            // The result starts from the OS subject's principals, not the caller's, so any extra
            // principals the caller sent are dropped.
            Set resultPrinc = new HashSet(osSubject.getPrincipals());
            RolePrincipal sysadm = new RolePrincipal("SystemAdministrator");

            UserPrincipal user = new UserPrincipal("system");

            resultPrinc.add(sysadm);
            resultPrinc.add(user);

            // Returns a writable subject that has no credentials.
            return new Subject(false, resultPrinc, new HashSet(), new HashSet());
        } else {
            throw new SecurityException("No match on system subject");
        }

    }

    /**
     * Create a new session
     */
    public synchronized RemoteSession createSession(Subject subject) throws RemoteException {
        try {
            // The counter is raised under the object's lock, so concurrent logins always get
            // distinct numbers.
            sessionCount++;
            ServiceLocator sloc = clientMgt.getServiceLocator();

            UserPrincipal user = SubjectUtil.getPrincipal(subject, UserPrincipal.class);
            RolePrincipal role = SubjectUtil.getPrincipal(subject, RolePrincipal.class);

            // A subject without a role principal is refused. The exception is turned into a
            // RemoteException by the catch below.
            if (role == null) {
                throw new AccessControlException("Missing Role principal");
            }

            // The id is the user name, an underscore and the counter, e.g. user "system" on the
            // third call gives "system_3".
            SessionId sessionId = new SessionId(user.getName() + "_" + sessionCount);

            subject.getPublicCredentials().add(sessionId);

            RemoteSessionImpl remoteImpl = new RemoteSessionImpl(sloc, subject,
                    clientMgt, sessionId);
            remoteImpl.setSessionPermissions(user.getPermissionCollection());
            // The new session is registered with the client management service before its
            // notification context is attached to the subject.
            clientMgt.add(remoteImpl);
            NotifCallbackObject callbackObject = new NotifCallbackObject(subject, remoteImpl);
            DefaultUserContext context =
                    new DefaultUserContext(user.getName(), callbackObject);
            subject.getPublicCredentials().add(context);
            log.info("Logged on " + subject);

            AuditLogRecord record = new AuditLogRecord();
            record.setFunction("Login");
            record.setUser(user.getName());
            AuditLog.getInstance().log(record);
            return remoteImpl;
        } catch (Exception e) {
            // Any failure, including the missing-role refusal, reaches the client as a
            // RemoteException that carries the original cause.
            throw new RemoteException(e.getMessage(), e);
        }
    }
}
