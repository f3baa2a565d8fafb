package no.dravivio.mgt.server.rmi;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import no.dravivio.common.Logger;
import no.dravivio.common.as.BaseService;
import no.dravivio.common.as.ConnectorFactory;
import no.dravivio.common.as.DefaultBaseService;
import no.dravivio.common.as.ServiceLocator;
import no.dravivio.common.as.SessionId;
import no.dravivio.common.msg.Msg;
import no.dravivio.common.thread.AxxThread;
import no.dravivio.common.user.CallbackObject;
import no.dravivio.mgt.MBeanNotificationInfo;
import no.dravivio.mgt.cb.CallbackNotification;
import no.dravivio.mgt.impl.NotificationHandlerImpl;
import no.dravivio.mgt.log.LoggingNotification;
import no.dravivio.mgt.notification.Notification;
import no.dravivio.mgt.notification.NotificationBroadcaster;
import no.dravivio.mgt.notification.NotificationFilter;
import no.dravivio.mgt.notification.NotificationHandler;
import no.dravivio.mgt.notification.NotificationListener;
import no.dravivio.mgt.notification.NotificationSenderThread;
import no.dravivio.mgt.notification.NotificationType;
import no.dravivio.mgt.notification.SysMgtNotification;
import no.dravivio.mgt.notification.filter.TypeFilter;
import no.dravivio.mgt.server.CommStatusListener;
import no.dravivio.mgt.server.NotificationDropEvent;

/**
 * <code>RMIConnectorFactory</code> implements <code>ConnectorFactory</code>,
 * providing Connector proxies to clients using RMI communication to fetch
 * connectors from the servers.
 *
 */
public class RMIConnectorFactory extends DefaultBaseService implements ConnectorFactory, NotificationListener,
        CommStatusListener, NotificationBroadcaster {


    /** Logging facility. */
    static Logger log = Logger.getLogger();

    /** 
     * Our base session. 
     */
    private RemoteSession session;

    /** 
    * Our client side callback implementation. 
     */
    private CallbackObject callback;

    /** 
    * Notification handler.
     */
    private NotificationHandler handler;
       /**
        * Captured once in the constructor so commFailed can still name the session after shutdown
        * has cleared the session field.
        */
       private String sessionToString;

    /** 
    * Handler delivering local notifications to our own listeners.
     */
    private NotificationHandler privateHandler;


    /**
     * The object converter of this session.
     */
    private ObjectConverter objCon;

    /**
     * Thread used to report connection loss to listeners.
     */
    private NotificationSenderThread conLostSenderThread = null;

    /**
     * The connector factory thread (which is alive until shutdown).
     */
    private AxxThread connectorFactoryThread = null;

    /**
     * Object to notify to wake connector factory thread.
     */
    private Object connectorFactoryNotifier = new Object();


    /**
     * Creates a RMI connector factory with the servers session and callback.
     * 
     * @param session
     *            session connected to the remote server
     * @param callback
     *            client implementation of the callback functionality
     */
    public RMIConnectorFactory(RemoteSession session, CallbackObject callback) {
        this.session = session;
        sessionToString = session.toString();
        objCon = new ObjectConverter(this);
        this.callback = callback;

        // The private handler gets its own sender thread, so connection-loss notifications reach
        // listeners without blocking the thread that detected the failure.
        conLostSenderThread = new NotificationSenderThread("ConLostSender");
        NotificationHandlerImpl handler = new NotificationHandlerImpl(conLostSenderThread);
        // The handler is started here rather than in startup, so listeners may register and
        // commFailed may be called before startup runs.
        handler.startup();
        privateHandler = handler;
    }


    public void startup() {
        //Start the connectorFactoryThread
        Runnable runnable = new Runnable() {
            public void run() {

                //Get the sessionId
                try {
                    // A failed lookup is only logged; the converter then keeps whatever session id
                    // it had, and startup goes on to register for notifications.
                    objCon.setSessionId(session.getSessionId().getId());
                } catch (RemoteException e) {
                    log.warn("Failed obtaining session id from server", e);
                }

                //look up the ClientNotificationHandler on the server
                ServiceLocator sl = ServiceLocator.getInstance();
                // Registering with the server-side handler happens on the factory thread, so
                // startup returns without waiting on the lookup.
                handler = (NotificationHandler) sl.lookup("ClientNotificationHandler", true);
                //register interest in message and callback notifications
                TypeFilter filter = new TypeFilter(NotificationType.NT_LOGGING);
                filter.addType(NotificationType.NT_CALLBACK);
                // Only types 23 and 26 are delivered; handleNotification ignores any other type.
                handler.addNotificationListener(RMIConnectorFactory.this, filter, null);

                //Wait for Communication with the RemoteSession to fail
                while (isReady()) {
                    try {
                        synchronized (connectorFactoryNotifier) {
                            // The ready state is checked again inside the lock, so a shutdown that
                            // arrives during the wait ends the thread at once instead of pinging a
                            // cleared session.
                            connectorFactoryNotifier.wait(30000);
                            if (!isReady()) {
                                System.out.println("connectorFactoryNotifier return");
                                return;
                            }
                        }
                    } catch (InterruptedException ie) {
                    }
                    //try to ping to the server
                    try {
                        // The call serves only as a ping; its result is discarded.
                        session.getSessionId();
                    } catch (IOException ioe) {
                        try {
                            synchronized (connectorFactoryNotifier) {
                                // One failed ping is not enough. After a 10 second grace period a
                                // second ping has to fail as well before listeners are told the
                                // connection is lost.
                                connectorFactoryNotifier.wait(10000);
                                if (!isReady()) {
                                    System.out.println("connectorFactoryNotifier return");
                                    return;
                                }
                            }
                        } catch (InterruptedException ie) {
                        }
                        //try to ping to the server 
                        try {
                            session.getSessionId();
                        } catch (IOException ioe2) {
                            // commFailed does not stop the loop, so a server that stays down is
                            // reported again about every 40 seconds.
                            commFailed(ioe2);
                        }
                    }

                }
            }
        };
        connectorFactoryThread = new AxxThread(runnable, "RMIConnectorFactory");
        // A daemon thread, so the monitor alone does not keep the JVM alive.
        connectorFactoryThread.setDaemon(true);
        connectorFactoryThread.start();

        // The base service becomes ready only after the thread is started. The thread may still
        // observe the not-ready state and exit at once, since its loop checks isReady first.
        super.startup();
    }


    public void shutdown() {
        // Shutdown does work only when the server handler was found. Otherwise nothing is released
        // and the base service is not shut down.
        if (handler != null) {
            try {
                handler.removeNotificationListener(this);
                conLostSenderThread.dispose();
                conLostSenderThread = null;
                if (objCon != null) {
                    objCon.cleanUp();
                }
                objCon = null;
                handler = null;
                callback = null;
                privateHandler = null;
                session = null;
                // The base service has to be shut down before the notifier is signalled, so the
                // woken thread sees isReady false and returns.
                super.shutdown();

                synchronized (connectorFactoryNotifier) {
                    connectorFactoryNotifier.notifyAll();
                }
                connectorFactoryThread = null;

            } catch (Exception ce) {
                // Any failure part-way leaves the fields that follow it uncleared. The exception
                // is only printed, never rethrown.
                ce.printStackTrace();
            }
        }
    }


    /**
     * Networked connectors, over RMI, must be wrapped as proxies on the client
     * side, rather than serialized.
     */
    public Object createConnector(String name, Class[] interfaces) throws IOException {
        Object proxy;
        try {
            // A RemoteException from the lookup is rethrown as IOException; only the message is
            // kept, not the cause.
            RemoteServer remoteService = (RemoteServer) session.lookup(name);

            // The set removes a duplicate BaseService, so every proxy has BaseService once and the
            // other interfaces in no fixed order.
            Set tmp = new HashSet(Arrays.asList(interfaces));
            tmp.add(BaseService.class);
            interfaces = (Class[]) tmp.toArray(new Class[tmp.size()]);

            RemoteObjectWrapper connector = new RemoteObjectWrapper(remoteService, interfaces, objCon);
            proxy = connector.createProxy();

        } catch (RemoteException e) {
            // Only the message survives; the original exception and its stack trace are dropped.
            throw new IOException(e.getMessage());
        }
        return proxy;
    }


    ///////////////////////////////////////////////////////////
    //        NotificationListener Implementation
    ///////////////////////////////////////////////////////////
    public void handleNotification(Notification notification, Object handback) {
        int type = notification.getTypeId();
        switch (type) {
        case NotificationType.NT_LOGGING:
            // logging notification carrying a message
            LoggingNotification logNotif = (LoggingNotification) notification;
            Msg msg = logNotif.getMsg();
            if (callback != null) {
                callback.msg(msg);
            } else {
                log.error("Callback object not set, discarding notification " + notification);
            }
            break;
        case NotificationType.NT_CALLBACK:
            // callback notification carrying a message or a callback object
            if (callback != null) {
                CallbackNotification cbNotif = (CallbackNotification) notification;
                Msg msg2 = cbNotif.getMsg();
                // The message takes precedence: the callback object is delivered only when the
                // notification carries no message.
                if (msg2 != null) {
                    callback.msg(msg2);
                } else {
                    Object callbackObject = cbNotif.getCallback();
                    callback.callback(callbackObject);
                }
            } else {
                log.error("Callback object not set, discarding notification " + notification);
            }
            break;
        default:
            // do nothing as default!
        }
    }


    /**
     * Handles each notification in the given list, using
     * <code>handleNotification(Notification, Object)</code>.
     *
     * @param notifications
     *            list of notifications to handle
     * @param handback
     *            object passed on with each notification
     */
    public void handleNotifications(List notifications, Object handback) {
        // Stops at the first notification that throws, so later ones in the list are not handled.
        Iterator iter = notifications.iterator();
        while (iter.hasNext()) {
            handleNotification((Notification) iter.next(), handback);
        }
    }


    /**
     * Logs that notifications were dropped.
     */
    public void notificationDropped(NotificationDropEvent event) {
        log.error("Client ObjectWrapper reports notifications dropped!");
    }

    /**
     * Reports the communication failure as a SysMgtNotification to the local listeners.
     */
    public void commFailed(Exception e) {
        // Type 4 is sent to local listeners through the private handler, never to the server.
        SysMgtNotification notif = new SysMgtNotification(SysMgtNotification.CONNECTION_LOST, sessionToString);
        privateHandler.handleNotification(notif, null);
    }

    public SessionId getId() {
        // A fixed id, the same for every instance.
        return new SessionId("[current session]");
    }


    ///////////////////////////////////////////////////////////
    //        NotificationBroadcaster Implementation
    ///////////////////////////////////////////////////////////
    public MBeanNotificationInfo[] getNotificationInfo() {
        return privateHandler.getNotificationInfo();
    }

    public void addNotificationListener(NotificationListener listener,
                                        NotificationFilter filter,
                                        Object handback) throws IllegalArgumentException {

        privateHandler.addNotificationListener(listener, filter, handback);
    }

    public void removeNotificationListener(NotificationListener listener) {
        privateHandler.removeNotificationListener(listener);
    }
}
