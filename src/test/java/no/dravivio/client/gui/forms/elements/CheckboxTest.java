package no.dravivio.client.gui.forms.elements;

import static org.junit.Assert.assertEquals;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

import no.dravivio.client.gui.forms.AxxFormNode;
import no.dravivio.client.gui.table.PropertyConstraint;
import no.dravivio.common.val.AxxEnum;
import no.dravivio.common.val.AxxEnumConstraint;

import org.junit.Test;

/**
 * An editable check box on an enumeration attribute that has no value yet stores the checked
 * state when the user ticks it.
 */
public class CheckboxTest {

    @Test
    public void tickingABoxWithoutAValueStoresTheTrueValue() {
        AxxEnumConstraint c = new AxxEnumConstraint("ADMIN_STATUS");
        c.addValue(1, "Up", "");
        c.addValue(2, "Down", "");
        AxxFormNode node = new AxxFormNode();
        node.setId("AdminStatus");
        node.setPropertyConstraint(new PropertyConstraint(c, AxxEnum.class.getName(), true, false, false, false));
        Checkbox checkbox = new Checkbox();
        checkbox.getFormComponent(new JPanel(), null, node, null);

        ((JCheckBox) checkbox.getComponent()).doClick();

        assertEquals(1, ((AxxEnum) node.getValue()).value());
    }
}
