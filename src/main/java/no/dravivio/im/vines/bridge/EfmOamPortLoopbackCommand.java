/*
 * Presents the EFM OAM loopback status as a command. Reads turn the current status into a command
 * list with one real choice, and writes pass the chosen command value to the resource.
 */
package no.dravivio.im.vines.bridge;

import no.dravivio.common.val.AxxEnum;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.MBeanContext;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.customatt.AbstractCustomImplementation;
import no.dravivio.mgt.customatt.CustomAttributeGetter;
import no.dravivio.mgt.customatt.CustomAttributeSetter;

/**
 * Used for loopback_status to initiate and terminate loopback, not for read or write the loopback_status
 *
 */

public class EfmOamPortLoopbackCommand extends AbstractCustomImplementation implements CustomAttributeSetter,CustomAttributeGetter{
  /**
   * Names the status attribute the getter reads, so the framework supplies it in the required
   * attributes.
   */
  private static final String[] REQ_ATR={"LoopbackStatus"};
  private static final String ATTR_LOOPBACK_STATUS = "LoopbackStatus";  

  public void setAttribute(MOID moid, String atrName, 
                           Object object, 
                           MBeanContext beanContext) {
 
    // The exact class is compared, so a subclass of AxxEnum is rejected as well as other types.
    if (object.getClass()!=AxxEnum.class)
      throw new IllegalArgumentException("Only AxxEnum class allowed as Attribute value");
    AxxEnum axxEnum=(AxxEnum)object;
    int value=axxEnum.value();
    // Value 0 is the --- placeholder entry of the command list, so choosing it writes nothing and
    // throws instead.
    if (value==0)
      throw new IllegalArgumentException("Illegal invoke operation");
    beanContext.getResource().setAttribute(moid, atrName, value);
  }

  public Object getAttribute(MOID moid, String attributeName,AttributeList attributeList, MBeanContext context) {
     AxxEnum axxEnum=(AxxEnum)(attributeList.getValue(ATTR_LOOPBACK_STATUS ));
     AxxEnum modeVal;
     // Status 1 offers only initiate loopback (1) beside the placeholder, and every other status
     // offers terminate loopback (2); both lists start at 0, so no command is selected.
     switch ( axxEnum.value() ){
        case 1:
            //initiate loopback..
            modeVal = AxxEnum.create(0, "---(0)[]"+
                "|initiate loopback(1)[]", "Loopback command");
            modeVal.setDynamicConstraint(modeVal.getConstraint());
            break;
        default:
            //terminate loopback..
            modeVal = AxxEnum.create(0, "---(0)[]"+
                "|terminate loopback(2)[]", "Loopback command");
            modeVal.setDynamicConstraint(modeVal.getConstraint());
            return modeVal;
    }
    return modeVal;
  }

  public String[] getRequiredAttributes() {
    return REQ_ATR;
  }
  
}
