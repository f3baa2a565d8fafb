/*
 * Checks that looking up an MBean in a container hierarchy gives the Description constraint id of
 * the nearest definition. Setup starts a service profile once, then links four containers so that
 * C has parent A and D has parents A and then B. Bean M is defined in all four containers with a
 * distinct constraint id, while bean N is defined only in A and B. The tests read M and N from
 * each container and expect a container's own definition to win, and a missing one to come from
 * its first parent that defines it.
 */
package no.dravivio.mgt.deploy;

import no.dravivio.common.as.ServiceProfile;
import no.dravivio.common.as.ServiceProperties;
import no.dravivio.common.as.ServiceStarter;
import no.dravivio.common.config.SourceId;
import no.dravivio.mgt.MBeanAttributeInfo;
import no.dravivio.mgt.MBeanInfo;

import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Test to check that overriding of attributes works when using a
 * container hierarchy.
 */
public class MBeanOverrideTest
{

   /**
    * The containers are shared by every test. They are built once in setup and are only read
    * afterwards.
    */
   private static MBeanConfigContainer contA;
   private static MBeanConfigContainer contB;
   private static MBeanConfigContainer contC;
   private static MBeanConfigContainer contD;

   @BeforeClass
   public static void setup()
   {
      // The profile loads config types named after this test class and registers a ConfigManager
      // service. The starter is initialised and started before any container is built.
      ServiceProfile mockProfile = new ServiceProfile(MBeanOverrideTest.class.getSimpleName());
      mockProfile.setProperty("ConfigTypes.load", MBeanOverrideTest.class.getSimpleName());
      ServiceProperties configManagerServiceProperties = new ServiceProperties("ConfigManager",
            "no.dravivio.common.config.ConfigManagerImpl", null);
      mockProfile.add(configManagerServiceProperties);

      ServiceStarter starter = ServiceStarter.create(mockProfile);
      starter.init(null);
      starter.startup();

      contA = createContainer("A");
      contB = createContainer("B");
      contC = createContainer("C");
      contD = createContainer("D");

      // C gets A as its only parent. D gets A before B, and the N test for D expects that order to
      // decide which definition D sees.
      contC.addParent(contA);
      contD.addParent(contA);
      contD.addParent(contB);

      createBeanInfoWithDescriptionAttribute("M", "DESC_A", contA);
      createBeanInfoWithDescriptionAttribute("M", "DESC_B", contB);
      createBeanInfoWithDescriptionAttribute("M", "DESC_C", contC);
      createBeanInfoWithDescriptionAttribute("M", "DESC_D", contD);

      // N is left out of C and D, so looking it up there has to fall through to a parent.
      createBeanInfoWithDescriptionAttribute("N", "DESC_A", contA);
      createBeanInfoWithDescriptionAttribute("N", "DESC_B", contB);
   }

   @Test
   public void verifyConstraintForMInContainers()
   {
      final MBeanInfo infoMinC = contC.get("M");
      Assert.assertNotNull("MBeanInfo for M should not be null in container C", infoMinC);
      assertCorrectConstraintId(infoMinC, "Description", "DESC_C");

      final MBeanInfo infoMinD = contD.get("M");
      Assert.assertNotNull("MBeanInfo for M should not be null in container D", infoMinD);
      assertCorrectConstraintId(infoMinD, "Description", "DESC_D");

      final MBeanInfo infoMinA = contA.get("M");
      Assert.assertNotNull("MBeanInfo for M should not be null in container A", infoMinA);
      assertCorrectConstraintId(infoMinA, "Description", "DESC_A");

      final MBeanInfo infoMinB = contB.get("M");
      Assert.assertNotNull("MBeanInfo for M should not be null in container B", infoMinB);
      assertCorrectConstraintId(infoMinB, "Description", "DESC_B");

   }

   @Test
   public void verifyConstraintForNInContainerC()
   {
      final MBeanInfo infoNinC = contC.get("N");
      Assert.assertNotNull("MBeanInfo for N should not be null in container C", infoNinC);
      // C defines no N, so the expected value is the one from its parent A.
      assertCorrectConstraintId(infoNinC, "Description", "DESC_A");
   }

   @Test
   public void verifyConstraintForNInContainerD()
   {
      final MBeanInfo infoNinD = contD.get("N");
      Assert.assertNotNull("MBeanInfo for N should not be null in container D", infoNinD);
      // Both of D's parents define N, and DESC_A is expected because A was added as a parent
      // first.
      assertCorrectConstraintId(infoNinD, "Description", "DESC_A");
   }

   /**
    * The attribute is checked for null before its constraint id is compared, so a missing
    * attribute fails with a clear message instead of a NullPointerException.
    */
   private void assertCorrectConstraintId(final MBeanInfo info, final String attName, final String constrId)
   {
      final MBeanAttributeInfo attInfo = info.getAttribute(attName);
      Assert.assertNotNull("MBeanAttributeInfo was null for " + attName, attInfo);
      Assert.assertEquals(constrId, attInfo.getConstraintId());
   }

   private static MBeanConfigContainer createContainer(final String id)
   {
      // Each container is identified by a SourceId built from its letter plus the fixed mbeans and
      // xml parts.
      final MBeanConfigContainer cont = new MBeanConfigContainer(new SourceId(id, "mbeans", "xml"));

      cont.setEntityResolver(new MBeanInheritanceResolver());
      return cont;
   }

   private static MBeanInfo createBeanInfoWithDescriptionAttribute(final String id, final String constrainId,
         final MBeanConfigContainer cont)
   {
      // Only the constraint id differs between calls, so it alone shows which container's
      // definition a lookup returned.
      final MBeanInfo info = new MBeanInfo(id, "");
      final MBeanAttributeInfo attInfo = new MBeanAttributeInfo("Description", "java.lang.String", constrainId,
            "No Description", true, true, false);
      info.add(attInfo);

      // The bean is stored under its id, so the same id in several containers gives each container
      // its own definition.
      cont.add(id, info);
      return info;
   }
}
