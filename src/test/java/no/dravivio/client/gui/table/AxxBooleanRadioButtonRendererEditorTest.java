/*
 * Renders Boolean.TRUE in a list cell and checks that the component returned uses the look and
 * feel's radio button icon when selected.
 */
package no.dravivio.client.gui.table;

import static org.junit.Assert.assertSame;

import javax.swing.AbstractButton;
import javax.swing.JList;
import javax.swing.UIManager;

import org.junit.Test;

/**
 * A true value is shown as a selected radio button.
 */
public class AxxBooleanRadioButtonRendererEditorTest {

    @Test
    public void trueValueIsShownAsSelectedRadioButton() {
        AxxBooleanRadioButtonRendererEditor renderer = new AxxBooleanRadioButtonRendererEditor();
        // Not selected and without focus, so only the value decides how the button is shown.
        AbstractButton shown = (AbstractButton) renderer.getListCellRendererComponent(new JList(), Boolean.TRUE, 0, false, false);
        assertSame(UIManager.getIcon("RadioButton.icon"), shown.getSelectedIcon());
    }
}
