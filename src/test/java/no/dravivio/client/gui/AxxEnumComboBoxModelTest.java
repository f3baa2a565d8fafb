package no.dravivio.client.gui;

import static org.junit.Assert.assertEquals;

import no.dravivio.common.val.AxxEnum;
import no.dravivio.common.val.AxxEnumConstraint;

import org.junit.Test;

/**
 * A table cell's enumeration editor compares the label chosen in its combo with the cell's value:
 * the model it uses must keep the choice without changing that value.
 */
public class AxxEnumComboBoxModelTest {

    @Test
    public void choosingALabelLeavesTheValueAsGiven() {
        AxxEnumConstraint c = new AxxEnumConstraint("ADMIN_STATUS");
        c.addValue(1, "Up", "");
        c.addValue(2, "Down", "");
        AxxEnum status = new AxxEnum(1, c);
        AxxEnumComboBoxModel model = new AxxEnumComboBoxModel(false);
        model.setEnum(status);

        // Selected by label, not by an AxxEnum.
        model.setSelectedItem("Down");

        assertEquals("Down", model.getSelectedItem());
        // The enum given to the model still holds 1; choosing "Down" does not set it to 2.
        assertEquals(1, status.value());
    }
}
