/*
 * Tests an expression-based business rule whose destination is "Destination" and whose sources are
 * "Source1" and "Source2", over a fixed input list where Source1 is 1 and Source2 is 2. Each test
 * fills an ActionDefinition with one or two expressions, attaches it to a fresh rule definition,
 * runs it through BusinessRuleFixture and checks how many events of each kind were fired. The
 * inputs and source context are built once per class and shared by all tests, while the rule
 * definition and fixture are rebuilt per test, so event counts never carry over between tests.
 */
package no.dravivio.mgt.rule;

import java.util.Arrays;

import no.dravivio.common.UnitTestConfigurator;
import no.dravivio.common.javacc.ParseException;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.RID;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Assert;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class ExpressionRuleTest {

    /**
     * Static and shared: a test that changed these values would change the input of the tests
     * after it.
     */
    private static Object defaultSourceContext;
    private static AttributeList inputAttributes;

    private BusinessRuleDefinition ruleDefinition;

    private BusinessRuleFixture ruleFixture;

    @BeforeClass
    public static void runBeforeAnyTest() {
        // Configure the environment for this unit test
        UnitTestConfigurator.configure();

        // Setup our input AttributeList
        inputAttributes = new AttributeList();
        inputAttributes.add("Destination", "Local");
        inputAttributes.add("Source1", 1);
        inputAttributes.add("Source2", 2);

        // The context the rules are executed in: a dummy MOID
        defaultSourceContext = new MOID("ExpressionRuleTestDummyBean", "dummy:1.2.3", new RID("DummyRID"));
    }

    @AfterClass
    public static void runAfterAllTest() {
        // Let the GC take care of the garbage
        inputAttributes = null;
        defaultSourceContext = null;
    }

    @Before
    public void runBeforeEachTest() {
        // Create the rule (definition)
        this.ruleDefinition = new BusinessRuleDefinition(ExpressionRule.class.getName());

        // Set output
        this.ruleDefinition.setDestination("Destination");

        // Set sources
        this.ruleDefinition.setSources(Arrays.asList("Source1", "Source2"));
    }

    @After
    public void runAfterEachTest() {
        // The test is done, throw out the rule.
        this.ruleDefinition = null;
    }

    //////////////////////////////////////////////////////////////////////////////////////////////
    // Helpers

    private void executeRule() {
        // A new fixture, and so a new listener and empty event lists, for every run; context
        // provider and user data stay null.
        this.ruleFixture = new BusinessRuleFixture(this.ruleDefinition.createBusinessRule());
        this.ruleFixture.setInputAttributeList(inputAttributes);
        this.ruleFixture.setSourceContext(defaultSourceContext);
        this.ruleFixture.executeRule();
    }

    //////////////////////////////////////////////////////////////////////////////////////////////
    // Tests

    @Test
    public void testRuleWithSetEnabled() throws ParseException {
        // Create the ActionDefinition
        ActionDefinition actionDefinition = new ActionDefinition();
        // With Source1 = 1 and Source2 = 2 from the shared inputs, both comparisons hold, so the
        // condition is true.
        actionDefinition.setEnabled("Source1=1 AND Source2=2");

        // Set the ActionDefinition
        this.ruleDefinition.setAction(actionDefinition);

        // Execute the rule
        this.executeRule();

        Assert.assertEquals("Expected 1 event", Integer.valueOf(1), Integer.valueOf(this.ruleFixture.getTotalNumberOfPropertyChangeEvents()));
        // An enabled expression is expected to show up as an attribute state change event, not an
        // edited-state event.
        Assert.assertEquals("Expected 1 state-change event", Integer.valueOf(1), Integer.valueOf(this.ruleFixture.getAttributeStateChangeEvents().size()));

    }

    @Test
    public void testRuleWithSetVisible() throws ParseException {
        // Create the ActionDefinition
        ActionDefinition actionDefinition = new ActionDefinition();
        actionDefinition.setVisible("Source1=1 AND Source2=2");

        // Set the ActionDefinition
        this.ruleDefinition.setAction(actionDefinition);

        // Execute the rule
        this.executeRule();

        Assert.assertEquals("Expected 1 event", Integer.valueOf(1), Integer.valueOf(this.ruleFixture.getTotalNumberOfPropertyChangeEvents()));
        Assert.assertEquals("Expected 1 visibility-change event", Integer.valueOf(1), Integer.valueOf(this.ruleFixture.getAttributeVisibilityChangeEvents().size()));

    }

    @Test
    public void testRuleWithSetAccess() throws ParseException {
        ActionDefinition actionDefinition = new ActionDefinition();
        // The access value and its condition are set separately here, the condition through
        // setWhen, while enabled and visible take the condition directly.
        actionDefinition.setAccess("ACCESS_READ");
        actionDefinition.setWhen("Source1=1 AND Source2=2");

        // Set the ActionDefinition
        this.ruleDefinition.setAction(actionDefinition);

        // Execute the rule
        this.executeRule();

        Assert.assertEquals("Expected 1 event", Integer.valueOf(1), Integer.valueOf(this.ruleFixture.getTotalNumberOfPropertyChangeEvents()));
        Assert.assertEquals("Expected 1 access-change event", Integer.valueOf(1), Integer.valueOf(this.ruleFixture.getAccessibilityStateChangeEvents().size()));
    }


    @Test
    public void testRuleWithMultipleEvents() throws ParseException {
        ActionDefinition actionDefinition = new ActionDefinition();
        // With Source1 = 1 this expression is false while the visible one below is true.
        actionDefinition.setEnabled("Source1!=1");
        actionDefinition.setVisible("Source1=1");

        // Set the ActionDefinition
        this.ruleDefinition.setAction(actionDefinition);

        // Execute the rule
        this.executeRule();

        // Two events are expected even though only one expression holds, so the test expects one
        // event per configured expression whatever its result.
        Assert.assertEquals("Expected 2 events", Integer.valueOf(2), Integer.valueOf(this.ruleFixture.getTotalNumberOfPropertyChangeEvents()));
        Assert.assertEquals("Expected 1 state-change event", Integer.valueOf(1), Integer.valueOf(this.ruleFixture.getAttributeStateChangeEvents().size()));
        Assert.assertEquals("Expected 1 visibility-change event", Integer.valueOf(1), Integer.valueOf(this.ruleFixture.getAttributeVisibilityChangeEvents().size()));
    }

}
