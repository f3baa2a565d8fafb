package no.dravivio.im.vines.es;

import no.dravivio.common.val.AxxEnum;
import no.dravivio.common.val.AxxEnumConstraint;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.MBeanContext;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.customatt.AbstractCustomImplementation;
import no.dravivio.mgt.customatt.CustomAttributeGetter;

/**
 * Attr Getter for FlowControlPoint instance. Implements the CustomAttributeGetter, which
 * will make the implementation of this class a value getter for the
 * TransportType attribute.
 */
public class FCPTransportTypeAttribute extends AbstractCustomImplementation implements
      CustomAttributeGetter
{

   /**
    * <P>
    * Get the new attribute
    * 
    *
    * @param moid
    *           the MOID for AxxSrMBean that requested the new attribute
    * @param requiredAttributes
    *           The attlist requested in the action request
    * @param context
    *           the context for this operation
    * @return the value of the attribute
    */
   public Object getAttribute(MOID moid, String attributeName, AttributeList requiredAttributes,
         MBeanContext context)
   {
      // Value 4 is removed from the TransportType constraint on every read, so it is never offered
      // as a choice.
      AxxEnum val = (AxxEnum) requiredAttributes.getValue(attributeName);
      ((AxxEnumConstraint)val.getConstraint()).removeValue(4);
      return val;
   }

   /*
    * Overwritten method
    * @see no.dravivio.mgt.customatt.CustomAttributeGetter#getRequiredAttributes()
    */
   public String[] getRequiredAttributes()
   {
      return new String[]
         { "TransportType"};
   }

}
