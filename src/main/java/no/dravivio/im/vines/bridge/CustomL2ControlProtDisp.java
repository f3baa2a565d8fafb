package no.dravivio.im.vines.bridge;

import no.dravivio.common.val.AxxEnum;
import no.dravivio.common.val.AxxEnumConstraint;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.MBeanContext;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDUtil;
import no.dravivio.mgt.ManagedResource;
import no.dravivio.mgt.customatt.AbstractCustomImplementation;
import no.dravivio.mgt.customatt.CustomAttributeGetter;
import no.dravivio.mgt.customatt.CustomAttributeSetter;

public class CustomL2ControlProtDisp extends AbstractCustomImplementation
    implements CustomAttributeGetter, CustomAttributeSetter {

  private static final String MAC_PAUSE = "MAC Pause";
  private static final String LABLE_LINK_OAM = "Link OAM";
  private static final String ATTR_L2_PROT_DISP = "Disposition";
  private static final String ATTR_L2_PROTOCOL = "Protocol";

  /**
   * Bit values for the UNI CapabilitySet; a set with more than one bit matches no case below and
   * leaves the enum unchanged.
   */
  private final int NONE = 0;
  private final int LAYER1 = 1;
  private final int LAYER1_VLAN_MUX = 2;
  private final int LAYER2 = 4;
  private final int LAYER_MPLS = 8;

  /**
   * The requesd operation to be performed.
   * 
   * @param moid the MOID for which the attributes will be displayed.
   * @param attributeName the name of the attribute.
   * @param requiredAttributes the AttributeList containing required attributes
   *          for the operation.
   * @param context the current ManagedContext.
   */

  public Object getAttribute(MOID moid, String attributeName,
      AttributeList requiredAttributes, MBeanContext context) {
    AxxEnum axxEnum = (AxxEnum) requiredAttributes
        .getValue(ATTR_L2_PROT_DISP);

    AxxEnum protocolAxxEnum = (AxxEnum) requiredAttributes
        .getValue(ATTR_L2_PROTOCOL);

    // A missing Protocol attribute is treated as not Link OAM.
    boolean isLinkOAM = false;
    if ( protocolAxxEnum != null ){
    	isLinkOAM = protocolAxxEnum.getLabel().equals(LABLE_LINK_OAM);
    }

    // NONE is returned when there is no context, and no values are removed then.
    int layer = getLayer(moid, context);
    switch (layer) {
      case LAYER1:
      case LAYER1_VLAN_MUX:
        if ( !isLinkOAM ){
          // For layer 1 UNIs, values 2, 4 and 3 are removed from the choices; for Link OAM, value
          // 2 stays available.
          axxEnum = removeValues(axxEnum.value(),axxEnum,LAYER1_VLAN_MUX,LAYER2,3);
        } else {
        	axxEnum = removeValues(axxEnum.value(),axxEnum,LAYER2,3);
        }
        break;

     case LAYER2:
    	// The returned AxxEnum keeps the current value even if that value was just removed from
    	// the constraint.
    	axxEnum = removeValues(axxEnum.value(),axxEnum,3,LAYER2);
        break;
    }

    return axxEnum;
  }

  /**
   * Find the CapabilitySet for the current UNI...
   */
  private int getLayer(MOID moid, MBeanContext context) {
    if (context != null) {
      ManagedResource mr = context.getResource();

      // Index parts 1 to 2 of this MOID form the UNI index, prefixed with "319:".
      String uniOid = MOIDUtil.getIndexPart(moid, 1, 2);
      MOID uni = new MOID("no.dravivio.im.vines.es.UNI", "319:" + uniOid,
          moid.getResourceId());
      // A UNI without a CapabilitySet gives NONE.
      Long capSet = (Long) mr.getAttribute(uni, "CapabilitySet");
      return capSet == null ? NONE : capSet.intValue();
    }
    return NONE;
  }

  /**
   * This method provides the names of all of the attributes for this component
   * that are required to satisfy the attribute mapping hook.
   * 
   * @return an array of the names of the required attributes for this
   *         attribute.
   */
  public String[] getRequiredAttributes() {
    // Protocol is read in getAttribute, so it is listed here as well.
    return new String[] { ATTR_L2_PROT_DISP, ATTR_L2_PROTOCOL };
  }

  /**
   * Sets AxxEnum value atr to UNI.
   * 
   * @param moid the MOID for which the attributes will be displayed.
   * @param attributeName the name of the attribute.
   * @param attributeValue the AttributeValue containing required attributes.
   * @param context the current ManagedContext.
   */

  public void setAttribute(MOID moid, String attributeName,
      Object attributeValue, MBeanContext context) {
    // Exact class check, so subclasses of AxxEnum are rejected too.
    if (attributeValue.getClass() != AxxEnum.class) {
      throw new IllegalArgumentException(
          "Only AxxEnum class allowed as Attribute value");
    }
    AxxEnum axxEnum = (AxxEnum) attributeValue;
    int value = axxEnum.value();
    context.getResource().setAttribute(moid, attributeName, value);
  }

  /**
   * Removes the given values from the constraint of the AxxEnum.
   * 
   * @param newDef the value of the returned AxxEnum.
   * @param enumVal the AxxEnum whose constraint is reduced.
   * @param intValues the values to remove.
   * @return a new AxxEnum with the reduced constraint
   */

  private AxxEnum removeValues(int newDef, AxxEnum enumVal,
      Integer... intValues) {
    // The constraint object is changed in place, so the removals also apply to enumVal itself.
    AxxEnumConstraint enumConstr = (AxxEnumConstraint) enumVal.getConstraint();

    for (Integer intVal : intValues) {
      if (enumConstr.containsValue(intVal)) {
        enumConstr.removeValue(intVal);
      }
      // Return value is ignored.
      enumConstr.getDefaultValue();
    }
    return new AxxEnum(newDef, enumConstr);
  }
}
