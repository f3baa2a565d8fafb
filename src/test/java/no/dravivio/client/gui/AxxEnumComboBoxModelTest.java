package no.dravivio.client.gui;

import static org.junit.Assert.assertEquals;

import no.dravivio.common.val.AxxEnum;
import no.dravivio.common.val.AxxEnumConstraint;

import org.junit.Test;

/**
 * A choice in an enumeration combo changes the value given only when the model edits in place
 * (attribute panels); table cells compare the choice with the value they were given.
 */
public class AxxEnumComboBoxModelTest {

    private static AxxEnum command() {
        AxxEnumConstraint c = new AxxEnumConstraint("RESTART_AGG_COMMAND");
        c.addValue(0, "No command", "");
        c.addValue(4, "Restart standby", "");
        return new AxxEnum(0, c);
    }

    @Test
    public void choiceChangesTheGivenValueOnlyInPlace() {
        AxxEnum given = command();
        AxxEnumComboBoxModel copy = new AxxEnumComboBoxModel(false);
        copy.setEnum(given);
        copy.setSelectedItem("Restart standby");
        assertEquals(0, given.value());
        assertEquals(4, copy.getEnum().value());

        AxxEnumComboBoxModel inPlace = new AxxEnumComboBoxModel(true);
        inPlace.setEnum(given);
        inPlace.setSelectedItem("Restart standby");
        assertEquals(4, given.value());
    }
}
