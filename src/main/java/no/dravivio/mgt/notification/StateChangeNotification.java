/*
 * State change event that carries the new attribute values and exposes them through the
 * notification map.
 */
package no.dravivio.mgt.notification;

import java.util.Map;

import no.dravivio.mgt.Attribute;
import no.dravivio.mgt.AttributeList;

/**
 * StateChangeNotification represents a State Change event for a Managed Object.
 *
 */
public class StateChangeNotification extends Notification {
  static final long serialVersionUID = -746271591479388793L;

  private AttributeList attributeList;


  public StateChangeNotification(Object source, long seq, AttributeList newAttr) {
    super(NotificationType.NT_STATE_CHANGE, source, seq);
    this.attributeList = newAttr;
  }

  public StateChangeNotification(Object source, long seq, long emsTs, AttributeList newAttr) {
    super(NotificationType.NT_STATE_CHANGE, source, seq, emsTs);
    this.attributeList = newAttr;
  }

  public AttributeList getAttributeList() {
    return attributeList;
  }

  /**
   * Adds the source under "Source", then each attribute's name and value in list order, so a later
   * attribute with the same name overwrites an earlier one and one named "Source" replaces the
   * source entry; a null list adds nothing.
   */
  public Map getMap() {
    Map m = super.getMap();
    m.put("Source", source);
    if (attributeList != null){
      for (int i = 0; i < attributeList.size(); i++) {
        Attribute a = attributeList.getAttribute(i);
        m.put(a.getName(), a.getValue());
      }
    }
    return m;
  }

}
