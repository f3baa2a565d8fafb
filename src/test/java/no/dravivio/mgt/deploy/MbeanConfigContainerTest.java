/*
 * Verifies how MBeanConfigContainer resolves parent-class links between beans that are spread
 * across a container hierarchy. Setup starts a service profile once, then links six containers: A
 * has parents B and C, B has parents D and E, and F has parent B. Beans name their parent classes
 * by id, and those parents may live in other containers. Q and T are defined in both A and F with
 * different parents. Each test asks one container for a bean's ancestors or descendants and checks
 * the set's size and iteration order, so results depend on which containers the asking container
 * can reach.
 */
package no.dravivio.mgt.deploy;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

import no.dravivio.common.as.ServiceProfile;
import no.dravivio.common.as.ServiceProperties;
import no.dravivio.common.as.ServiceStarter;
import no.dravivio.common.config.SourceId;
import no.dravivio.mgt.MBeanInfo;

import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Testcase for verifying MbeanConfigContainer handling of parent-child relationship
 * between container entries.
 */
public class MbeanConfigContainerTest
{
   /**
    * The containers are built once in setUp and shared read-only by all tests.
    */
   private static MBeanConfigContainer contA;
   private static MBeanConfigContainer contB;
   private static MBeanConfigContainer contC;
   private static MBeanConfigContainer contD;
   private static MBeanConfigContainer contE;
   private static MBeanConfigContainer contF;

   /**
    * The a and f suffixes distinguish the definitions of Q and T held in container A from those
    * held in container F.
    */
   private static MBeanInfo infoM;
   private static MBeanInfo infoN;
   private static MBeanInfo infoO;
   private static MBeanInfo infoP;
   private static MBeanInfo infoQa;
   private static MBeanInfo infoQf;
   private static MBeanInfo infoR;
   private static MBeanInfo infoS;
   private static MBeanInfo infoTa;
   private static MBeanInfo infoTf;
   private static MBeanInfo infoU;

   @SuppressWarnings("boxing")
   @BeforeClass
   public static void setUp() throws Exception
   {
      // The config types and the ConfigManager service are started before any container is
      // created.
      ServiceProfile mockProfile = new ServiceProfile(MbeanConfigContainerTest.class.getSimpleName());
      mockProfile.setProperty("ConfigTypes.load", MbeanConfigContainerTest.class.getSimpleName());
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
      contE = createContainer("E");
      contF = createContainer("F");

      // Create hierarchy
      contA.addParent(contB);
      contA.addParent(contC);

      // A reaches D and E through B. F's only parent is B, so F can never reach C or the beans R
      // and S defined there.
      contB.addParent(contD);
      contB.addParent(contE);

      contF.addParent(contB);

      // Parent ids point at beans, not containers. For example, N in B names M in D, and O in A
      // names M and P, which sit in containers below A.
      infoM = createBeanInfo("M", null, contD);
      infoN = createBeanInfo("N", new String[] { "M" }, contB);
      infoO = createBeanInfo("O", new String[] { "M", "P" }, contA);
      infoP = createBeanInfo("P", null, contE);

      // Q has parents R and N in A but only N in F, so any result involving Q depends on which
      // container asks.
      infoQa = createBeanInfo("Q", new String[] { "R", "N" }, contA);
      infoQf = createBeanInfo("Q", new String[] { "N" }, contF);

      infoR = createBeanInfo("R", new String[] { "S" }, contC);
      infoS = createBeanInfo("S", null, contC);

      // T in A extends U, while T in F has no parents. The scoped test relies on F's own T hiding
      // the definition in A.
      infoU = createBeanInfo("U", null, contB);
      infoTa = createBeanInfo("T", new String[] { "U" }, contA);
      infoTf = createBeanInfo("T", null, contF);
   }

   @Test
   public void verifyZeroDescendantsForLeaf()
   {
      // No bean names O as a parent, so O has no descendants.
      final Set<String> descOfO = contA.getDescendants("O");
      assertEmpty("O should not have descendants", descOfO);
   }

   @Test
   public void verifyQDescendantOfR()
   {
      // R is named as a parent only by A's Q.
      final Set<String> descOfR = contA.getDescendants("R");
      Assert.assertEquals("R should have one desc; Q", Integer.valueOf(1), Integer.valueOf(descOfR.size()));
      Assert.assertEquals("R's desc should be Q", "Q", descOfR.iterator().next());
   }

   @Test
   public void verifyODescendantOfP()
   {
      // P lives in E, which A reaches through B, and only O names P as a parent.
      final Set<String> descOfP = contA.getDescendants("P");
      Assert.assertEquals("P should have one desc; O", Integer.valueOf(1), Integer.valueOf(descOfP.size()));
      Assert.assertEquals("P's desc should be O", "O", descOfP.iterator().next());
   }

   @Test
   public void verifyRandQDescendantsOfS()
   {
      // The expected order puts the direct child R before Q, which reaches S only through R.
      final Set<String> descOfS = contA.getDescendants("S");
      Assert.assertEquals("S should have two desc; R and Q", Integer.valueOf(2), Integer.valueOf(descOfS.size()));
      Iterator<String> iter = descOfS.iterator();
      Assert.assertEquals("S's first desc should be R", "R", iter.next());
      Assert.assertEquals("S's second desc should be Q", "Q", iter.next());
   }

   @Test
   public void verifyScopedGetDescendants()
   {
      // From A, both R and N have Q as their only descendant, so the two sets are equal.
      final Set<String> descOfRfromA = contA.getDescendants("R");
      final Set<String> descOfNfromA = contA.getDescendants("N");
      Assert.assertEquals("Descendants for R and N from container A should be equal", descOfRfromA, descOfNfromA);

      // From F, R is out of reach and F's Q names only N. So R has no descendants from F, while N
      // has F's Q.
      final Set<String> descOfRfromF = contF.getDescendants("R");
      final Set<String> descOfNfromF = contF.getDescendants("N");

      assertEmpty("Should not get any descendants of R from cotainer F", descOfRfromF);
      Assert.assertEquals("Should get 1 desc of N from container F", Integer.valueOf(1), Integer.valueOf(descOfNfromF
            .size()));

      // U gains a descendant only through A's T, because F's T declares no parents.
      final Set<String> descOfUfromA = contA.getDescendants("U");
      final Set<String> descOfUfromF = contF.getDescendants("U");

      assertEmpty("Should not get any descendants of U from container F", descOfUfromF);
      Assert.assertEquals("Should get 1 desc of U from container A", Integer.valueOf(1), Integer.valueOf(descOfUfromA
            .size()));
   }

   @Test
   public void verifyZeroAncestorsForRoot()
   {
      // S is created without parent classes.
      final Set<String> ancOfS = contA.getAncestors("S");
      assertEmpty("S should not have ancestors", ancOfS);
   }

   @Test
   public void verifySAncestorOfR()
   {
      final Set<String> ancOfR = contA.getAncestors("R");
      Assert.assertEquals("R should have one ancestor; S", Integer.valueOf(1), Integer.valueOf(ancOfR.size()));
      Assert.assertEquals("R's ancestor should be S", "S", ancOfR.iterator().next());
   }

   @Test
   public void verifyAncestorsOfQFromContianerA()
   {
      // The expected order lists Q's direct parents R and N in declared order, then S as R's
      // parent and M as N's parent.
      final Set<String> ancOfQ = contA.getAncestors("Q");
      Assert.assertEquals("Q should have four ancestors", Integer.valueOf(4), Integer.valueOf(ancOfQ.size()));
      Iterator<String> iter = ancOfQ.iterator();
      Assert.assertEquals("Q's first ancestor should be R", "R", iter.next());
      Assert.assertEquals("Q's second ancestor should be N", "N", iter.next());
      Assert.assertEquals("Q's third ancestor should be S", "S", iter.next());
      Assert.assertEquals("Q's fourth ancestor should be M", "M", iter.next());
   }

   @Test
   public void verifyAncestorsOfQFromContianerF()
   {
      // F's Q names only N, and N's parent is M, so R and S never appear.
      final Set<String> ancOfQ = contF.getAncestors("Q");
      Assert.assertEquals("Q should have two ancestors", Integer.valueOf(2), Integer.valueOf(ancOfQ.size()));
      Iterator<String> iter = ancOfQ.iterator();
      Assert.assertEquals("Q's first ancestor should be N", "N", iter.next());
      Assert.assertEquals("Q's second ancestor should be M", "M", iter.next());
   }

   @Test
   public void verifyAncestorsFromSecondIncludingContainer()
   {
      // G is included by H and then by J; only J defines V, so the search from G must go past H.
      final MBeanConfigContainer contG = createContainer("G");
      final MBeanConfigContainer contH = createContainer("H");
      final MBeanConfigContainer contJ = createContainer("J");
      contH.addParent(contG);
      contJ.addParent(contG);
      createBeanInfo("W", null, contG);
      createBeanInfo("V", new String[] { "W" }, contJ);

      // W is found because V's definition in J names W, which lives in G.
      final Set<String> ancOfV = contG.getAncestors("V");
      Assert.assertEquals("V's ancestors from G should be W", Arrays.asList("W"), new ArrayList<String>(ancOfV));
   }

   private void assertEmpty(final String txt, final Set<String> set)
   {
      Assert.assertTrue(txt, set.isEmpty());
   }

   private static MBeanConfigContainer createContainer(final String id)
   {
      // Creates the same kind of container as in setUp, keyed by the given letter with fixed
      // mbeans and xml parts.
      final MBeanConfigContainer cont = new MBeanConfigContainer(new SourceId(id, "mbeans", "xml"));

      cont.setEntityResolver(new MBeanInheritanceResolver());
      return cont;
   }

   private static MBeanInfo createBeanInfo(final String id, final String[] parentIds, final MBeanConfigContainer cont)
   {
      // The description records the bean id and the owning container, so Q in A gets the
      // description Q(A).
      final MBeanInfo info = new MBeanInfo(id, id + "(" + cont.getId().getId() + ")");
      if (parentIds != null)
      {
         // A LinkedHashSet keeps parent ids in the order given, and the ancestor-order assertions
         // depend on that order. A null array leaves the bean without parent classes.
         info.setParentClasses(new LinkedHashSet<String>(Arrays.asList(parentIds)));
      }
      cont.add(id, info);
      return info;
   }
}
