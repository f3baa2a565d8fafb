package no.dravivio.mgt.relation;

import java.util.Map;

import no.dravivio.mgt.notification.NotificationType;

/**
 * Notification to clients that a relation has been deleted.
 */
public class RelationDeletedNotification extends RelationNotification
{
  /**
   * Fixed so serialized instances stay compatible.
   */
  static final long serialVersionUID=7209619396968713161L;
  
  /**
   * Constructor.
   * @param source Source of notification.
   * @param sequenceNumber Sequence number.
   * @param rel The deleted relation.
   */
  public RelationDeletedNotification(
      Object source, long sequenceNumber, Relation rel)
  {
    // Type code 11 marks relation deletion; creation uses 10.
    super(NotificationType.RS_RELATION_DELETED, source, sequenceNumber, rel);
  }
  
  /**
   * Find out which roles were contained in the relation.
   * @return Roles Roles in relation.
   */
  public Role[] getRoles()
  {
    return getRelation().getRole();
  }
  
  /**
   * Gets the relation defined as a map.
   * @return java.util.Map the Notification's content
   */
  public Map getMap()
  {
    // Adds the role list to the map built by the superclasses.
    Map m=super.getMap();
    m.put("RoleList", getRoles());
    return m;
  }
}
