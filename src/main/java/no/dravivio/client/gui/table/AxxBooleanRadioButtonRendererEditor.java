package no.dravivio.client.gui.table;

import javax.swing.Icon;
import javax.swing.JRadioButton;
import javax.swing.ListCellRenderer;
import javax.swing.UIManager;

import no.dravivio.client.gui.forms.IFormEditor;

/** 
 * Radio button cell editor & renderer
 */
public class AxxBooleanRadioButtonRendererEditor extends AxxBooleanRendererEditor implements ListCellRenderer, IFormEditor {
    /**
     * @see AxxBooleanRendererEditor#instantiateToggleButton()
     */
    public void instantiateToggleButton() {
        // Swaps the toggle button for a radio button; the base constructor calls this, so it runs
        // before subclass fields are initialised. The render, edit and form paths show flatCheck
        // or normalCheck instead, so both are drawn with the radio button icon.
        check = new JRadioButton();
        Icon radio = UIManager.getIcon("RadioButton.icon");
        flatCheck.setIcon(radio);
        flatCheck.setSelectedIcon(radio);
        flatCheck.setDisabledIcon(radio);
        flatCheck.setDisabledSelectedIcon(radio);
        normalCheck.setIcon(radio);
    }
    /**
     * @see AxxBooleanRendererEditor#specificInstallTableLF()
     */
    protected void specificInstallTableLF() {
    }
}
