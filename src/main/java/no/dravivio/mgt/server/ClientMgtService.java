/*
 * Creates an RMI registry, publishes a session factory in it, and keeps an in-memory map of live
 * sessions keyed by SessionId. Each session is mirrored as a Session MBean linked to a Sessions
 * parent MBean through a relation. init reads the registry port. startup creates the registry,
 * looks up ManagementServer, RelationService and NotificationHandler (which add and remove then
 * use), and deletes Session MBeans and parent relations left from an earlier run. add and remove
 * post a session notification and create or delete the MBean while holding the map lock, and
 * shutdown unbinds the factory and ends the remaining sessions.
 */
package no.dravivio.mgt.server;

import java.rmi.AlreadyBoundException;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import no.dravivio.common.Logger;
import no.dravivio.common.as.DefaultBaseService;
import no.dravivio.common.as.ServiceLocator;
import no.dravivio.common.as.Session;
import no.dravivio.common.as.SessionId;
import no.dravivio.common.user.CallbackObject;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDList;
import no.dravivio.mgt.ManagementServer;
import no.dravivio.mgt.RID;
import no.dravivio.mgt.notification.NotificationHandler;
import no.dravivio.mgt.notification.SequenceNumberGenerator;
import no.dravivio.mgt.notification.SessionNotification;
import no.dravivio.mgt.relation.RelationNotFoundException;
import no.dravivio.mgt.relation.RelationService;
import no.dravivio.mgt.server.rmi.RemoteSessionFactoryImpl;
import no.dravivio.mgt.server.rmi.RemoteSessionImpl;

/**
 * Handles client connections.
 */
public class ClientMgtService extends DefaultBaseService implements IClientMgtService {

	/**
	 * Name the factory is bound under in the registry; shutdown unbinds the same name.
	 */
	public static String sessionFactoryName = "SessionFactory";
	private static final Logger log = Logger.getLogger();
	private ServiceLocator slocator;
	/**
	 * Starts at the standard RMI registry port, 1099; init may replace it.
	 */
	private int port = Registry.REGISTRY_PORT;
	private Registry registry;
	private RemoteSessionFactoryImpl impl;
	private ManagementServer mgt;
	private RelationService rel;
	private NotificationHandler notHandler;
	
	/**
	 * Maps SessionId to Session; getSession, add and remove synchronize on this map.
	 */
	private Map sessions = new HashMap();


	public void init(Properties properties) {
		super.init(properties);
		slocator = ServiceLocator.getInstance();
        try {
            // A missing property yields "1099"; a non-numeric value such as "abc" throws, the
            // exception is ignored, and port keeps its default of 1099.
            port = Integer.parseInt(properties.getProperty("RMIRegistry.port", "1099"));
        } catch (NumberFormatException nfe) {
            // Purposely ignored...
        }
	}

	public void startup() {
		super.startup();
		
		String name = sessionFactoryName;
		
        try {
            // Creates a new registry inside this JVM rather than locating one; if that fails, for
            // example because the port is taken, a banner goes to standard error and the process
            // exits with code 1.
            registry = LocateRegistry.createRegistry(port);
        } catch (RemoteException e) {
        	String msg = "Failed creating RMI registry on port " + port;
        	log.error(msg, e);
        	String line = "------------------------------------------";
        	System.err.println(line); 
        	System.err.println(msg);
        	System.err.println("Terminating server");
        	System.err.println(line);
            System.exit(1);
        }
        log.info("Created RMI registry on port " + port);

        try {
            // impl is assigned before bind so the rebind fallback below has the object to bind.
            impl = new RemoteSessionFactoryImpl(this);
            registry.bind(name, impl);
        } catch (AlreadyBoundException e) {
        	log.warn("Already bound SessionFactory - Rebinding", e);
            try {
                // rebind replaces whatever object already holds the name; a failure here is only
                // logged, leaving the factory unbound.
                registry.rebind(name, impl);
            } catch (Exception e2) {
            	log.warn("Failed rebinding SessionFactory", e2);
            }
        } catch (RemoteException e) {
        	log.warn("Failed creating SessionFactory", e);
        }
		
        mgt = (ManagementServer) ServiceLocator.getInstance().lookup("ManagementServer", true);
        rel = (RelationService) ServiceLocator.getInstance().lookup("RelationService", true);
        notHandler = (NotificationHandler) ServiceLocator.getInstance().lookup("NotificationHandler", true);
        
        // cleanup any sessions
        
        // get sessions
		MOID sessionQ = new MOID("no.dravivio.coreim.usermgt.Session", null, new RID("DBResource"));
        // The session map starts empty, so any Session MBean found in DBResource belongs to no
        // live session and is deleted.
        MOIDList query = mgt.queryMBeans(sessionQ);
        
        // delete sessions
        Iterator iter = query.iterator();
        while (iter.hasNext()) {
			MOID moid = (MOID) iter.next();
			mgt.delete(moid);
		}
        
        //delete sessions MBean relation
        try {
			// find returns null when no Sessions MBean exists, and relation cleanup is then
			// skipped.
			MOID sessions = find(new MOID("no.dravivio.coreim.usermgt.Sessions", null, new RID("DBResource")));
			if (sessions != null) {
				// Collects the relations in which the Sessions MBean plays the "parent" role, the
				// kind add creates, and removes them in one call.
				Map rels = rel.findReferencingRelations(sessions, null, "parent");
				rel.removeRelation(rels);
			}
		} catch (RelationNotFoundException e1) {
        	log.warn("Failed cleaning relations ", e1);
		}

	}

	/**
	 * @see no.dravivio.mgt.server.IClientMgtService#setPinger(no.dravivio.common.user.CallbackObject, no.dravivio.common.as.SessionId)
	 */
	public void setPinger(CallbackObject cb, SessionId sessionId) {
		log.info("setPinger:" + sessionId);

		// Assumes every registered session is a RemoteSessionImpl; an unknown id gives null and
		// the pinger is silently dropped.
		RemoteSessionImpl session = (RemoteSessionImpl) getSession(sessionId);
		if (session != null) {
			session.addPinger(cb);
		}
	}

	public ServiceLocator getServiceLocator() {
		return slocator;
	}

	/**
	 * Looks up a Session by its id.
	 * 
	 * @param id SessionID to search for
	 * @return Returns the Session object or <code>null</code> if not found.
	 */
	public Session getSession(SessionId id) {
		synchronized (sessions) {
			return (Session) sessions.get(id);
		}
	}

	/**
	 * Registers a Session, posts a creation notification and creates its Session MBean.
	 * 
	 * @param session the Session to add
	 */
	public void add(Session session) {
		// Rejects sessions until the base service reports ready, before any state changes.
		if (!isReady()) {
			throw new IllegalStateException("Adding session when not ready");
		}
		synchronized (sessions) {
			SessionId sessionId = session.getId();
			// A session whose id is already present replaces the earlier entry without cleanup.
			sessions.put(sessionId, session);
			
			String sid = sessionId.getId();
 
//			Create Session notification
            long seq = SequenceNumberGenerator.getInstance().getSequnceNumber();
            SessionNotification notif = new SessionNotification(
            			1, 
                        sessionId,
                        session.getClientName(),
                        seq);
            // Type 1 is posted here on creation; remove posts type 0.
            notHandler.handleNotification(notif, null);
			
			// If no Sessions MBean is found, the session MBean is still created but without a
			// parent relation.
			MOID parentMoid = find(new MOID("no.dravivio.coreim.usermgt.Sessions", "Sessions", new RID("DBResource")));
			
			//	add sessions as resource and relation to group
			MOID sessionMoid = new MOID("no.dravivio.coreim.usermgt.Session", sid, new RID("DBResource"));
			try {
				// The MOID returned by create replaces the local one, so the relation uses the
				// server's MOID; failures in create or createRelation are logged, not thrown, and
				// the session stays in the map.
				sessionMoid = mgt.create(sessionMoid, null, null);
				if (parentMoid != null) {
					// The session id doubles as the relation name.
					rel.createRelation(sid, "AXXRelation", "parent", parentMoid, "child", sessionMoid);
				}
				log.info("Added session " + sessionId);
			} catch (Exception e) {
				log.warn("Failed creating Session MBean " + sessionMoid, e);
			}			
		}
	}

	/**
	 * Removes a Session, posts a deletion notification, cleans it up and deletes its Session MBean.
	 * 
	 * @param sessionId the id of the Session to remove
	 */
	public void remove(SessionId sessionId) {
		synchronized (sessions) {
			// Removing first means a second remove for the same id finds null and only logs a
			// warning.
			Session session = (Session) sessions.remove(sessionId);
			if (session != null) {
				log.info("Removing session " + sessionId);
	
	            // Create Session notification
	            long seq = SequenceNumberGenerator.getInstance().getSequnceNumber();
	            SessionNotification notif = new SessionNotification(
	            			0, 
	                        sessionId,
	                        session.getClientName(),
	                        seq);
	            notHandler.handleNotification(notif, null);
				
				// Perform session cleanup
				session.cleanup();
				
				// remove mbean 
				String sid = sessionId.getId();
				MOID query = new MOID("no.dravivio.coreim.usermgt.Session", sid, new RID("DBResource"));
				// Looks the MBean up by session id; a missing one is only warned about, as it may
				// have been deleted elsewhere.
				MOID sessionMoid = find(query);
				if (sessionMoid != null) {
					mgt.delete(sessionMoid);
				} else {
					log.warn("Unable to find session MBean " + query + "; already deleted?");
				}
				
	
			} else {
				log.warn("Remove: No such session exists - " + sessionId);
			}
		}
	}


	public synchronized void shutdown() {
		super.shutdown();
		// A failure to unbind or unexport is logged and does not stop the sessions below being
		// ended.
		try {
			registry.unbind(sessionFactoryName);
			UnicastRemoteObject.unexportObject(impl, true);
		} catch (Exception e) {
			log.warn("Failed unbinding session factory");			
		}
		
		// Iterates over a copy so the map may change while sessions are ended; each value is cast
		// to RemoteSessionImpl.
		Collection sess = new ArrayList(sessions.values());
		Iterator iter = sess.iterator();
		while (iter.hasNext()) {
			RemoteSessionImpl impl = (RemoteSessionImpl) iter.next();
			impl.endSession(true, "Server Shutdown");
		}
	}
	
	
	// ------------------------------------------------------------------------
	// Private Methods
	// ------------------------------------------------------------------------

	/**
	 * @param moid moid to query on
	 * @return the first matching MOID, or <code>null</code> if none matches
	 */
    private MOID find(MOID moid) {
    	
    	// Only the first match is returned; with no match the result is null.
    	MOIDList query = mgt.queryMBeans(moid);
    	
    	if (!query.isEmpty()) {
    		moid = query.getMOID(0);
    	} else {
    		moid = null;
    	}
    	
        return moid;
    }

	
}
