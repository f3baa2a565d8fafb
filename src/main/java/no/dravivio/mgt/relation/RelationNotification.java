package no.dravivio.mgt.relation;

import java.util.Map;

import no.dravivio.mgt.notification.Notification;

/**
 * Superclass for notifications regarding relations.
 */
public class RelationNotification extends Notification
{
  /**
   * Fixed so serialized instances stay compatible.
   */
  static final long serialVersionUID=-6782542261365459609L;
  
  private Relation rel=null;
  
  /**
   * Constructor.
   * @param type Notification type.
   * @param source Source of notification.
   * @param sequenceNumber Sequence no.
   * @param rel The relation concerned.
   */
  public RelationNotification(
      int type, Object source, long sequenceNumber, Relation rel)
  {
    super(type, source, sequenceNumber);
    // May be null here; the getters below would then throw.
    this.rel=rel;
  }
  
  /**
   * Returns relation type name.
   * @return String relation type name.
   */
  public String getRelationTypeName()
  {
    return rel.getRelationTypeName();
  }
  
  /**
   * Return relation id.
   * @return String relation id.
   */
  public String getRelationId()
  {
    return rel.getId();
  }
  
  /**
   * @return The relation
   */
  public Relation getRelation()
  {
    return rel;
  }
  
  /**
   * Gets the relation defined as a map.
   * @return java.util.Map the Notification's content
   */
  public Map getMap()
  {
    // Adds relation id and type to the map from the superclass.
    Map m=super.getMap();
    m.put("RelationId", getRelationId());
    m.put("RelationType", getRelationTypeName());
    return m;
  }
}
