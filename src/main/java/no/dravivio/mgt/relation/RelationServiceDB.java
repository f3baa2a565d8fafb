package no.dravivio.mgt.relation;

import java.util.Collection;
import java.util.Map;
import java.util.Properties;

import no.dravivio.common.msg.AxxException;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.db.DBErrorException;
import no.dravivio.mgt.notification.NotificationListener;
import no.dravivio.mgt.query.QueryPath;

/**
 * Defines what RelationService should be able to perform
 */
public interface RelationServiceDB extends NotificationListener
{
  /**
   * Called once by the factory right after instantiation, before any other method.
   */
  void init(Properties props) throws AxxException;
  
  
  /**
   * Answers a query path by relation lookups.
   */
  RelationResult[] queryMBeans(QueryPath queryPath)
      throws RelationNotFoundException;
  
  
  /**
   * Add a new relation to be used in the relation service
   * @param relation Relation
   */
  void addRelation(Relation relation)
      throws DBErrorException, InvalidRelationIdException;
  
  /**
   * Add a new RelationType to be used.
   * @param type RelationType.
   * @throws InvalidRelationTypeException
   */
  void addRelationType(RelationType type)
      throws InvalidRelationTypeException, DBErrorException;
  
  
  /**
   * Finds all MBeans referenced from this relation.
   * @param relationId
   * @return Map Keys become mbeanNames-objects, values become rolenames: {@link Map Map<ObjectName, String>}
   * @throws RelationNotFoundException
   */
  @Deprecated
  Map<MOID, String> findReferencedMBeans(String relationId)
      throws RelationNotFoundException, DBErrorException;
  
  
  /**
   * Get referenced mbeans for instance.
   * @param relType Relation type.
   * @param fromRole From role.
   * @param instance Instance name.
   * @param toRole To role.
   * @param toClass To class.
   * @return RelationResult[] MOIDs.
   * @throws RelationNotFoundException Relation not found.
   */
  RelationResult[] getReferencedMBeans(
      String relType, String fromRole, MOID instance, String toRole, String toClass)
      throws RelationNotFoundException;
  
  /**
   * Finds all relations where this mbean is referenced within the given class.
   * If rType is not specified (ergo <code>null</code>), all relations will be
   * gone through.
   * @param mbeanName
   * @param rType
   * @param roleName
   * @return Map{String(relation id), Relation}, or the empty map
   */
  Map<String, Relation> findReferencingRelations(MOID mbeanName, String rType, String roleName)
      throws DBErrorException;
  
  
  /**
   * Returns all the active {@link RelationType} instances. The names
   * of the roles can be retrieved from {@link RelationType#getRoleType(String)},
   * which returns a {@link RoleType} object, again containing getter methods
   * for all the properties.
   * @return Collection all currently known RelationType descriptions.
   */
  Collection<RelationType> getAllRelationTypes()
      throws DBErrorException;
  
  
  /**
   * Fetches the relation from the local map
   * @param relationId ID of the relation to fetch
   * @return the desired Relation
   * @throws IllegalArgumentException if id is <code>null</code>
   * @throws RelationNotFoundException if relationId is not found
   */
  Relation getRelation(String relationId)
      throws RelationNotFoundException, DBErrorException;
  
  
  /**
   * Finds the MatchingRelation.
   * @param relType Relation type name.
   * @param moid1 From MBean name.
   * @param role1 From role name.
   * @param moid2 To MBean name.
   * @param role2 To role name.
   * @return Relation The found follation.
   * @throws RelationNotFoundException In case of unknown relation.
   */
  Relation getRelation(String relType, MOID moid1, String role1, MOID moid2, String role2)
      throws RelationNotFoundException, DBErrorException;
  
  
  /**
   * Fetches relation type definitionfor a specific relation.
   * @param relTypeName Relation type name.
   * @return RelationTypeSupport Relation type.
   * @throws RelationTypeNotFoundException If not found.
   */
  RelationType getRelationType(String relTypeName)
      throws RelationTypeNotFoundException, DBErrorException;
  
  
  /**
   * Removes a relation completely within this instance of relation store
   * @param relationId Name of relation to remove
   * @throws IllegalArgumentException if id is <code>null</code>
   * @throws RelationNotFoundException if relationId is not found
   */
  void removeRelation(String relationId)
      throws RelationNotFoundException, DBErrorException;
  
  
  /**
   * Removes a relation type definition in this instance of relation store.
   * @param relTypeName
   * @throws RelationTypeNotFoundException If relation type not found
   */
  void removeRelationType(String relTypeName)
      throws RelationTypeNotFoundException, DBErrorException;
  
  /**
   * Listeners for notifications raised locally by this store.
   */
  void addNotificationListener(NotificationListener listener);
  void removeNotificationListener(NotificationListener listener);
}
