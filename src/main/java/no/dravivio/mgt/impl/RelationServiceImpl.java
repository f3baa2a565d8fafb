package no.dravivio.mgt.impl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import no.dravivio.common.Logger;
import no.dravivio.common.as.DefaultBaseService;
import no.dravivio.common.as.ServiceLocator;
import no.dravivio.common.as.SubjectUtil;
import no.dravivio.common.msg.AxxRuntimeException;
import no.dravivio.mgt.MBeanContainer;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDList;
import no.dravivio.mgt.ManagedResource;
import no.dravivio.mgt.ManagementServer;
import no.dravivio.mgt.RID;
import no.dravivio.mgt.db.DBErrorException;
import no.dravivio.mgt.query.QueryPath;
import no.dravivio.mgt.query.QueryPathElement;
import no.dravivio.mgt.relation.InvalidRelationIdException;
import no.dravivio.mgt.relation.InvalidRelationTypeException;
import no.dravivio.mgt.relation.InvalidRoleValueException;
import no.dravivio.mgt.relation.Relation;
import no.dravivio.mgt.relation.RelationNotFoundException;
import no.dravivio.mgt.relation.RelationResult;
import no.dravivio.mgt.relation.RelationService;
import no.dravivio.mgt.relation.RelationServiceDB;
import no.dravivio.mgt.relation.RelationType;
import no.dravivio.mgt.relation.RelationTypeNotFoundException;
import no.dravivio.mgt.relation.Role;
import no.dravivio.mgt.relation.RoleNotFoundException;
import no.dravivio.mgt.relation.RoleTypeNotFoundException;
import no.dravivio.mgt.security.AxxAccessController;
import no.dravivio.mgt.security.MBeanPermission;

/**
 * Serves as the entry point for relations between MBeans and any other entities.
 * Each instance of a resource (a server) has a RelationServiceDB which is
 * a MBeanServer specific database with roles and relations between the MBeans
 * on the given MBeanServer. The RelationServiceImpl accesses the MBeanContainer to
 * get the correct RelationServiceDB for the given MBean.
 */
public class RelationServiceImpl extends DefaultBaseService
        implements RelationService {

    /**
     * Standard debug facility.
     */
    private static Logger cat = Logger.getLogger();

    /**
     * The MBeanContainer used by this service.
     */
    private MBeanContainer mbeanCont;


    /**
     * Create a RelationServiceImpl.
     */
    public RelationServiceImpl() {
        this("RelationService");
    }

    /**
     * @param name The name of this service
     */
    public RelationServiceImpl(String name) {
    }

    /**
     * Add a new relation type with the given roles.
     *
     * @param type A valid RelationType object.
     * @throws InvalidRelationTypeException If type is invalid, for instance the roles.
     */
    public void addRelationType(RelationType type)
            throws InvalidRelationTypeException {
        try {
            // Relation types are kept only in the common database, reached through a null resource
            // id.
            RelationServiceDB relDB = getRelationDB(null);
            relDB.addRelationType(type);
        }
        catch (DBErrorException ex) {
            // A database error is logged and passed on to the caller as an unchecked exception.
            cat.error("addRelationType caught DBErrorException", ex);
            throw new AxxRuntimeException("addRelationType caught DBErrorException: " + ex.getMessage());
        }
    }

    /**
     * Given a valid relation-ID, relation type name, roles, create an instance of a
     * relation between two MBeans.
     *
     * @param relId        The unique id of the relation.
     * @param relTypeName  Valid relation type name.
     * @param roleName1    Valid role name 1
     * @param roleValue1   MBean-name for role 1
     * @param roleName2    Valid role name 2
     * @param roleValue2   MBean-name for role 2
     *
     */
    public String createRelation(String relId,
                               String relTypeName,
                               String roleName1,
                               MOID roleValue1,
                               String roleName2,
                               MOID roleValue2)
            throws RoleTypeNotFoundException, RoleNotFoundException,
            RelationTypeNotFoundException, InvalidRoleValueException,
            InvalidRelationIdException {
        try {
            if (relId == null || relTypeName == null ||
                    roleName1 == null || roleValue1 == null ||
                    roleName2 == null || roleValue2 == null) {
                throw new IllegalArgumentException("Wrong args");
            }

            Role roleA = new Role(roleName1, roleValue1);
            Role roleB = new Role(roleName2, roleValue2);
            Relation relation = new Relation(relId, relTypeName, roleA, roleB);

            // The relation is transient if either of the MBeans is transient
            MBeanContainer mbeanContainer = getMBeanContainer();
            // Transience is set before the relation is stored, so the stored relation already
            // carries the flag.
            if(mbeanContainer.isTransientMBean(roleValue1) || mbeanContainer.isTransientMBean(roleValue2)){
                relation.setTransient(true);
            }

            // Both MBeans are needed to choose the database: the same resource id selects that
            // resource's database, and any other pair selects the common one.
            RelationServiceDB relDB = getRelationDB(roleValue1, roleValue2);
            relDB.addRelation(relation);
        }
        catch (DBErrorException ex) {

            String msg = "createRelation caught DBErrorException: " + ex.getMessage();
            cat.error(msg, ex);
            throw new AxxRuntimeException(msg);
        }
        // The id is returned only when the database call succeeded.
        return relId;
    }

    /**
     * Holds the MOID of the role and the relation - and finds all relations of the given
     * referencing type that is somehow related to the role from any direction.<p>
     *
     * For instance, given an MBeanServer that contains {<br>
     * "Customer:name=A" (A), <br>
     * "Customer:name=B" (B)} and a second server that contains:<br>
     * "Customer:name=C" (C). <br>
     * If a relation type "CustomerVehicleRelation" and a relation instance
     * (relation id) "P:CVR" with the roles "Owner" and "Possession" and
     * {("Owner", A), ("Possession", "V1")} is created in the first MBeanServer
     * while "Q:CVR" of the same type and with the same roles and the same
     * customer in the role "Owner" is created in the second MBeanServer
     * while a third MBeanServer contains "R:CVR" with roles "Owner" and
     * "Possession" and {("Owner", B), ("Possession", "V1")}. Please note that
     * the third MBeanServer in this example is not direcly connected to
     * the first MBeanServer via AXM. The third MBeanServer can only see its own
     * MBeans.<p>
     *
     * These three relations all indicate that Customer:name=A has a
     * relation of the type CVR with the role "Owner". Any of the three registered
     * MBean servers can find the three relations by calling this method with
     * the values instance = A, relTypeName CustomerVehicleRelation and
     * roleName="Owner" given the classname of A is "Customer".<p>
     * If MBeanServer 2 and 3 are unable to communicate, this method called
     * on MBeanServer 2 will return only the entries "P:CVR" and "Q:CVR".
     *
     * @param instance The MBean from which the relation should be checked. Cannot be null.
     * @param relTypeName The relation to check for. If null, any relation type is valid.
     * @param roleName The role in the relation. If null, any role type is valid.
     * @return A Map containing all found relations of the given type if any are found, an empty Map otherwise.
     */
    public Map<String, Relation> findReferencingRelations(MOID instance, String relTypeName,
                                                          String roleName) {
        if(instance == null || instance.getClassname() == null){
            throw new IllegalArgumentException("instance.classname cannot be null");
        }
        Map<String, Relation> result = null;
        try {
            QueryPathElement[] elts = new QueryPathElement[2];
            elts[0] = new QueryPathElement(relTypeName, roleName, null, instance, null);
            elts[1] = new QueryPathElement(relTypeName, null, null, null, null);
            QueryPath qp = new QueryPath(elts);
            MBeanContainer mbeanContainer = getMBeanContainer();
            MOIDList list = mbeanContainer.queryMBeans(qp);
            if (list != null) {
                Iterator<MOID> moids = list.iterator();

                while (moids.hasNext()) {
                    MOID moid = moids.next();
                    // Each related MBean can live in a different database, so the lookup is
                    // repeated per MBean and the maps are merged; a relation id found in more than
                    // one database keeps the last value.
                    RelationServiceDB db = getRelationDB(instance, moid);
                    Map<String, Relation> dbResult = db.findReferencingRelations(instance, relTypeName, roleName);
                    if (result == null) {
                        // The first database map is used directly as the result, so later putAll
                        // calls and the permission filter below change that returned map in place.
                        result = dbResult;
                    } else {
                        result.putAll(dbResult);
                    }
                }
            }

            // An empty query result gives an immutable empty map; the permission filter only runs
            // on a non-empty result, so it never has to remove from the immutable map.
            if (result == null) {
                result = Collections.emptyMap();
            } else if (SubjectUtil.hasSubject()) {
                // Filter relations based on "read" permissions to all involved MBeans.
                // The whole relation is removed if read permission to any of its MBeans is missing.
                Iterator<Relation> iter = result.values().iterator();
                while (iter.hasNext()) {
                    Relation relation = iter.next();
                    Map<MOID, String> relations = relation.getReferencedMBeans();
                    Iterator<MOID> iter2 = relations.keySet().iterator();
                    while (iter2.hasNext()) {
                        MOID moid = iter2.next();
                        MBeanPermission perm = new MBeanPermission(moid, "read");
                        if (!AxxAccessController.getAccessController().isAllowed(perm)) {
                            // One unreadable MBean is enough to remove the relation; break stops
                            // the check of its other MBeans once it is gone.
                            iter.remove();
                            break;
                        }
                    }
                }
            }
        } catch (DBErrorException ex) {
            // On a database error an empty map is returned.
            cat.error("findReferencingRelations got DBErrorException." + ex.getMessage());
            result = Collections.emptyMap();
        }

        return result;
    }

    /**
     * Removes all relations in the given map from the service.
     *
     * @param relationMap The relations to remove.
     * @throws RelationNotFoundException When there are no relations for the given relation id.
     */
    public void removeRelation(Map<String, Relation> relationMap) throws RelationNotFoundException {
        Iterator<Relation> iter = relationMap.values().iterator();
        while (iter.hasNext()) {
            Relation relation = iter.next();
            String relationId = relation.getId();
            Role[] roles = relation.getRole();
            // The database is chosen from the first two roles in the same way as in
            // createRelation, so the removal goes to the database the relation was stored in.
            RelationServiceDB db = getRelationDB(roles[0].getRoleValue(), roles[1].getRoleValue());
            db.removeRelation(relationId);
        }
    }

    /**
     * Check to see if the given name is instance of any of the given classes
     */
    private boolean isInstanceOf(MOID name, String[] className){
        // The ManagementServer is looked up on each call; the loop returns at the first class that
        // matches.
        ManagementServer ms = (ManagementServer) ServiceLocator.getInstance().lookup(
                "ManagementServer", true);
        for(int i = 0; i < className.length; i++){
            if(ms.isInstanceOf(name, className[i])){
                return true;
            }
        }
        return false;
    }

    /**
     * Find the MBeans that is held in roleTarget and originates from the MBean fromInstance in
     * a RelationResult for all relations of given relTypeName and roleSource.<p>
     *
     * For instance, given an MBeanServer that contains { <br>
     * "Customer:name=A" (A), <br>
     * "Customer:name=B" (B) } and a second server that contains: <br>
     * "Customer:name=C" (C). <br>
     * If a relation type "CustomerVehicleRelation" and a relation instance
     * (relation id) "P:CVR" with the roles "Owner" and "Possession" and
     * {("Owner", A), ("Possession", V1)} is created in the first MBeanServer
     * while "Q:CVR" of the same type and with the same roles and the same
     * customer in the role "Owner" is created in the second MBeanServer
     * while a third MBeanServer contains "R:CVR" with roles "Owner" and
     * "Possession" and {("Owner", C), ("Possession", V1)}. Please note that
     * the third MBeanServer in this example is not direcly connected to
     * the first MBeanServer via AXM. The third MBeanServer can only see its own
     * MBeans.<p>
     *
     * These three relations all indicate that Customer:name=A has a
     * relation of the type CVR with the role "Owner". Any of the three registered
     * MBean servers can find the three relations by calling this method with
     * the values fromInstance==Customer:name=A and roleSource==[Owner|named].
     *
     * @param relTypeName Find relations of this type.
     * @param fromRole Find relations with an instance on the given side.
     * @param fromInstance Find relations related to this MBean.
     * @param toRole Find relations that has the given role.
     * @param toClass find relations with any one of the classnames in this parameter
     * @param maxDepth The maximum number of relations in the path.
     */
    public RelationResult[] getReferencedMBeans(String relTypeName,
                                                String fromRole,
                                                MOID fromInstance,
                                                String toRole,
                                                String[] toClass,
                                                int maxDepth)
            throws RelationNotFoundException {

        return getReferencedMBeans(relTypeName, fromRole, fromInstance, toRole, toClass, maxDepth, 0);
    }

    /**
     * @param currentDepth The current depth of this recursive method.
     * @see getReferencedMBeans(String relTypeName, String fromRole, MOID fromInstance,
     * String toRole, String[] toClass, int maxDepth) above.
     */
    private RelationResult[] getReferencedMBeans(String relTypeName,
                                                 String fromRole,
                                                 MOID fromInstance,
                                                 String toRole,
                                                 String[] toClass,
                                                 int maxDepth,
                                                 int currentDepth)
            throws RelationNotFoundException {
        List<RelationResult> result = new ArrayList<RelationResult>();
        // The result is empty when maxDepth is 0 or less, and this check also stops the recursion
        // once currentDepth reaches maxDepth.
        if (currentDepth < maxDepth) {
            try {
                QueryPathElement[] elts = new QueryPathElement[2];
                elts[0] = new QueryPathElement(relTypeName, fromRole, null, fromInstance, null, false);
                MOID toInstance = null;
                boolean hasWildcard = false;
                // null is treated as the wildcard "*".
                for (int i = 0; i < toClass.length; i++) {
                    if (toClass[i] == null) {
                        toClass[i] = "*";
                    }
                    if (toClass[i].equals("*")) {
                        hasWildcard = true;
                    }
                }

                // The query matches any class; the classes are checked for each result below
                toInstance = new MOID("*", null, null);
                elts[1] = new QueryPathElement(relTypeName, null, toRole, toInstance, null, false);

                QueryPath qp = new QueryPath(elts);
                MBeanContainer mbeanContainer = getMBeanContainer();
                MOIDList list = mbeanContainer.queryMBeans(qp);
                if (list != null) {
                    int i = 0;
                    Iterator<MOID> moids = list.iterator();

                    while (moids.hasNext()) {
                        MOID moid = moids.next();

                        // With a wildcard every MBean is taken as a match; otherwise a
                        // non-matching MBean becomes the new starting point one level deeper, so
                        // results can come from chains of relations up to maxDepth long.
                        if (!hasWildcard && !isInstanceOf(moid, toClass)) {
                            // Not one of the requested classes; search further from this MBean.
                            RelationResult[] rr = getReferencedMBeans(relTypeName, fromRole, moid, toRole, toClass, maxDepth, currentDepth + 1);
                            for (int k = 0; k < rr.length; k++) {
                                result.add(rr[k]);
                            }
                        } else {
                            RelationServiceDB relDB = getRelationDB(fromInstance, moid);
                            if (relDB != null) {
                                try {
                                    Relation rel = relDB.getRelation(relTypeName,
                                            fromInstance,
                                            fromRole,
                                            moid,
                                            toRole);
                                    // The role is taken from the found MBean's side of the
                                    // relation, so the RelationResult describes the target MBean
                                    // and not fromInstance.
                                    RelationResult rr = new RelationResult(rel, rel.getRole(moid));
                                    result.add(rr);
                                } catch (RelationNotFoundException e) {
                                    // No such relation; skip this MBean
                                }
                            }
                        }
                        i++;
                    }
                }

            } catch (DBErrorException t) {
                cat.warn("getReferencedMBEans from " + fromInstance + " failed", t);
            }

            // Check access permissions for getting referenced MBeans.
            if (SubjectUtil.hasSubject()) {
                // Every result is checked here, including those added by deeper recursive calls,
                // which have already been filtered by their own call.
                ListIterator<RelationResult> iter = result.listIterator();
                while (iter.hasNext()) {
                    RelationResult rr = iter.next();
                    MBeanPermission perm = new MBeanPermission(rr.getMOID(), "read");
                    if (!AxxAccessController.getAccessController().isAllowed(perm)) {
                        iter.remove();
                    }
                }
            }
        }
        return result.toArray(new RelationResult[result.size()]);
    }

    /**
     * Finds the MBeans in a query path of length 2 given a role in the MBeans.
     * This requires that each MBean in a relation has a
     * reference to its role in the relation.
     */
    public RelationResult[] getReferencedMBeans(String relTypeName,
                                                String fromRole,
                                                MOID fromInstance,
                                                String toRole,
                                                String toClass) throws RelationNotFoundException {
        if (toClass == null) {
            toClass = "*";
        }
        return getReferencedMBeans(relTypeName, fromRole, fromInstance, toRole, new String[]{toClass}, 1);
    }

    /**
     * Get a relation database based on the specific servers the given MBeans are on.
     * If both MBeans have the same resource id, the database of that resource is
     * returned; otherwise a "common" relation database is returned.
     *
     * @return RelationServiceDB The database of the resource the given MBeans
     * are registered on, or the common database.
     */
    private RelationServiceDB getRelationDB(MOID moid1, MOID moid2) {
        RelationServiceDB result = null;
        RID rid1 = moid1.getResourceId();
        RID rid2 = moid2.getResourceId();
        // A null resource id on the first MBean always leads to the common database, even if the
        // second also has none.
        if (rid1 != null && rid1.equals(rid2)) {
            result = getRelationDB(rid1);
        } else {
            result = getRelationDB(null);
        }
        return result;
    }

    /**
     * With RID of null we get the RelationServiceDB for all
     * MBeans.
     */
    private RelationServiceDB getRelationDB(RID rid) {
        RelationServiceDB result = null;
        MBeanContainer mbeanContainer = getMBeanContainer();
        // A null rid asks the container for the resource that holds the common relation database;
        // if the container has no resource for the rid, null is returned and callers other than
        // getReferencedMBeans do not check for it.
        ManagedResource mres = mbeanContainer.getMResource(rid);
        if (mres != null) {
            result = mres.getRelationDB();
        }

        return result;
    }

    private MBeanContainer getMBeanContainer() {
        // The container is looked up lazily on first use and then cached; the property
        // "MBeanContainer" can name a different service, with "MBeanContainer" as the default.
        if (mbeanCont == null) {
            String contServerName = getProperties().getProperty("MBeanContainer", "MBeanContainer");
            ServiceLocator locator = ServiceLocator.getInstance();
            mbeanCont = (MBeanContainer) locator.lookup(contServerName, true);
        }
        return mbeanCont;
    }
    
    public RelationType getRelationType(String relTypeName) throws RelationTypeNotFoundException{
        RelationServiceDB relDB = getRelationDB(null);
        return relDB.getRelationType(relTypeName);
    }
    
    public MOID[] getReferencedMBeans(MOID fromInstance, String fromRole, String toRole, String toClass) {
        try{
            // Null roles default to the parent/child pair, and the relation type is left null so
            // that any type matches.
            if(fromRole == null){
                fromRole = "parent";
            }
            if(toRole == null){
                toRole = "child";
            }
            RelationResult[] referencedMBeans = getReferencedMBeans(null,fromRole,fromInstance,toRole,toClass);
            MOID[] result = new MOID[referencedMBeans.length];
            // Only one target class is passed, so a depth of 1 is used; with a concrete class, a
            // non-matching MBean leads to a recursive call with depth 2, which adds nothing, so
            // only direct matches are returned.
            for(int i = 0; i < referencedMBeans.length; i++){
                result[i] = referencedMBeans[i].getMOID();
            }
            return result;
        }
        catch(RelationNotFoundException e){
            // The checked exception is turned into an unchecked one because this method declares
            // none.
            throw new AxxRuntimeException("RelationNotFoundException thrown in getReferencedMBeans");
        }
    }


}
