package no.dravivio.mgt.customatt;

import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.MBeanContext;
import no.dravivio.mgt.MBeanContextMock;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.RID;

/**
 * Abstract class for testing of CustomAttributeGetters, -Setters and -Operations.
 * The class contains common functionality used in all the subclasses.
 * 
 */
public abstract class AbstractCustomImplementationFixture
{
   // MOID and MBeanContext used by the test
   private MOID moid;
   private MBeanContext mbeanContext;

   /**
    * Set an implementation of a <tt>MBeanContext</tt> interface as the fixture context. 
    * The test MBeanContext is of type <tt>no.dravivio.mgt.MBeanContextMock</tt>.
    */
   public void setDefaultTestMBeanContext()
   {
      // Replaces any context set earlier through setMBeanContext, so call it before inserting mock
      // beans, or they are lost with the old context.
      mbeanContext = MBeanContextMock.newMBeanContextMock();
   }

   /**
    * Get resource id of the resource in the fixture's MBeanContext.
    *
    * @return the resource RID.
    * @throws NullPointerException if MBeanContext instance is null.
    */
   public RID getRID()
   {
      if (mbeanContext == null)
      {
         throw new NullPointerException("MBeanContext not set in fixture.");
      }
      // Also fails with a NullPointerException if the context has no resource; this method only
      // checks for a missing context.
      return mbeanContext.getResource().getRID();
   }

   /**
    * Insert a mock bean to the resource.
    *
    * @throws NullPointerException if MBeanContext instance is null.
    * @throws UnsupportedOperationException if MBeanContext instance is not of type MBeanContextMock
    * @see MBeanContextMock#insertMockBeanToResource(no.dravivio.mgt.MOID, AttributeList)
    * @see no.dravivio.mgt.RID
    */
   public void insertMockBeanToResource(MOID bean, AttributeList atts)
   {
      if (mbeanContext == null)
      {
         throw new NullPointerException("MBeanContext not set in fixture.");
      }
      // Inserting beans is only possible on the mock, so a real context passed to setMBeanContext
      // makes this helper unusable.
      if (!(mbeanContext instanceof MBeanContextMock))
      {
         throw new UnsupportedOperationException("MBeanContext must be mock object");
      }
      ((MBeanContextMock)mbeanContext).insertMockBeanToResource(bean, atts);
   }

   /**
    * Helper method for reading the value of a specific Mbean in the resource.
    * 
    * @throws NullPointerException if MBeanContext instance is null.
    * @see no.dravivio.mgt.RID
    */
   public Object readResourceValue(MOID beanMoid, String attrName)
   {
      // Unlike insertMockBeanToResource, this reads through the plain MBeanContext interface, so
      // it also works with a non-mock context.
      if (this.getMBeanContext() == null)
      {
         throw new NullPointerException("MBeanContext not set in fixture.");
      }
      return this.getMBeanContext().getResource().getAttribute(beanMoid, attrName);
   }

   /**
    * Helper method to get the invoke parameter values set in a MBean.
    * 
    * @throws NullPointerException if MBeanContext instance is null.
    * @throws UnsupportedOperationException if MBeanContext instance is not of type MBeanContextMock
    */
   public AttributeList readInvokeParameterValues(MOID bean, String operName)
   {
      if (this.getMBeanContext() == null)
      {
         throw new NullPointerException("MBeanContext not set in fixture.");
      }
      // Recorded invoke parameters exist only on the mock, which is why a non-mock context is
      // rejected here.
      if (!(this.getMBeanContext() instanceof MBeanContextMock))
      {
         throw new UnsupportedOperationException("MBeanContext must be mock object");
      }
      return ((MBeanContextMock) this.getMBeanContext()).readInvokeParameterValues(bean, operName);
   }

   /**
    * Set the moid in the fixture given as parameter.
    * 
    * @param moid Moid to set
    * @see no.dravivio.mgt.MOID
    */
   public void setMOID(MOID moid)
   {
      // Not checked for null; a missing MOID is passed as null to the implementation under test.
      this.moid = moid;
   }

   /**
    * Set the MBeanContext in the fixture given as parameter.
    * 
    * @param mbeanContext MBeanContext to set
    * @see no.dravivio.mgt.MBeanContext
    * @see MBeanContextMock
    */
   public void setMBeanContext(MBeanContext mbeanContext)
   {
      // Null is accepted here, and the helpers only report it when they are called.
      this.mbeanContext = mbeanContext;
   }
   
   protected MOID getMOID()
   {
      return moid;
   }
   
   protected MBeanContext getMBeanContext()
   {
      return mbeanContext;
   }
}
