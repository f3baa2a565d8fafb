/*
 * Publishes a local relation service over RMI-IIOP. init stores the properties, builds a JNDI
 * initial context and looks up the local service by name. startup binds this object into that
 * context, and shutdown unexports it. Each remote method forwards to the looked-up service and
 * rethrows any exception as a RemoteException with the original as its cause. init must run before
 * startup, because startup needs the context and properties, and before any remote call, because
 * every call goes through the service field.
 */
package no.dravivio.mgt.rmi_iiop;

import java.rmi.RemoteException;
import java.util.Map;
import java.util.Properties;

import javax.naming.InitialContext;
import javax.rmi.PortableRemoteObject;

import no.dravivio.common.as.BaseService;
import no.dravivio.common.as.ServiceLocator;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.relation.RelationResult;
import no.dravivio.mgt.relation.RelationService;
import no.dravivio.mgt.relation.RelationType;

import org.apache.log4j.Category;

/**
 * Relation Service facade. Responsible for startup, shutdown.
 *
 */
public class RelationServiceRMISrv extends PortableRemoteObject implements RelationServiceRMI, BaseService {
	private static Category cat = Category.getInstance("mgt.RelationServiceRMI");
	private Properties properties = null;
	private boolean isReady = false;
	private InitialContext context;
	private RelationService service;

	/**
	 * The PortableRemoteObject superclass constructor exports this object, which is why
	 * construction can throw RemoteException.
	 */
	public RelationServiceRMISrv() throws RemoteException {}

	public void addRelationType(RelationType type)
		throws RemoteException {
		try {
			service.addRelationType( type );
		} catch (Exception ex) {
			cat.error("addRelationType",ex);
			// Passing the original exception as the cause puts it in the RemoteException detail
			// field, where a client can unwrap the specific checked exception. All four forwarding
			// methods follow this pattern.
			throw new RemoteException("addRelationType", ex);
		}
	}

	public String createRelation(String theRelId, String theRelName, String theRoleName1, MOID theRoleValue1, String theRoleName2, MOID theRoleValue2)
		throws RemoteException {
		try {
			return service.createRelation( theRelId, theRelName, theRoleName1, theRoleValue1, theRoleName2, theRoleValue2 );
		} catch (Exception ex) {
			cat.error("createRelation",ex);
			throw new RemoteException("createRelation", ex);
		}
	}

	public Map findReferencingRelations(MOID theObject, String theRelName, String theRoleName)
		throws RemoteException {
		try {
			return service.findReferencingRelations( theObject, theRelName, theRoleName );
		} catch (Exception ex) {
			cat.error("findReferencingRelations",ex);
			throw new RemoteException("findReferencingRelations", ex);
		}
	}

	public RelationResult[] getReferencedMBeans(String className, String role1, MOID id, String role2, String iface)
		throws RemoteException {
		try {
			return service.getReferencedMBeans( className, role1, id, role2, iface );
		} catch (Exception ex) {
			cat.error("getReferencedMBeans",ex);
			throw new RemoteException("getReferencedMBeans", ex);
		}
	}

	/**
	 * init, startup and shutdown synchronize on this instance, so these lifecycle steps run one at
	 * a time. A null argument becomes an empty Properties, so later getProperty calls fall back to
	 * their defaults.
	 */
	public synchronized void init(Properties properties) {
		cat.debug("init");
		if (properties == null)
			this.properties=new Properties();
		else
			this.properties=properties;
		// Create Initial Context:
		ServiceLocator locator = ServiceLocator.getInstance();
		try {
			context = locator.getInitialContext(this.properties);
		} catch (Exception ex) {
			cat.fatal("Could not create InitialContext",ex);
		}
		// The local service is fetched by the fixed name "RelationService", separate from the
		// configurable name this servant is bound under in startup.
		service = (RelationService) locator.lookup("RelationService",true);
	}

	public synchronized void startup() {
		cat.debug("startup");
		// If init could not create the context, startup only logs and isReady stays false.
		if (context != null) {
			try {
				// The binding name defaults to "RelationServiceRMI" when the property is absent.
				// rebind replaces any existing binding under that name rather than failing on it.
				context.rebind(properties.getProperty("RelationServiceRMI.name","RelationServiceRMI"),this);
				isReady = true;
			} catch (Exception ex) {
				cat.fatal("Could not bind servant",ex);
			}
		}else {
			cat.fatal("startup:InitialContext is null");
		}
	}

	public synchronized void shutdown() {
		// isReady is cleared first and stays false even when unexporting throws.
		isReady = false;
		cat.info("shut down");
		try { 
			PortableRemoteObject.unexportObject(this); 
		} catch (Exception ex) {
			cat.error("shutdown:got exception", ex);
		}
	}

	public boolean isReady() {
		return isReady;
	}
}
