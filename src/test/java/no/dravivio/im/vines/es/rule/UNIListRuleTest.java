/*
 * Evaluates UNIListRule for a row whose Uni is 1.1, in a table whose Uni column holds 1.1, 1.2 and
 * 1.3, and checks the choices left in the map's Uni value. The table model is a mock that answers
 * only getColumnArray("Uni").
 */
package no.dravivio.im.vines.es.rule;

import static org.junit.Assert.assertArrayEquals;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.util.LinkedHashMap;

import no.dravivio.client.gui.table.AxxMBTableModel;
import no.dravivio.common.val.AxxMOIDEnum;
import no.dravivio.common.val.AxxMOIDEnumConstraint;
import no.dravivio.mgt.AttributeList;

import org.junit.Test;

/**
 * The Uni choices of a row in a table whose other rows already use UNIs.
 */
public class UNIListRuleTest {

    /** Every UNI used by another row is dropped, not only the last row's. */
    @Test
    public void unisOfAllOtherRowsAreRemoved() {
        // Four choices. "0.0" is used by no row, so it is expected to stay.
        AxxMOIDEnumConstraint constr = new AxxMOIDEnumConstraint();
        constr.addValue("0.0", "none", null);
        constr.addValue("1.1", "uni1", null);
        constr.addValue("1.2", "uni2", null);
        constr.addValue("1.3", "uni3", null);
        AxxMBTableModel table = mock(AxxMBTableModel.class);
        // The column includes the evaluated row's own 1.1, which must stay a choice.
        when(table.getColumnArray("Uni")).thenReturn(new Object[] {
            new AxxMOIDEnum("1.1", constr), new AxxMOIDEnum("1.2", constr), new AxxMOIDEnum("1.3", constr) });
        AttributeList atts = new AttributeList();
        atts.add("Uni", new AxxMOIDEnum("1.1", constr));
        LinkedHashMap map = new LinkedHashMap();

        new UNIListRule().evaluate(map, atts, table, null);

        AxxMOIDEnum choices = (AxxMOIDEnum) map.get("Uni");
        // uni2 and uni3 belong to other rows and go; none and uni1 remain, in their order.
        assertArrayEquals(new String[] { "none", "uni1" }, ((AxxMOIDEnumConstraint) choices.getConstraint()).getLabels());
    }
}
