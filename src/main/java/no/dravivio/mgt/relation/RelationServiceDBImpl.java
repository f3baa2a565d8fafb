package no.dravivio.mgt.relation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import no.dravivio.common.Logger;
import no.dravivio.common.as.ServiceLocator;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.notification.Notification;
import no.dravivio.mgt.notification.NotificationHandler;
import no.dravivio.mgt.notification.NotificationListener;
import no.dravivio.mgt.query.QueryPath;
import no.dravivio.mgt.query.QueryPathElement;

import org.apache.commons.collections.MultiHashMap;
import org.apache.commons.collections.MultiMap;

/**
 * Maintains a relation repository.
 */
public class RelationServiceDBImpl implements RelationServiceDB
{
  private static Logger cat = Logger.getLogger();
  
  private Collection<NotificationListener> notifListeners=new ArrayList<NotificationListener>();
  
  /**
   * Relation types by name.
   */
  private Map<String, RelationType> relTypes=new HashMap<String, RelationType>();
  /**
   * Type name to all relations of that type; must stay in step with relations.
   */
  private MultiMap typedRelations=new MultiHashMap();
  /**
   * All relations by id.
   */
  private Map<String, Relation> relations=new HashMap<String, Relation>();
  private NotificationHandler notifHandler;
  
  /**
   * Looks up the notification handler named in the properties.
   */
  public void init(Properties properties)
  {
    String handlerName = properties.getProperty("NotificationHandler", "NotificationHandler");
    ServiceLocator locator = ServiceLocator.getInstance();
    // If the lookup fails the handler stays null; sending notifications then throws inside the try
    // and is only logged.
    notifHandler = (NotificationHandler)locator.lookup(handlerName, true);
    if (notifHandler == null)
    {
      cat.error("NotificationHandler '"+handlerName+"' not found");
    }
  }
  
  
  
  /* --- Relation methods.. */
  
  
  /**
   * Add a new relation to be used in the relation service
   * @param rel Relation to add
   */
  public synchronized void addRelation(Relation rel)
      throws InvalidRelationIdException
  {
    String relId=rel.getId();
    String typeName=rel.getRelationTypeName();
    
    // Ids are unique across all types; a duplicate leaves both maps unchanged.
    if(relations.containsKey(relId))
    {
      throw new InvalidRelationIdException(
          "Duplicate relation id "+relId);
    }
    relations.put(relId, rel);
    // The type name is not checked against registered types.
    typedRelations.put(typeName, rel);
    
    RelationCreatedNotification rcn=
        new RelationCreatedNotification(rel.getId(), 1, rel);
    try
    {
      // A failure here is logged and the relation stays added; local listeners are skipped if the
      // handler throws.
      notifHandler.handleNotification(rcn, null);
      fireLocalNotification(rcn);
    }
    catch (Exception e)
    {
      cat.error("Error when sending "+rcn, e);
    }
  }
  
  
  /**
   * add a new RelationType to be used
   * @param type RelationType to register
   */
  public synchronized void addRelationType(RelationType type)
      throws InvalidRelationTypeException
  {
    String relTypeName=type.getName();
    if(relTypes.containsKey(relTypeName))
    {
      String msg="Relation "+relTypeName+" allready exists";
      throw new InvalidRelationTypeException(msg);
    }
    // Duplicate type names are rejected above, so the first registration stays.
    relTypes.put(relTypeName, type);
  }
  
  
  /**
   * Finds all MBeans referenced from this relation.
   * @param relationId Id of relation.
   * @return MOIDs of managed beans involved.
   */
  @Deprecated
  public Map<MOID, String> findReferencedMBeans(String relationId)
      throws RelationNotFoundException
  {
    Relation relation = getRelation(relationId);
    return relation.getReferencedMBeans();
  }
  
  
  /**
   * Generic query to the Relation service. If only one path element exists. 
   * Finds relations between two types. If no relType is given, all
   * relations matching the criteria will be gone through.
   * @param qp Query path.
   * @return RelationResult[] Result array.
   */
  public RelationResult[] queryMBeans(QueryPath qp)
      throws RelationNotFoundException
  {
    String toRole=null;
    String toClass=null;
    MOID toMoid=null;
    
    QueryPathElement[] elts=qp.getQueryPathElements();
    // Assumes at least one element; an empty path throws.
    QueryPathElement elt1=elts[0];
    QueryPathElement elt2=(elts.length>1)?elts[1]:null;
    MOID instance=elt1.getElementMOID();
    String type=elt1.getRelationType();
    String fromRole=elt1.getRoleFrom();
    if(elt2!=null)
    {
      toRole=elt2.getRoleTo();
      toMoid=elt2.getElementMOID();
      // A second element without a MOID matches any class.
      toClass=(toMoid==null)?"*":toMoid.getClassname();
    }
    
    RelationResult[] result=
        getReferencedMBeans(type, fromRole, instance, toRole, toClass);
    
    return result;
  }
  
  
  
  /**
   * Get referenced mbeans; queries the Relation service for descendants to an instance.
   * Finds relations between two types. If no relType is given, all
   * relations matching the criteria will be gone through.
   * @param rType perhaps null, relation type name
   * @param fromRole role of the instance in the relations to find
   * @param instance Instance whose descendants we want to find.
   * @param toRole role of the objects we expect to get back
   * @param toClass the classname of the objects we expect to get back
   * @return RelationResult[] Result array.
   */
  public RelationResult[] getReferencedMBeans(
      String rType, String fromRole, MOID instance, String toRole, String toClass)
      throws RelationNotFoundException
  {
    
    // Null and "*" both mean any role.
    boolean allToRoles=
        (toRole==null) || toRole.equals("*");
    boolean allToClasses=
        (toClass==null) || toClass.equals("*");
    
    ArrayList<RelationResult> result=new ArrayList<RelationResult>();
    Map<String, Relation> relMap=
        findReferencingRelations(instance, rType, fromRole);
    Iterator<Relation> relIter=relMap.values().iterator();
    while(relIter.hasNext())
    {
      Relation rel=relIter.next();
      
      // Make sure that relations match specified output roles:
      Role opposing=rel.getOpposingRole(instance);
      if((allToRoles || opposing.getName().equals(toRole)) &&
          (allToClasses || opposing.getRoleValue().getClassname().equals(toClass)))
      {
        RelationResult elt=new RelationResult(rel, opposing);
        result.add(elt);
      }
    }
    
    RelationResult[] returnArray=new RelationResult[result.size()];
    returnArray=result.toArray(returnArray);
    
    return returnArray;
  }
  
  
  
  /* --- Getters */
  
  
  /**
   * Finds all relations where this mbean is referenced within the given class.
   * If rType is not specified (<code>null</code>), all relations will be gone
   * through.
   * @param instance is the managed object whose descendants we want to find
   *    If <code>null</code>, the instance is not taken into account.
   * @param relTypeName the name of the relation which allows us to narrow our search
   * @param roleName is the role of our managed object, if <code>null</code>, the role
   *    is ignored.
   * @return Map Keys are relation ids, values are relations; empty if
   *    nothing matches.
   */
  public synchronized Map<String, Relation> findReferencingRelations(
      MOID instance, String relTypeName, String roleName)
  {
    boolean allRoles=(roleName==null) || roleName.equals("*");
    boolean allTypes=(relTypeName==null) || relTypeName.equals("*");
    
    HashMap<String, Relation> result=new HashMap<String, Relation>();
    
    Collection<Relation> rels;
    // Null or "*" searches all relations; otherwise only the type's list.
    if(allTypes)
    {
      rels=relations.values();
    }
    else
    {
      rels=(Collection) typedRelations.get(relTypeName);
      if(rels==null)
      {
        rels=Collections.emptyList();
      }
    }
    
    Iterator<Relation> iter=rels.iterator();
    while(iter.hasNext())
    {
      Relation relation=iter.next();
      Map<MOID, String> beanMap=relation.getReferencedMBeans();
      
      // Check if this relation is referencing our instance:
      if(instance==null || beanMap.containsKey(instance))
      {
        String relId=relation.getId();
        if(allRoles)
        {
          // if all roles are to be found, just add the relation
          result.put(relId, relation);
        }
        else
        {
          // If not all roles are to be found, make sure that the
          // role of the managed object matches roleName
          String rName=beanMap.get(instance);
          if(instance==null ? beanMap.containsValue(roleName) : roleName.equals(rName))
          {
            result.put(relId, relation);
          }
        }
      }
    }
    return result;
  }
  
  
  /**
   * Returns all relation types.
   * @return Collection<RelationType> Collection of RelationType instances.
   */
  public synchronized Collection<RelationType> getAllRelationTypes()
  {
    // Returns the live values view, so later type changes show through it outside the lock.
    return relTypes.values();
  }
  
  
  /**
   * Fetches the relation from the local map
   * @param relId An existing relationid.
   * @return Relation Contains all desired data.
   */
  public synchronized Relation getRelation(String relId)
      throws RelationNotFoundException
  {
    if(relId==null)
    {
      throw new IllegalArgumentException("relationId cannot be null!");
    }
    Relation result=relations.get(relId);
    if(result==null)
    {
      throw new RelationNotFoundException(relId);
    }
    return result;
  }
  
  
  /**
   * Finds a relation.
   * @param relType Relation type name.
   * @param moid1 From MBean name.
   * @param role1 From role name.
   * @param moid2 To MBean name.
   * @param role2 To role name.
   * @return Relation The found relation.
   * @throws RelationNotFoundException In case of unknown relation.
   */
  public synchronized Relation getRelation(
      String relType, MOID moid1, String role1, MOID moid2, String role2)
      throws RelationNotFoundException
  {
    boolean allToRoles=
        (role2==null) || role2.equals("*");
    boolean allFromRoles=
        (role1==null) || role1.equals("*");
    
    Relation result=null;
    
    // "*" is treated like null and searches all types.
    if("*".equals(relType))
    {
      relType=null;
    }
    
    Collection<Relation> search;
    if(relType!=null)
    {
      search=(Collection) typedRelations.get(relType);
    }
    else
    {
      search=relations.values();
    }
    if(search!=null)
    {
      Iterator<Relation> rels=search.iterator();
      while(rels.hasNext())
      {
        Relation rel=rels.next();
        
        // A missing role name skips that relation and the search goes on.
        try
        {
          // with a wildcard role only membership in the relation counts
          boolean matchFrom=allFromRoles ?
              rel.getReferencedMBeans().containsKey(moid1) :
              moid1.equals(rel.getRole(role1));
          boolean matchTo=matchFrom && (allToRoles ?
              rel.getReferencedMBeans().containsKey(moid2) :
              moid2.equals(rel.getRole(role2)));
          
          // Returns the first match; iteration order decides among several.
          if(matchTo && matchFrom)
          {
            result=rel;
            break;
          }
        }
        catch(RoleNotFoundException e)
        {
        }
      }
    }
    if(result==null)
    {
      throw new RelationNotFoundException("No relation matching criterias");
    }
    return result;
  }
  
  
  /**
   * Get definition of a specific existing relation type.
   * @param relTypeName Relation type name.
   * @return RelationTypeSupport Relation definition.
   */
  public synchronized RelationType getRelationType(String relTypeName)
      throws RelationTypeNotFoundException
  {
    RelationType result=relTypes.get(relTypeName);
    if(result==null)
    {
      throw new RelationTypeNotFoundException(relTypeName);
    }
    return result;
  }
  
  
  /**
   * Removes a relation.
   * @param relId Id of relation to remove.
   * @throws RelationNotFoundException In case of unknown relation.
   */
  public synchronized void removeRelation(String relId)
      throws RelationNotFoundException
  {
    Relation rel=getRelation(relId);
    
    String relTypeName=rel.getRelationTypeName();
    // Removes only this relation from the type's list.
    typedRelations.remove(relTypeName, rel);
    
    relations.remove(relId);
    
    // Sent after both maps are updated; a send failure is logged and the removal stays.
    RelationDeletedNotification rd=
        new RelationDeletedNotification(rel.getId(), 1, rel);
    try
    {
      notifHandler.handleNotification(rd, null);
      fireLocalNotification(rd);
    }
    catch (Exception e)
    {
      cat.error("Error when sending "+rd, e);
    }
  }
  
  
  /**
   * Remove a relation type.
   * @param relTypeName name of relation type to remove
   * @throws RelationTypeNotFoundException
   */
  public synchronized void removeRelationType(String relTypeName)
      throws RelationTypeNotFoundException
  {
    RelationType toRemove=relTypes.remove(relTypeName);
    if(toRemove==null)
    {
      throw new RelationTypeNotFoundException(relTypeName);
    }
    
    // remove all relations of this type, to avoid having floating relations
    Collection<Relation> rels=(Collection) typedRelations.remove(relTypeName);
    if(rels!=null)
    {
      Iterator<Relation> iter=rels.iterator();
      while(iter.hasNext())
      {
        Relation rel=iter.next();
        relations.remove(rel.getId());
      }
    }
  }
  
  
  /**
   * Incoming notifications are ignored.
   */
  public void handleNotification(Notification notification, Object handback)
  {
  }
  
  
  /**
   * Incoming notifications are ignored.
   */
  public void handleNotifications(List<Notification> notifs, Object handback)
  {
  }
  
  
  /* --- Local listener registration */
  
  public void addNotificationListener(NotificationListener listener)
  {
    synchronized(notifListeners)
    {
      // A listener is added at most once; repeats are logged and ignored.
      if(!notifListeners.contains(listener))
      {
        notifListeners.add(listener);
      }
      else
      {
        cat.warn("Tried adding listener twice, ignoring");
      }
    }
  }
  
  
  public void removeNotificationListener(NotificationListener listener)
  {
    synchronized(notifListeners)
    {
      notifListeners.remove(listener);
    }
  }
  
  
  /**
   * Copies the list under the lock and calls listeners outside it, so a listener may add or remove
   * listeners without error.
   */
  protected void fireLocalNotification(Notification notif)
  {
    Collection<NotificationListener> notificationlisteners;
    synchronized(notifListeners)
    {
      notificationlisteners=
          new ArrayList<NotificationListener>(notifListeners);
    }
    Iterator<NotificationListener> listeners=
        notificationlisteners.iterator();
    while(listeners.hasNext())
    {
      NotificationListener listener=listeners.next();
      
      // A throwing listener stops delivery to the remaining listeners.
      listener.handleNotification(notif, null);
    }
  }
}
