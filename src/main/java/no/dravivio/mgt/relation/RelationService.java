package no.dravivio.mgt.relation;

import java.util.Map;

import no.dravivio.mgt.MOID;

/**
 * Defines what RelationService should be able to perform
 */
public interface RelationService
{
  /**
   * Default role value for parent
   */
  public static final String DEFAULT_SUP_ROLE="parent";
  
  /**
   * Default role value for child
   */
  public static final String DEFAULT_SUB_ROLE="child";
  
  /**
   * Default relation type:
   */
  public static final String DEFAULT_REL_TYPE="AXXRelation";
  
  /**
   * Add a new RelationType to be used.
   * @param type RelationType to register
   * @throws IllegalArgumentException if invalid reltype name
   * @throws InvalidRelationTypeException if invalid reltype name
   */
  void addRelationType(RelationType type)
      throws IllegalArgumentException, InvalidRelationTypeException;
  
  /**
   * Create a new relation to be used in the relation service. Clients will be notified
   * @param relTypeName Type of relation.
   * @param relId Id of the relation.
   * @param roleName1 Name of first role.
   * @param relObj1 Object pointed to by role 1.
   * @param roleName2 Name of second role.
   * @param relObj2 Object pointed to by role 2.
   * @return String Id of the relation
   * @throws RoleTypeNotFoundException In case of unknown role name
   * @throws RoleNotFoundException
   * @throws RelationTypeNotFoundException In case of unknown reltype name
   * @throws InvalidRoleValueException
   * @throws InvalidRelationIdException
   */
  String createRelation(
      String relTypeName, String relId, String roleName1, MOID relObj1, String roleName2, MOID relObj2)
      throws RoleTypeNotFoundException, RoleNotFoundException, RelationTypeNotFoundException,
      InvalidRoleValueException, InvalidRelationIdException;
  
  
  /**
   * Returns all relations where an instance is related.
   * @param mbean ObjectName of mbean to query.
   * @param relType Name of relation type
   * @param roleName Name of role to query.
   * @return Map Contains all relations with Relation as values and relation id as key
   */
  Map<String, Relation> findReferencingRelations(MOID mbean, String relType, String roleName)
      throws IllegalArgumentException;
  
  
  /**
   * Removes all relations matching names stored in the map, given that the 
   * notificationstuff can handle multiple removals.
   * @param relations
   * @throws RelationNotFoundException 
   */
  void removeRelation(Map<String, Relation> relations)
      throws RelationNotFoundException;
  
  
  /**
   * Finds relations between two types. If no relType is given, all
   * relations matching the criteria will be gone through.
   * @param relType name of the relation type
   * @param fromRole name of the role of the instance
   * @param instance instance to find relations for
   * @param toRole name of the role of the instances to find, null => *
   * @param toClass name of the class to find relations to, null => *
   * @return All relations that match the criteria in result array, an empty array
   * if no relations could be found
   * @throws RelationNotFoundException
   */
  RelationResult[] getReferencedMBeans(
      String relType, String fromRole, MOID instance, String toRole, String toClass)
      throws RelationNotFoundException;
  
  
  /**
   * Finds relations between one object and a set of roles found on a set of
   * classes. You could think of this as a union of all searches that may be 
   * performed by the {@link #getReferencedMBeans(String, String, MOID, String, String)}
   * method. If no results could be found, an empty result array will be returned.
   * @param relType Relation type name
   * @param fromRole name of the role of the instance
   * @param fromInstance instance to find relations for
   * @param toRole name of the role for the set of instances to find, <code>null</code>=*
   * @param toClasses names of the classes of instances to find relations to, 
   * <code>null</code> means all
   * @param rlimit how many elements inside each role should be returned, 0 for all
   * @return All relations matching criteria, or empty array if no relations could be found
   * @throws RelationNotFoundException
   */
  RelationResult[] getReferencedMBeans(
      String relType, String fromRole, MOID instance, String toRole, String[] toClasses, int rlimit)
      throws RelationNotFoundException;
  
  
  /**
   * Finds relations for a managed bean object
   * @param mbean ObjectName of the mbean
   * @param relType name of relationtype of the mbean
   * @param fromRole name of the role to find
   * @param toRole name of the role which we expect on the retrieved mbeans
   * @return a list of matching managed beans, else empty list
   */
  MOID[] getReferencedMBeans(
      MOID mbean, String relType, String fromRole, String toRole);
  
  /**
   * Fetches relation type definitionfor a specific relation.
   * @param relTypeName Relation type name.
   * @return RelationTypeSupport Relation type.
   * @throws RelationTypeNotFoundException If not found.
   */
  RelationType getRelationType(String relTypeName)
      throws RelationTypeNotFoundException;
}
