package no.dravivio.mgt.rmi_iiop;

import java.rmi.RemoteException;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.naming.InitialContext;
import javax.rmi.PortableRemoteObject;

import no.dravivio.common.as.BaseService;
import no.dravivio.common.as.ServiceLocator;
import no.dravivio.mgt.MBeanNotificationInfo;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.notification.Notification;
import no.dravivio.mgt.notification.NotificationFilter;
import no.dravivio.mgt.notification.NotificationListener;
import no.dravivio.mgt.relation.InvalidRelationIdException;
import no.dravivio.mgt.relation.InvalidRelationTypeException;
import no.dravivio.mgt.relation.InvalidRoleValueException;
import no.dravivio.mgt.relation.RelationNotFoundException;
import no.dravivio.mgt.relation.RelationResult;
import no.dravivio.mgt.relation.RelationService;
import no.dravivio.mgt.relation.RelationType;
import no.dravivio.mgt.relation.RelationTypeNotFoundException;
import no.dravivio.mgt.relation.RoleNotFoundException;
import no.dravivio.mgt.relation.RoleTypeNotFoundException;

import org.apache.log4j.Category;

/**
 * Connector to the Relation Service in a remote AS. <p>
 *
 */
public abstract class RelationServiceConnector implements RelationService, BaseService {

	/**
	 * Shared log category for every connector instance; messages appear under
	 * "mgt.RelationServiceConnector".
	 */
	private static Category cat = Category.getInstance("mgt.RelationServiceConnector");

	private Properties properties = null;

	private InitialContext context;
	/**
	 * Remote stub set only by a successful startup(); until then every service call fails with a
	 * NullPointerException.
	 */
	private RelationServiceRMI server = null;

	/**
	 * True only after startup() has looked up and narrowed the remote stub; shutdown() clears it
	 * but keeps the stub.
	 */
	private boolean isReady = false;

	/**
	 * A new relation type is added in the Relation Service.
	 *
	 * @param  type A succesfully instantiated RelationType object.
	 *
	 * @exception IllegalArgumentException Object is a null reference
	 * @exception InvalidRelationTypeException There is a problem with
	 * this declaration.
	 */
	public void addRelationType(RelationType type)
		throws IllegalArgumentException, InvalidRelationTypeException {
		// The server wraps every failure in a RemoteException whose detail is the original
		// exception, so the declared checked exceptions are unwrapped here.
		try {
			server.addRelationType(type);
		} catch (RemoteException ex) {
			// With no cause there is nothing to rethrow, so the transport failure is reported as
			// an unchecked exception carrying only its message.
			if (ex.detail == null) throw new RuntimeException(ex.getMessage());
			if (ex.detail instanceof IllegalArgumentException) throw (IllegalArgumentException) ex.detail;
			if (ex.detail instanceof InvalidRelationTypeException) throw (InvalidRelationTypeException) ex.detail;
			// Any other cause, including other unchecked exceptions, is reduced to a
			// RuntimeException with the RemoteException message; the cause itself is dropped.
			throw new RuntimeException(ex.getMessage());
		}
	}

	/**
	 * Creates a relation instances of a type.
	 *
	 * @param  theRelId The relation id for the new relation.
	 * @param  theRelTypeName The name of the new relation type.
	 * @param  roleName1 The name of the first role in the relation
	 * @param  roleValue1 The MOID of first MBean inserted in this role.
	 * @param  roleName2 The name of the second role in the relation
	 * @param  roleValue2 The MOID of the second MBean inserted in this role.
	 *
	 * @return The created relation id, if the relation id is
	 * generated.
	 *
	 * @exception RoleTypeNotFoundException One of the inserted roles
	 * has no corresponding role in the relation type.
	 * @exception RoleNotFoundException One of the MOIDs are not
	 * registered in the MBeanServer.
	 * @exception RelationTypeNotFoundException The relation type is
	 * not declared in the Relation Service @exception
	 * InvalidRoleValueException One of the roles have multiplicity
	 * problems.
	 * @exception InvalidRelationIdException The new relation id is
	 * already used.
	 */
	public String createRelation(String theRelId, String theRelTypeName, String roleName1, MOID roleValue1, String roleName2, MOID roleValue2)
		throws RoleTypeNotFoundException, RoleNotFoundException, RelationTypeNotFoundException, InvalidRoleValueException, InvalidRelationIdException {
		// Each declared exception type is rethrown as the caller's checked exception; a type not
		// listed here arrives as a RuntimeException.
		try {
			return server.createRelation(theRelId, theRelTypeName, roleName1, roleValue1, roleName2, roleValue2);
		} catch (RemoteException ex) {
			if (ex.detail == null) throw new RuntimeException(ex.getMessage());
			if (ex.detail instanceof RoleTypeNotFoundException) throw (RoleTypeNotFoundException) ex.detail;
			if (ex.detail instanceof RoleNotFoundException) throw (RoleNotFoundException) ex.detail;
			if (ex.detail instanceof RelationTypeNotFoundException) throw (RelationTypeNotFoundException) ex.detail;
			if (ex.detail instanceof InvalidRoleValueException) throw (InvalidRoleValueException) ex.detail;
			if (ex.detail instanceof InvalidRelationIdException) throw (InvalidRelationIdException) ex.detail;
			throw new RuntimeException(ex.getMessage());
		}
	}

	/**
	 * Find the relations referencing an MBeans with a type of
	 * relation and a role.
	 *
	 * @param  instance MOID of the MBean for which referencing
	 * relations are required.
	 * @param  theRelTypeName The name of the relation type.
	 * @param  theRoleName The role value in question.
	 *
	 * @return Maps of all the relation names relation names that
	 * matches the supplied type and roleName.
	 *
	 * @exception IllegalArgumentException any of the parameters are
	 * null.
	 */
	public Map findReferencingRelations(MOID instance, String theRelTypeName, String theRoleName)
		throws IllegalArgumentException {
		// Only IllegalArgumentException survives the remote hop; everything else becomes a
		// RuntimeException.
		try {
			return server.findReferencingRelations(instance, theRelTypeName, theRoleName);
		} catch (RemoteException ex) {
			if (ex.detail == null) throw new RuntimeException(ex.getMessage());
			if (ex.detail instanceof IllegalArgumentException) throw (IllegalArgumentException) ex.detail;
			throw new RuntimeException(ex.getMessage());
		}
	}

	/**
	 * Retrieves MBeans referenced in various roles in a relation
	 * relation names.
	 *
	 * @param  relTypeName Name of a relation type.
	 * @param  fromRole Name of the role.
	 * @param  fromInstance Reference to an MBean with a role in this
	 * relation type.
	 * @param  toRole Role name of reference MBeans.
	 * @param  toClass Classname to include in search.
	 *
	 * @return A RelationResult object representing the matches found.
	 *
	 * @exception RelationNotFoundException The requested relation
	 * type is not registered.
	 */
	public RelationResult[] getReferencedMBeans(String relTypeName, String fromRole, MOID fromInstance, String toRole, String toClass)
		throws RelationNotFoundException {
		// Only RelationNotFoundException is passed through to the caller unchanged.
		try {
			return server.getReferencedMBeans(relTypeName, fromRole, fromInstance, toRole, toClass);
		} catch (RemoteException ex) {
			if (ex.detail == null) throw new RuntimeException(ex.getMessage());
			if (ex.detail instanceof RelationNotFoundException) throw (RelationNotFoundException) ex.detail;
			throw new RuntimeException(ex.getMessage());
		}
	}

	/* NOTIFICATION LISTENER */

	public void handleNotification(Notification notification, Object handback) {
		// Notification support is not offered over this connector; every notification method
		// throws.
		throw new UnsupportedOperationException("Method handleNotification() not yet implemented.");
	}

	public void handleNotifications(List notifs, Object handback) {
		throw new UnsupportedOperationException("Method handleNotification() not yet implemented.");
	}

	public MBeanNotificationInfo[] getNotificationInfo() {
		throw new UnsupportedOperationException("Method getNotificationInfo() not yet implemented.");
	}

	public void addNotificationListener(NotificationListener listener, NotificationFilter filter, Object handback) 
	throws IllegalArgumentException {
		throw new UnsupportedOperationException("Method addNotificationListener() not yet implemented.");
	}

	public void removeNotificationListener(NotificationListener listener) {
		throw new UnsupportedOperationException("Method removeNotificationListener() not yet implemented.");
	}

	/* INITIALIZE / SHUTDOWN */

	public void init(Properties properties) {
		// A null argument is replaced by empty properties so startup() can read the server name
		// default without a null check.
		if (properties == null) {
			this.properties=new Properties();
		} else {
			this.properties=properties;
		}
		// Create Initial Context:
		try {
			ServiceLocator locator = ServiceLocator.getInstance();
			// A failure is only logged, leaving context null; startup() then does nothing and
			// isReady() stays false.
			context = locator.getInitialContext(this.properties);
		} catch (Exception ex) {
			cat.fatal("Could not create InitialContext",ex);
		}
	}

	/**
	 * Must follow init(); it needs the InitialContext built there.
	 */
	public void startup() {
		Object ref;
		String serverName = null;

		if (context != null) {
			// Location distributed server:
			try {
				// The JNDI name defaults to "RelationServiceRMI"; it must match the name
				// RelationServiceRMISrv binds under.
				serverName = properties.getProperty("RelationServiceRMI.name","RelationServiceRMI");
				ref = context.lookup(serverName);
				// RMI-IIOP stubs must be narrowed with PortableRemoteObject rather than cast
				// directly.
				server = (RelationServiceRMI) (PortableRemoteObject.narrow(ref,RelationServiceRMI.class));
				cat.info("Connected to:"+serverName);
				// Set last so a failed lookup or narrow leaves the connector not ready.
				isReady = true;
			} catch (Exception ex) {
				cat.error("Could not connect to RelationService:"+serverName,ex);
			}
		}

	}

	public void shutdown() {
		isReady = false;
	}

	public boolean isReady() {
		return isReady;
	}
}
