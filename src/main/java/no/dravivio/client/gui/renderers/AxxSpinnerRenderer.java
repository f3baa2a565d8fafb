/*
 * Overrides the base table renderer's validity test for spinner-like values. A step integer or
 * step double is valid when its own step constraint deems its value legal, and any other value,
 * null included, is reported invalid.
 */
package no.dravivio.client.gui.renderers;

import no.dravivio.client.gui.table.AxxTableRenderer;
import no.dravivio.common.val.AxxDoubleStepConstraint;
import no.dravivio.common.val.AxxIntStepConstraint;
import no.dravivio.common.val.AxxStepDouble;
import no.dravivio.common.val.AxxStepInteger;

/**
 * Quick and dirty table renderer to support spinner-like values.
 * Will accept AxxStepInteger and AxxStepDoubles for now.
 * 
 */
public class AxxSpinnerRenderer extends AxxTableRenderer
{
   /**
    * @see no.dravivio.client.gui.table.AxxTableRenderer#isValid(java.lang.Object)
    */
   protected boolean isValid(Object value)
   {
      if (value instanceof no.dravivio.common.val.AxxStepInteger)
      {
         // The constraint is cast to AxxIntStepConstraint; step doubles are handled the same way
         // with AxxDoubleStepConstraint below.
         return ((AxxIntStepConstraint)(((AxxStepInteger)value).getConstraint())).isLegal(((AxxStepInteger)value).value());
      }
      else if (value instanceof no.dravivio.common.val.AxxStepDouble)
      {
         return ((AxxDoubleStepConstraint)(((AxxStepDouble)value).getConstraint())).isLegal(((AxxStepDouble)value).value());
      }
      return false;
   }

}
