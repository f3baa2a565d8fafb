package no.dravivio.mgt.customatt;

/**
 * CustomAttributeSetterFixture is used for testing a custom implementation of the
 * CustomAttributeSetter interface. 
 * <p>
 * The fixture should have the attribute name and the attribute value set before the
 * executeSetter() method is invoked. The MOID and MBeanContext are set through the
 * methods of the superclass.
 * </p>
 * 
 * @see CustomAttributeSetter
 * @see AbstractCustomImplementationFixture
 * 
 */
public class CustomAttributeSetterFixture extends AbstractCustomImplementationFixture
{
   private CustomAttributeSetter setter;
   private String attributeName;
   private Object attributeValue;

   /**
    * Constructor which instantiates a new CustomAttributeSetterFixture, with the attribute setter.
    *
    * @param setter CustomAttributeSetter implementation to test.
    * @throws NullPointerException If setter is null
    * @see CustomAttributeSetter
    */
   public CustomAttributeSetterFixture(CustomAttributeSetter setter)
   {
      if (setter == null)
      {
         throw new NullPointerException("CustomAttributeSetter cannot be null.");
      }
      // Name and value are optional at construction time and may still be null when executeSetter
      // runs.
      this.setter = setter;
   }

   /**
    * Set the attribute name.
    *
    * @param attributeName The name of the attribute to set.
    */
   public void setAttributeName(String attributeName)
   {
      this.attributeName = attributeName;
   }
   
   /**
    * Set the attribute value passed to the setter.
    *  
    * @param attributeValue New value of the attribute.
    */
   public void setAttributeValue(Object attributeValue)
   {
      this.attributeValue = attributeValue;
   }
   
   /**
    * Execute the CustomAttributeSetter implementation.
    * Calls setAttribute() on the setter with the fixture's MOID, attribute name,
    * attribute value and MBeanContext.
    *
    * @see CustomAttributeSetter
    */
   public void executeSetter()
   {
      // Anything the setter throws passes straight to the test, which is how a test such as
      // testUnsucessfulInvoke sees the exception.
      setter.setAttribute(getMOID(), getAttributeName(), getAttributeValue(), getMBeanContext());
   }
   
   private String getAttributeName()
   {
      return attributeName;
   }

   private Object getAttributeValue()
   {
      return attributeValue;
   }
}
