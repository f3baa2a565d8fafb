/*
 * Provides a custom getter and setter for TargetRateLimitation. The getter removes enum values
 * depending on the current value, and the setter writes the value straight through to the
 * resource.
 */
package no.dravivio.im.vines.es;

import no.dravivio.common.val.AxxEnum;
import no.dravivio.common.val.AxxEnumConstraint;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.MBeanContext;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.customatt.AbstractCustomImplementation;
import no.dravivio.mgt.customatt.CustomAttributeGetter;
import no.dravivio.mgt.customatt.CustomAttributeSetter;

/**
 * Narrows the allowed values of the FCP attribute <code>TargetRateLimitation</code> depending on its
 * current value.
 */
public class FCPTargetRateLimitationAttribute extends AbstractCustomImplementation implements CustomAttributeGetter, CustomAttributeSetter{

  private static final String ATT_RLTARGET = "TargetRateLimitation";

  public Object getAttribute(MOID moid, String attributeName, AttributeList requiredAttributes, MBeanContext context) {
    AxxEnum org = (AxxEnum)requiredAttributes.getValue(ATT_RLTARGET);
    // Value 1 removes 2, 3 and 4, and value 2 removes 1, 3 and 4. Any other value removes 1 and 2,
    // so a current value of 3 keeps 3, 4 and the rest.
    if (org.value() == 1) {
      removeValue(1, org, 2,3,4);
    } else if (org.value() == 2) {
      removeValue(2, org, 1,3,4);
    } else {
      removeValue(org.value(), org, 1,2);
    }
    // The removals change org's own constraint in place, so the returned enum carries the narrowed
    // set.
    return org;
  }
  
  @Override
  public void setAttribute(MOID moid, String attribute, Object value, MBeanContext context) {
    context.getResource().setAttribute(moid, attribute, value);
  }

  public String[] getRequiredAttributes() {
    return new String[] {ATT_RLTARGET};
  }

  private AxxEnum removeValue(int newDef, AxxEnum enumVal, Integer... intValues) {
    AxxEnumConstraint enumConstr = (AxxEnumConstraint)enumVal.getConstraint();
    for (Integer intVal : intValues) {
      // Each value is checked first, so values that are already absent are skipped.
      if (enumConstr.containsValue(intVal.intValue())) {
        enumConstr.removeValue(intVal.intValue());
      }
      enumConstr.getDefaultValue();
    }
    return new AxxEnum(newDef, enumConstr);
  }

}
