package no.dravivio.mgt.customatt;

import no.dravivio.mgt.AttributeList;

/**
 * CustomAttributeGetterFixture is used for testing a custom implementation of the
 * CustomAttributeGetter interface. 
 * <p>
 * The fixture should have the attribute name and the required attributes set before the
 * executeGetter() method is invoked. The MOID and MBeanContext are set through the
 * methods of the superclass.
 * </p>
 * 
 * @see CustomAttributeGetter
 * @see AbstractCustomImplementationFixture
 * 
 */
public class CustomAttributeGetterFixture extends AbstractCustomImplementationFixture
{
   /**
    * Only this field is checked for null when the fixture is built; the other fields stay null
    * until set.
    */
   private CustomAttributeGetter getter;
   private String attributeName;
   private AttributeList requiredAttributes;
   /**
    * Holds null until executeGetter has run, and it is overwritten on each run.
    */
   private Object returnedValue;


   /**
    * Constructor which instantiates a new CustomAttributeGetterFixture.
    * The getter must be set, and must not be null.
    *
    * @param getter CustomAttributeGetter implementation to test.
    * @throws NullPointerException If getter is null.
    * @see CustomAttributeGetter
    */
   public CustomAttributeGetterFixture(CustomAttributeGetter getter)
   {
      if (getter == null)
      {
         throw new NullPointerException("CustomAttributeGetter cannot be null.");
      }
      this.getter = getter;
   }
   
   /**
    * Execute the CustomAttributeGetter implementation.
    * Calls getAttribute() on the getter with the fixture's MOID, attribute name,
    * required attributes and MBeanContext, and stores the returned value.
    *
    * @see CustomAttributeGetter
    */
   public void executeGetter()
   {
      // Name, required attributes, MOID and context are passed as they stand, so any that were
      // never set reach the getter as null.
      returnedValue = getter.getAttribute(getMOID(), getAttributeName(), getRequiredAttributes(), getMBeanContext());
   }
   
   /**
    * Set the attribute name.
    *  
    * @param attributeName The name of the attribute to get.
    */
   public void setAttributeName(String attributeName)
   {
      this.attributeName = attributeName;
   }
   
   /**
    * Set the required attributes passed to the getter.
    * @param requiredAttributes
    */
   public void setRequiredAttributes(AttributeList requiredAttributes)
   {
      // The list is kept as given, so later changes by the caller show up in the next
      // executeGetter call.
      this.requiredAttributes = requiredAttributes;
   }
   
   /**
    * Getter for the returned value from the execution of the CustomAttributeGetter.getAttribute() method.
    * This should be called after invoking the executeGetter() method, if there is a need to check the returned
    * value.
    * 
    * @return The returned value from the CustomAttributeGetter.
    * @see CustomAttributeGetter
    */
   public Object getReturnedValue()
   {
      return returnedValue;
   }

   
   private String getAttributeName()
   {
      return attributeName;
   }
    
   private AttributeList getRequiredAttributes()
   {
      return requiredAttributes;
   }
}
