package no.dravivio.im.vines.sdh.rule;

import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.rule.AbstractDefaultRule;
import no.dravivio.mgt.rule.inf.IContextProvider;

// ******************************************************************
//
// This class identifies the behavior of the ProtectionSDHPort property,
// which depends on the ActiveSDHPort property.
//
// Whenever the rule is evaluated, the ProtectionSDHPort property is
// set to the readOnly access state.
//                    
public class ProtectionSDHportRule extends AbstractDefaultRule
{

   // define 'readOnly' accessibility state
   private final int READ_ONLY_ACCESS = 1;

   /**
    * ActiveSDHPort is the only input, so any change to it re-evaluates this rule and the output
    * ProtectionSDHPort.
    */
   public ProtectionSDHportRule()
   {
      // inputproperties
      super(new String[]
      {  "ActiveSDHPort"}, "ProtectionSDHPort");
   }

   /**
    * Only the accessibility state is changed here; returning null reports no changed attributes to
    * the caller, whatever ActiveSDHPort holds.
    */
   public AttributeList evaluate(Object sourceContext, AttributeList inAtts,
         IContextProvider context, Object userData)
   {
      // make the ProtectionSDHPort property readOnly (1)
      propertyAccessibilityStateChange(sourceContext, new Integer(
            READ_ONLY_ACCESS), null, userData);

      return null;

   }

}
