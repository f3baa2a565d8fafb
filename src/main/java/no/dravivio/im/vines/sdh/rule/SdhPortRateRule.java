package no.dravivio.im.vines.sdh.rule;

import no.dravivio.common.Logger;
import no.dravivio.common.val.AxxEnum;
import no.dravivio.common.val.AxxEnumConstraint;
import no.dravivio.common.val.AxxInteger;
import no.dravivio.im.vines.IMC;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.rule.AbstractDefaultRule;
import no.dravivio.mgt.rule.inf.IContextProvider;

/**
 * This class implements the logic determining which SDH rate the attribute SdhRate
 * can assume based on the possible SDH rates the port supports, given as a
 * bitmask in the attribute PossibleSdhRates.
 */
public class SdhPortRateRule extends AbstractDefaultRule implements IMC
{

   /**
    * Logger for this class
    */
   private static Logger log = Logger.getLogger();

   /** Attribute holding the SDH rate */
   private static final String ATTR_SDH_RATE = "SdhRate";

   /** Attribute holding the bitmask of possible SDH rates */
   private static final String ATTR_POSSIBLE_SDH_RATES = "PossibleSdhRates";

   /**
    * Construct an instance of the rule, and define which properties
    * the rule depends on.
    */
   public SdhPortRateRule()
   {
      // inputproperties
      super(new String[]
      {  ATTR_POSSIBLE_SDH_RATES, ATTR_SDH_RATE}, ATTR_SDH_RATE);
   }

   public AttributeList evaluate(Object sourceContext, AttributeList inAtts,
         IContextProvider context, Object userData)
   {
      AttributeList outAtts = new AttributeList();
      // Retrieve the AxxEnum for the rate, and give it its own copy of the constraint.
      AxxEnum sdhRate = (AxxEnum)inAtts.getValue(ATTR_SDH_RATE);
      // The constraint is cloned before narrowing so that removing rates touches only this enum's
      // dynamic constraint, not the shared static one.
      AxxEnumConstraint newCon = (AxxEnumConstraint)sdhRate.getConstraint().clone();
      sdhRate.setDynamicConstraint(newCon);

      // A missing or non-numeric PossibleSdhRates leaves the mask at 0, which removes all three
      // rates.
      int posRates = 0;
      Object posRatesObj = inAtts.getValue(ATTR_POSSIBLE_SDH_RATES);
      if (posRatesObj instanceof AxxInteger)
      {
         posRates = ((AxxInteger)posRatesObj).value();
      }
      else if (posRatesObj instanceof Number)
      {
         posRates = ((Number)posRatesObj).intValue();
      }

      // remove the values not supported by the port.
      boolean isChanged = removeValues(sdhRate, posRates);

      // report the changed attribute
      if (isChanged)
      {
         // The attribute is reported only when the constraint was narrowed, so listeners are not
         // notified on unchanged input.
         outAtts.add(inAtts.getAttribute(ATTR_SDH_RATE));
         super.propertyValueChange(sourceContext, sdhRate, null, userData);
      }
      return outAtts;

   }

   // --- Private methods
   // ------------------------------------------------------------

   /**
    * Based on the bitmask of possible rates, check if some values need to be
    * removed, and if this is the case, remove them.
    *
    * @param enumVal
    *           the enum property to restrict
    * @param posRates
    *           bitmask of the rates the port supports
    * @return true if some values were removed
    */
   private boolean removeValues(AxxEnum enumVal, int posRates)
   {
      boolean changed = false;

      // Each clear bit removes one rate; for example a mask of 5 (STM-1 and STM-16) removes only
      // value 2 (STM-4).
      if ((posRates & STM_1_MASK) == 0)
      {
         // Passing the running flag keeps it true once any earlier removal happened.
         changed = removeValue(changed, enumVal, 1);
      }
      if ((posRates & STM_4_MASK) == 0)
      {
         changed = removeValue(changed, enumVal, 2);
      }
      if ((posRates & STM_16_MASK) == 0)
      {
         changed = removeValue(changed, enumVal, 3);
      }
      // Values already absent from the constraint are skipped, so evaluating again with the same
      // mask reports no change.
      return changed;
   }

   /**
    * Remove enum constant intVal from the dynamic constraint of AxxEnum enumVal
    * when the enumerated value is not supported by the port.
    *
    * @param ignoreNewChange
    *           true makes the function retain a previously set 'change'
    *           value
    * @param enumVal
    *           the enum property to restrict
    * @param intVal
    *           the integer representation of the enum value to remove
    * @return true if ignoreNewChange is true or the value was removed
    */
   private boolean removeValue(boolean ignoreNewChange, AxxEnum enumVal,
         int intVal)
   {
      // A value is removed only when present, so calling this more than once for the same value is
      // harmless.
      boolean isChanged = false;
      AxxEnumConstraint enumConstr = (AxxEnumConstraint)enumVal.getDynamicConstraint();
      if (enumConstr.containsValue(intVal))
      {
         enumConstr.removeValue(intVal);
         isChanged = true;
         if (log.isDebugEnabled())
         {
            // The label is read from the static constraint because the value has just been removed
            // from the dynamic one.
            log.debug("Removing "
               + ((AxxEnumConstraint)enumVal.getConstraint()).getLabel(intVal));
         }
      }

      // The removal above has already run by now, so a true flag never skips it; only the result
      // is forced to true.
      if (ignoreNewChange)
      {
         return ignoreNewChange;
      }
      return isChanged;
   }

   // ------------------------------------------------------------

   /** SDH rate mask for STM-1 */
   private static final int STM_1_MASK = 1;

   /** SDH rate mask for STM-4 */
   private static final int STM_4_MASK = 2;

   /** SDH rate mask for STM-16 */
   private static final int STM_16_MASK = 4;
   // ------------------------------------------------------------

}
