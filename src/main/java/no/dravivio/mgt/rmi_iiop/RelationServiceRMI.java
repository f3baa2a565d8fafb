/*
 * Declares the relation service's remote operations as an RMI interface. Every method throws
 * RemoteException, so the server wraps service failures in one, and a client recovers the specific
 * checked exception from its detail field.
 */
package no.dravivio.mgt.rmi_iiop;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Map;

import no.dravivio.mgt.MOID;
import no.dravivio.mgt.relation.RelationResult;
import no.dravivio.mgt.relation.RelationType;

/**
 * RMI definition of service functionality. 
 */
public interface RelationServiceRMI extends Remote {
	void addRelationType(RelationType type)
		throws RemoteException;

	String createRelation(String theRelId, String theRelName, String theRoleName1, MOID theRoleValue1, String theRoleName2, MOID theRoleValue2)
		throws RemoteException;

	Map findReferencingRelations(MOID theObject, String theRelName, String theRoleName)
		throws RemoteException;

	RelationResult[] getReferencedMBeans(String className, String role1, MOID id, String role2, String iface)
		throws RemoteException;
}
