package no.dravivio.mgt.customatt;

import no.dravivio.common.UnitTestConfigurator;
import no.dravivio.common.val.AxxEnum;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.InstanceNotFoundException;
import no.dravivio.mgt.MOID;

import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Tests for SimpleInvokeAttribute.
 */
public class SimpleInvokeAttributeTest
{

   @BeforeClass
   public static void runBeforeAnyTest()
   {
      // Runs once for the whole class, before the setters are created.
      UnitTestConfigurator.configure();
   }

   @Test
   public void testSucessfulInvoke()
   {
      // Get the Setter
      CustomAttributeSetter setter = new SimpleInvokeAttribute();
      
      // Configure Setter
      AttributeList params = new AttributeList();
      params.add("invoke1", "firstInvoke");
      // Sets up the mapping from "invoke1" to the operation name "firstInvoke" before the setter
      // is wrapped in the fixture.
      setter.handleAttributesHook(params);
      
      // Set up Fixture
      CustomAttributeSetterFixture fixture = new CustomAttributeSetterFixture(setter);
      // Must come before getRID, which throws while no context is set.
      fixture.setDefaultTestMBeanContext();
      
      // Set up bean and value
      MOID mockBean = new MOID("com.ericsson.eto.something.Strange", "strange:1.2.3", fixture.getRID());
      fixture.setMOID(mockBean);
      // With value 1 the test expects "firstInvoke" to have been invoked with an empty parameter
      // list.
      fixture.setAttributeValue(new AxxEnum(1));
      
      // Execute Setter
      fixture.executeSetter();
      
      // verify result by looking if invoke was executed
      AttributeList invoked = fixture.readInvokeParameterValues(mockBean, "firstInvoke");
      Assert.assertNotNull(invoked);
      // Zero recorded parameters, and the list is not null, which means the invoke ran without
      // arguments.
      Assert.assertEquals(Integer.valueOf(0), Integer.valueOf(invoked.size()));
   }
   
   @Test(expected = InstanceNotFoundException.class)
   public void testUnsucessfulInvoke()
   {
      // Get the Setter
      CustomAttributeSetter setter = new SimpleInvokeAttribute();
      
      // Configure Setter
      AttributeList params = new AttributeList();
      params.add("invoke1", "firstInvoke");
      setter.handleAttributesHook(params);
      
      // Set up Fixture
      CustomAttributeSetterFixture fixture = new CustomAttributeSetterFixture(setter);
      fixture.setDefaultTestMBeanContext();
      
      // Set up bean and value
      MOID mockBean = new MOID("com.ericsson.eto.something.Strange", "strange:1.2.3", fixture.getRID());
      fixture.setMOID(mockBean);
      // Value 4 leads to a test that passes only if InstanceNotFoundException is thrown, either by
      // executeSetter or by the read below.
      fixture.setAttributeValue(new AxxEnum(4));
      
      // Execute Setter
      fixture.executeSetter();
      
      // verify result by looking if invoke was executed
      fixture.readInvokeParameterValues(mockBean, "firstInvoke");
   }
}
