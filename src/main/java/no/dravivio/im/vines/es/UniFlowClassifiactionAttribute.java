/*
 * Custom getter and setter for a UNI's flow classification. The getter takes the stored
 * FlowClassification and reads SwitchMode from the switch object with id "176" on the same
 * resource, creating that object first if a query finds none. When the switch mode value is 2, the
 * classification value is re-wrapped as a UNI_ENCAPSULATION enum bound to the resource's container
 * id. Otherwise it is returned unchanged. The setter writes the given value straight back to
 * FlowClassification.
 */
package no.dravivio.im.vines.es;

import no.dravivio.common.config.ContId;
import no.dravivio.common.msg.EnvironmentException;
import no.dravivio.common.val.AxxEnum;
import no.dravivio.mgt.Attribute;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.MBeanContext;
import no.dravivio.mgt.MBeanException;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDList;
import no.dravivio.mgt.ManagementServer;
import no.dravivio.mgt.customatt.CustomAttributeGetter;
import no.dravivio.mgt.customatt.CustomAttributeSetter;

public class UniFlowClassifiactionAttribute implements CustomAttributeGetter , CustomAttributeSetter {
  private final String UNI_ENCAPSULATION = "UNI_ENCAPSULATION";
  /**
   * Returned by getRequiredAttributes so that FlowClassification arrives in requiredAttributes,
   * where the getter reads it as element 0.
   */
  private final String[] REQ_ATTS = {"FlowClassification"};
  private final String ATTR_SWITCH_MODE = "SwitchMode";

  public UniFlowClassifiactionAttribute() {
  }

  public Object getAttribute(MOID moid, String attributeName, AttributeList requiredAttributes, MBeanContext context) {
    //Get needed attributes
    ManagementServer managementServer = context.getManagementServer();
    // Assumes FlowClassification is present and holds an AxxEnum; otherwise this line or the cast
    // fails.
    Attribute att = requiredAttributes.getAttribute(REQ_ATTS[0]);
    AxxEnum flowClassification = (AxxEnum) att.getValue();
    AxxEnum switchMode = null;
    // Read the value
    MOID bridge = null;
    MOID bridgeQuerry = new MOID("no.dravivio.im.vines.bridge.Switch", "176", moid.getResourceId());
    MOIDList list = managementServer.queryMBeans(bridgeQuerry);
    if (list.isEmpty()) {
      try {
        // Reading the attribute may create the switch object, and a failed creation becomes an
        // EnvironmentException carrying only the message.
        bridge = managementServer.create(bridgeQuerry, null, null);
      } catch (MBeanException e) {
        throw new EnvironmentException(e.getMessage());
      }
    }
    else {
      // When several switch objects match, the first one is used.
      bridge = list.get(0);
    }
    try {
      switchMode = (AxxEnum) managementServer.getAttribute(bridge, ATTR_SWITCH_MODE);
    } catch (MBeanException e) {
      throw new EnvironmentException(e.getMessage());
    }
    // For example, a classification value of 3 with switch mode 2 gives AxxEnum(3,
    // UNI_ENCAPSULATION, this resource's container); the value stays the same and only the enum
    // type changes.
    switch (switchMode.value()){
      case 2: {
        // need to map to absolute
        return new AxxEnum(flowClassification.value(), UNI_ENCAPSULATION,new ContId(moid.getResourceId().getId()));
      }
      default:
        return flowClassification;//Do nothing, return as read.
    }
  }

  public String[] getRequiredAttributes() {
    return REQ_ATTS;
  }

  public void handleAttributesHook(AttributeList list) {
  }

  public void setAttribute(MOID moid, String attributeName, Object attributeValue, MBeanContext context) {
    //set the value
    context.getResource().setAttribute(moid,REQ_ATTS[0],attributeValue);
  }
}
