package no.dravivio.client.appl.attributes;

import static org.junit.Assert.assertEquals;

import java.util.LinkedHashMap;
import java.util.Map;

import no.dravivio.mgt.MOID;
import no.dravivio.mgt.RID;
import no.dravivio.mgt.rule.AbstractDefaultRule;
import no.dravivio.mgt.rule.BusinessRuleDefinition;
import no.dravivio.mgt.rule.ExpressionRule;

import org.junit.Test;

/**
 * The children page of the attributes viewer: a business rule's new value for a child reaches
 * that child's row.
 */
public class ChildrenTableModelTest {

    @Test
    public void ruleValueReachesTheRowOfTheChildItNames() throws Exception {
        BusinessRuleDefinition definition = new BusinessRuleDefinition(ExpressionRule.class.getName());
        // "Mode" is the column that the rule's value goes into.
        definition.setDestination("Mode");
        AbstractDefaultRule rule = (AbstractDefaultRule) definition.createBusinessRule();

        ChildrenTableModel model = new ChildrenTableModel();
        Map<String, Object> row = new LinkedHashMap<String, Object>();
        // The row holds its own MOID instance. The rule's MOID below is equal to it but a
        // different object, so the row is found by equality.
        row.put("Id", new MOID("Port", "port:1", new RID("ne")));
        row.put("Mode", "Local");
        model.add(row, 0);
        // Set after the row is added. The rule's change must still reach the existing row.
        model.setBusinessRule(rule);

        // The rule names the child by a MOID of its own, equal to the row's
        rule.propertyValueChange(new MOID("Port", "port:1", new RID("ne")), "Remote", "Local", null);

        // The new value, the second argument of propertyValueChange, replaced "Local".
        assertEquals("Remote", model.getRow(0).get("Mode"));
    }
}
