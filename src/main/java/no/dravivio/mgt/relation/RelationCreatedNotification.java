package no.dravivio.mgt.relation;

import java.util.Map;

import no.dravivio.mgt.notification.NotificationType;

/**
 * Notifies client that a relation has been created.
 */
public class RelationCreatedNotification extends RelationNotification
{
  /**
   * Fixed so serialized instances stay compatible.
   */
  static final long serialVersionUID=8288556500298012254L;
  
  /**
   * Constructor.
   * @param source Source of notification.
   * @param sequenceNumber Sequence number.
   * @param rel The created relation.
   */
  public RelationCreatedNotification(
      Object source, long sequenceNumber, Relation rel)
  {
    // Type code 10 marks relation creation; the deleted notification uses 11.
    super(NotificationType.RS_RELATION_CREATED, source, sequenceNumber, rel);
  }
  
  
  /**
   * Returns roles in relation.
   * @return Role Roles in relation.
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
