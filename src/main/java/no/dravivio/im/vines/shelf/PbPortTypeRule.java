/*
 * Forces the PbPortType attribute to a not-applicable value and disables it when the SwitchMode
 * attribute equals 2. For any other SwitchMode value the list comes back unchanged. The rule
 * declares SwitchMode as its single input and PbPortType as the attribute it produces.
 */
package no.dravivio.im.vines.shelf;

import no.dravivio.common.val.AxxEnum;
import no.dravivio.common.val.AxxEnumConstraint;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.rule.AbstractDefaultRule;
import no.dravivio.mgt.rule.inf.IContextProvider;

public class PbPortTypeRule extends AbstractDefaultRule
{
   private static final String ATTR_SWITCH_MODE = "SwitchMode";
   private static final String ATTR_PB_PORT_TYPE = "PbPortType";

   public PbPortTypeRule()
   {
      super(new String[] { ATTR_SWITCH_MODE }, ATTR_PB_PORT_TYPE);
   }

   public AttributeList evaluate(Object sourceContext, AttributeList list, IContextProvider context, Object userData)
   {
      AxxEnum switchMode = (AxxEnum) list.getValue(ATTR_SWITCH_MODE);
      Object destCtx = sourceContext;
      // PortType
      AxxEnum portType = (AxxEnum) list.getValue(ATTR_PB_PORT_TYPE);
      // SwitchMode must be present in the list, because its value is read without a null check.
      if (switchMode.value() == 2)
      {
         // Add Plug-In constraint to PortType w/EnumValue='not applicable' if
         // current value is not 'not applicable'
         if (portType != null && portType.value() != 99)
         {
            // The clone is the object that is modified and then stored back in the list, not the
            // enum that was read from it.
            portType = (AxxEnum) portType.clone();
            // 'not applicable' Value not present in internal constraint.
            // Add to dynamic constraint
            AxxEnumConstraint portTypeCon = (AxxEnumConstraint) portType.getConstraint().clone();
            portType.setDynamicConstraint(portTypeCon);
            portTypeCon.addValue(99, "not applicable", "not applicable");
            portType.setValue(99);
            propertyValueChange(destCtx, portType, null, userData);
            list.set(ATTR_PB_PORT_TYPE, portType);
         }
         // Set PortType to State=DISABLED
         propertyStateChange(destCtx, false, userData);
      }
      return list;
   }

}
