package no.dravivio.mgt.server.rmi;

import java.rmi.NoSuchObjectException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.server.ServerNotActiveException;
import java.rmi.server.UnicastRemoteObject;
import java.security.AccessControlContext;
import java.security.PermissionCollection;
import java.security.PrivilegedExceptionAction;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.security.auth.Subject;

import no.dravivio.common.Logger;
import no.dravivio.common.as.BaseService;
import no.dravivio.common.as.ServiceLocator;
import no.dravivio.common.as.Session;
import no.dravivio.common.as.SessionId;
import no.dravivio.common.as.SubjectUtil;
import no.dravivio.common.lm.LicenseHandle;
import no.dravivio.common.lm.LicenseUtil;
import no.dravivio.common.lm.LicensingException;
import no.dravivio.common.security.UserPrincipal;
import no.dravivio.common.thread.AxxThread;
import no.dravivio.common.user.CallbackObject;
import no.dravivio.common.user.DefaultUserContext;
import no.dravivio.mgt.audit.AuditLog;
import no.dravivio.mgt.audit.AuditLogRecord;
import no.dravivio.mgt.impl.NotificationHandlerImpl;
import no.dravivio.mgt.notification.Notification;
import no.dravivio.mgt.notification.NotificationHandler;
import no.dravivio.mgt.notification.NotificationListener;
import no.dravivio.mgt.notification.SysMgtNotification;
import no.dravivio.mgt.security.NotificationAccessFilter;
import no.dravivio.mgt.server.ClientMgtService;
import no.dravivio.mgt.server.ClientNotifSenderThread;
import no.dravivio.mgt.server.CommStatusListener;
import no.dravivio.mgt.server.NotificationDropEvent;

/**
 * An exported object that represents a remote session. Glue object between the runtime environment in the server and
 * the client. The scheme of this class is to wrap objects created using the ServiceLocator.lookup in the
 * RemoteServerInterface, and keep track which services and license a client requests. Assume that some unaccessable
 * client in some way dies or just is killed, we ensure that all objects and help mechanisms used by that client is
 * removed and shutdown.
 * 
 */
public class RemoteSessionImpl extends UnicastRemoteObject implements RemoteSession, Session, CommStatusListener,
        NotificationListener, Runnable {

  static final long serialVersionUID = 4323096709156763881L;

  /**
   * The Logger for this class
   */
  private static Logger log = Logger.getLogger();

  /**
   * The subject that represents the user on server-side.
   */
  private Subject subject;

  /**
   * Object to keep track and filter objects and types between server and client.
   */
  private ObjectConverter objConv;

  /**
   * Service locator used when looking up Services or Callback Handlers.
   */
  private ServiceLocator sLocator;

  /**
   * Callback object for the client, used to ping it. Since there can be several different types of clients, the calls
   * are abstracted into the CallbackObject interface.
   * 
   * @see no.dravivio.common.user.CallbackObject
   */
  private CallbackObject client = null;

  /**
   * An address or the name of the client machine.
   */
  private String clientName = null;

  /**
   * Stores all remote service objects created in case they need to be cleaned up.
   */
  private Map<BaseService, Remote> rmiServices = new HashMap<BaseService, Remote>();

  /**
   * Stores all references to LicenseHandles that this client has acquired.
   */
  private Map<String, LicenseHandle> licenses = new HashMap<String, LicenseHandle>();

  /**
   * Keeps track of all notification handlers that are distributed to a client. Shut down and just as important de-reg
   * if the client signs off.
   */
  private Map<String, NotificationHandler> notificationHandlers = new HashMap<String, NotificationHandler>();

  /**
   * Stores which server notification handlers this session listens to, and with which listener, so that the
   * subscriptions can be cleaned up if the client is killed.
   */
  private Map<NotificationHandler, NotificationListener> systemHandlerSubscriptions = new HashMap<NotificationHandler, NotificationListener>();

  /**
   * The access control context created based on the Subject.
   */
  private AccessControlContext accessContext;

  /**
   * Unique id for this user session.
   */
  private SessionId sessionId;

  /**
   * The mbean that created this session, store a reference so it can be accessed on callbacks.
   */
  private ClientMgtService clientMgt;

  /**
   * Time and date when the session was started.
   */
  private Date loginDate;

  /**
   * State marker.
   */
  private boolean isActive = false;

  /**
   * Unusual to have extra intra app permissions, but in case someone asks for them, let's store them here.
   */
  private PermissionCollection extraPerms;

  /**
   * Default constructor
   */
  public RemoteSessionImpl() throws RemoteException {
    super();
  }

  /**
   * Constructor that exports on the specified port.
   * 
   * @param port
   *          the port to use
   */
  public RemoteSessionImpl(int port) throws RemoteException {
    super(port);
  }

  /**
   * Constructor that creates a new imple. Calls the more generic constructor using a null value for session id.
   * 
   * @param sLocator
   *          service locator instance
   * @param subject
   *          the subject tied to this session
   * @param clientMgt
   *          reference to the client management mbean, needed for callbacks
   * @throws RemoteException
   *           on export failure
   */
  public RemoteSessionImpl(final ServiceLocator sLocator, Subject subject, ClientMgtService clientMgt)
          throws RemoteException {
    this(sLocator, subject, clientMgt, null);
  }

  /**
   * Constructor that creates a new imple.
   * 
   * @param sLocator
   *          service locator instance
   * @param subject
   *          the subject tied to this session
   * @param clientMgt
   *          reference to the client management mbean, needed for callbacks
   * @param sessionId
   *          the session id to use, it selects the socket factories for this session, but allows null
   * @throws RemoteException
   *           on export failure
   */
  public RemoteSessionImpl(final ServiceLocator sLocator, Subject subject, ClientMgtService clientMgt,
          SessionId sessionId) throws RemoteException {
    // The export port and socket factories are chosen from the session id before any field is set,
    // so a null session id passes null as the factory key.
    super(RMIPortConfig.getInstance().getServerPort(),
            RMIPortConfig.getInstance().getClientSocketFactory(sessionId == null ? null : sessionId.getId()),
            RMIPortConfig.getInstance().getServerSocketFactory(sessionId == null ? null : sessionId.getId()));
    this.sessionId = sessionId;
    this.subject = subject;
    this.sLocator = sLocator;

    // Set up proxy converter
    objConv = new ObjectConverter(this);
    // This context is built once from the constructor's subject and is reused by the notification
    // access filters; invoke builds a fresh one per call instead.
    accessContext = SubjectUtil.createContext(subject);
    objConv.setSessionId(sessionId == null ? null : sessionId.getId());
    this.clientMgt = clientMgt;
    loginDate = new Date();
    isActive = true;
  }

  /**
   * From ping thread, remote session must be active.
   */
  public void run() {
    // Loops every 5 seconds until the session is ended; an interrupt only shortens the current
    // wait, it does not stop the loop.
    while (isActive == true) {
      try {
        Thread.sleep(5000);
      } catch (InterruptedException e) {
        Thread.currentThread().interrupt();
      }
      try {
        // Rechecked after the sleep so a session ended during the wait is not pinged again.
        if (isActive == true)
          client.callback(sessionId);
      } catch (Throwable e) {
        // Any failure of the callback, including a runtime error, ends the session without
        // informing the client, since the client cannot be reached.
        endSession(false, "Failed to ping client");
        isActive = false;
        log.warn("Removed session since the pinging of the client failed:" + sessionId);
      }
    }
  }

  public Remote lookup(final String name) throws RemoteException {
    PrivilegedExceptionAction<Remote> action = new PrivilegedExceptionAction<Remote>() {
      public Remote run() throws Exception {
        Remote result = null;
        BaseService service = sLocator.lookup(name, true);
        if (service != null) {
          try {
            // check if service has been created here as RMI-stub before...
            result = rmiServices.get(service);
            if (result == null) {
              Class intf[] = service.getClass().getInterfaces();
              // Only services implementing NotificationHandler directly on their concrete class
              // get a per-session handler; inherited interfaces are not seen by getInterfaces.
              if (Arrays.asList(intf).contains(NotificationHandler.class)) { // not all services support
                // notifications, all might not
                // even have notification
                // handlers
                service = (BaseService) createClientHandler(name, (NotificationHandler) service);
              }
              // The original interface list is kept even when the service was swapped for the
              // client handler, so the stub exposes the looked-up service's interfaces.
              result = new RemoteServerImpl(service, intf, objConv, subject);
              // The key is the swapped handler, not the looked-up service, so a later lookup of a
              // notification service misses this cache and creates another wrapper.
              rmiServices.put(service, result);
            }
          } catch (Exception e) {
            String msg = "Error on lookup from remote location";
            log.error(msg, e);
            // rethrow as RemoteException here
            throw new RemoteException(msg, e);
          }
        }
        return result;
      }
    };
    // Invoke the lookup based on the context of this session, note the lookup here is
    // supposed to be a real rmi lookup, but since we are in a session, we already have a rmi
    // stub, fetched from the rmiregistry
    return (Remote) invoke(action);
  }

  private Object invoke(PrivilegedExceptionAction action) throws RemoteException {
    // create this here, once we are either logged out or someone changes subject, we cannot allow
    // anything from this subject to be executed
    AccessControlContext context = SubjectUtil.createContext(subject);
    try {
      return SubjectUtil.doActionAs(action, subject, context);
    } catch (Throwable t) {
      RemoteException ex;
      // Checked exceptions from the action are wrapped so remote callers only ever see
      // RemoteException.
      if (t instanceof RemoteException)
        ex = (RemoteException) t;
      else
        ex = new RemoteException(t.getMessage(), t);
      throw ex;
    }
  }

  private NotificationHandler createClientHandler(final String name, final NotificationHandler handler) {
    // One client handler per service name; a second lookup of the same name reuses it and adds no
    // second subscription.
    NotificationHandler result = notificationHandlers.get(name);
    if (result == null) {
      // we need to get the sessionId of the current session from the subject's public credentials
      SessionId sessId = SubjectUtil.getPubCred(subject, SessionId.class);
      ClientNotifSenderThread sender = new ClientNotifSenderThread(null, "NotificationHandler_" + sessId.getId());
      NotificationHandlerImpl impl = new NotificationHandlerImpl(sender);
      impl.startup();
      sender.setSource(impl);
      // This session receives drop events from the sender and reports them through
      // notificationDropped.
      sender.addDropListener(this);
      NotificationListener filterListener = new NotificationAccessFilter(impl, subject, accessContext);

      // this session instance should not receive any notifications un-authorized
      handler.addNotificationListener(filterListener, null, null);
      // Recorded so cleanup can remove exactly this listener from the server handler.
      systemHandlerSubscriptions.put(handler, filterListener);
      notificationHandlers.put(name, impl);// store the client handler
      result = impl;
    }
    return result;
  }

  /**
   * Called when the client sender thread has dropped notifications because the client side is not able to keep up.
   * Sends a system notification with the number of dropped notifications through the affected handler.
   */
  public void notificationDropped(NotificationDropEvent event) {
    NotificationHandler source = (NotificationHandler) event.getSource();
    // System notification type 3 carries the count of dropped notifications.
    SysMgtNotification mgtnotif = new SysMgtNotification(SysMgtNotification.NOTIFICATIONS_DROPPED, getId());
    mgtnotif.setNumber(event.getNumberDropped());
    log.warn(mgtnotif.toString());
    // Sent through the handler that dropped them, so the report joins the same client stream.
    source.handleNotification(mgtnotif, null);
  }

  public synchronized void commFailed(Exception ex) {
    endSession(false, "Communication Failure");
  }

  /*
   * (non-Javadoc)
   * 
   * @see no.dravivio.mgt.server.rmi.RemoteSession#endSession()
   */
  public synchronized void endSession() {
    endSession(false, "Client Initiated");
  }

  /**
   * This session is de-registered on the server and all the resources held are freed.
   * 
   * @param informClient
   *          whether a system notification is sent to the client
   * @param logMessage
   *          message written to the audit log, or null for no audit log record
   */
  public synchronized void endSession(final boolean informClient, final String logMessage) {
    // Guards against running the shutdown twice when ping failure, communication failure and a
    // client logout race.
    if (isActive == true) {
      PrivilegedExceptionAction action = new PrivilegedExceptionAction() {
        public Object run() throws Exception {
          // Cleared first so the ping loop stops even if the audit log or removal below fails.
          isActive = false;
          if (logMessage != null) {
            // Runs as system, so the user is taken from this session's subject rather than the
            // current one.
            Subject subj = subject;
            String username = null;
            UserPrincipal user = SubjectUtil.getPrincipal(subj, UserPrincipal.class);
            if (user != null)
              username = user.getName();
            AuditLogRecord record = new AuditLogRecord();
            record.setFunction("Logout");
            record.setUser(username);
            record.setMessage(logMessage);
            AuditLog.getInstance().log(record);
          }
          // send a ClientFalloff system notification if session instance is alive, we need to get the
          // notification instance here, not the wrapped one, the wrapped one has filters on it
          NotificationHandler sessionInstance = notificationHandlers.get("ClientNotificationHandler");
          if (sessionInstance != null) {
            Object src = getId();
            NotificationHandlerImpl impl = (NotificationHandlerImpl) sessionInstance;
            ClientNotifSenderThread sender = (ClientNotifSenderThread) impl.getSenderThread();
            // check if situation is not blocked
            if (sender != null && informClient == true) {
              SysMgtNotification notif = new SysMgtNotification(SysMgtNotification.SESSION_SHUTDOWN, src);
              sessionInstance.handleNotification(notif, null);
            }
          }
          // closes this session and all objects connected to it in the mbean
          clientMgt.remove(sessionId);
          return null;
        }
      };
      try {
        // execute with system privileges
        SubjectUtil.doSystemAction(action);
      } catch (Throwable e) {
        log.error("Failed shutting down session " + getId(), e);
      }
    }
  }

  /**
   * This should do all cleanup needed and call all objects that this session has created to clean up, accoring to the
   * interfaces each class implements.
   */
  public void cleanup() {
    log.debug("Running cleanup");
    // need to remove all handlers from the client handler, otherwise they continue
    // to receive notifications, which will never get to the client if it is dead.
    // This inludes system notifications.
    Iterator<Map.Entry<NotificationHandler, NotificationListener>> iter = systemHandlerSubscriptions.entrySet().iterator();
    while (iter.hasNext()) {
      Map.Entry<NotificationHandler, NotificationListener> entry = iter.next();
      NotificationHandler handler = entry.getKey();
      NotificationListener listener = entry.getValue();
      handler.removeNotificationListener(listener);
      iter.remove();
    }
    Iterator<Map.Entry<String, NotificationHandler>> iter1 = notificationHandlers.entrySet().iterator();
    while (iter1.hasNext()) {
      Map.Entry<String, NotificationHandler> entry = iter1.next();
      NotificationHandler sessionInstance = entry.getValue();
      ((BaseService) sessionInstance).shutdown();
      iter1.remove();
    }
    Iterator<Remote> iter2 = rmiServices.values().iterator();
    while (iter2.hasNext()) {
      RemoteServerImpl impl = (RemoteServerImpl) iter2.next();
      impl.cleanUp();
      iter2.remove();
    }
    Iterator<LicenseHandle> iter3 = licenses.values().iterator();
    while (iter3.hasNext()) {
      LicenseHandle lh = iter3.next();
      lh.release();
      iter3.remove();
    }
    DefaultUserContext ctx = SubjectUtil.getPubCred(subject, DefaultUserContext.class);
    if (ctx != null) {
      ctx.cleanUp();
      // The user context is removed from the shared subject so it is not reused after this session
      // ends.
      subject.getPublicCredentials().remove(ctx);
    }

    objConv.cleanUp();
    // After this, getRemoteObjects throws, so the session must not be queried once cleaned up.
    objConv = null;

    subject = null;

    try {
      // Forced unexport also rejects calls still in progress.
      UnicastRemoteObject.unexportObject(this, true);
    } catch (NoSuchObjectException e) {
      e.printStackTrace();
    }

    // Cleanup callback directory
    new Thread(new Runnable() {
      public void run() {
        try {
          // The callback directory is cleaned 10 seconds later on a separate thread so cleanup
          // itself does not block on it.
          Thread.sleep(10000);
        } catch (InterruptedException e1) {
          Thread.currentThread().interrupt();
        }
        CallbackSocketDirectory csd = (CallbackSocketDirectory) ServiceLocator.getInstance().lookup(
                "CallbackSocketDirectory", false);
        if (csd != null) {
          try {
            // The session id field survives cleanup, so it is still readable here.
            String sessId = getSessionId().getId();
            csd.cleanSession(sessId);
            csd.cleanDirectory();
          } catch (Exception e) {
            log.warn("Failed cleaning CallbackSocketDirectory", e);
          }
        }
      }
    }, "CleanCallbackSocketDirectory").start();
  }

  public SessionId getSessionId() {
    return getId();
  }

  public SessionId getId() {
    return sessionId;
  }

  public Subject getSubject() {
    return subject;
  }

  public int getNotifQueue() {
    int result = 0;
    Iterator<NotificationHandler> iter = notificationHandlers.values().iterator();
    while (iter.hasNext()) {
      NotificationHandlerImpl handler = (NotificationHandlerImpl) iter.next();
      result += handler.getSenderThread().size();
    }
    return result;
  }

  public int getNotifSubscriptions() {
    int result = 0;
    Iterator<NotificationHandler> iter = notificationHandlers.values().iterator();
    while (iter.hasNext()) {
      NotificationHandlerImpl handler = (NotificationHandlerImpl) iter.next();
      result += handler.getListenerCount();
    }
    return result;
  }

  public int getRemoteObjects() {
    return rmiServices.size() + objConv.getRemoteObjects().size();
  }

  public Date getLoginTime() {
    return loginDate;
  }

  public String getClientName() {
    try {
      if (clientName == null) {
        // Only resolvable inside an RMI call; the result is cached after the first success, and
        // outside a call the empty string is returned.
        clientName = getClientHost();
      }
      return clientName;
    } catch (ServerNotActiveException e) {
      // ignore this, return default
      return "";
    }
  }

  public boolean acquireLicense(String feature) throws RemoteException {
    final String f = feature;
    PrivilegedExceptionAction action = new PrivilegedExceptionAction() {
      public Object run() throws Exception {
        try {
          // Acquiring the same feature twice keeps the first handle and still reports success.
          if (licenses.get(f) == null) {
            LicenseHandle lh = LicenseUtil.aquireLicense(f);
            licenses.put(f, lh);
            // this one uses public credentials instead of rights for many sessions
            subject.getPublicCredentials().add(lh);
          }
          return Boolean.TRUE;
        } catch (LicensingException e) {
          log.warn("Unsuccessful license aquire attempt", e);
          // A refused licence is reported as an exception, never as a false result.
          throw new RemoteException("acquireLicense:" + f, e);
        }
      }
    };
    Boolean result = (Boolean) invoke(action);
    return result.booleanValue();
  }

  /**
   * Releases a license handle acquired by this session. The handle is released and discarded.
   * 
   * @param feature
   *          the name of the license to release.
   */
  public void releaseLicense(String feature) throws RemoteException {
    final String f = feature;
    PrivilegedExceptionAction action = new PrivilegedExceptionAction() {
      public Object run() throws Exception {
        // calling release without aquire...protect ourself
        LicenseHandle lh = licenses.get(f);
        if (lh != null) {
          // this one uses public credentials instead of rights for many sessions
          subject.getPublicCredentials().remove(lh);
          lh.release();
          licenses.remove(f);
        }
        return null;
      }
    };
    invoke(action);
  }

  public String getLicenses() {
    String retval = "";
    Iterator<String> iter = licenses.keySet().iterator();
    while (iter.hasNext()) {
      String element = iter.next();
      // Each name is preceded by a space, for example features a and b give " a b"; no licences
      // give the empty string.
      retval += " " + element;
    }
    return retval;
  }

  public void handleNotification(Notification notification, Object handback) {
    // loop through subscribing handlers and pass on notifications to whoever needs them
    Iterator<NotificationHandler> iter = notificationHandlers.values().iterator();
    while (iter.hasNext()) {
      NotificationHandler handler = iter.next();
      // Every session handler gets each notification, whichever service it came from.
      handler.handleNotification(notification, handback);
    }
  }

  public void handleNotifications(List<Notification> notifications, Object handback) {
    Iterator<Notification> iter = notifications.iterator();
    while (iter.hasNext()) {
      Notification notif = iter.next();
      this.handleNotification(notif, handback);
    }
  }

  public void addPinger(CallbackObject cb) {
    client = cb;
    if (client != null) {
      // A null callback starts no ping thread, so such a session ends only through explicit or
      // communication failure paths.
      Thread thread = new AxxThread(this, "RemoteSession:" + sessionId);
      thread.start();
    }
  }

  /**
   * Internal interface function
   */
  public PermissionCollection getSessionPermissions() {
    return extraPerms;
  }

  public void setSessionPermissions(PermissionCollection permissionCollection) {
    extraPerms = permissionCollection;
  }
}
