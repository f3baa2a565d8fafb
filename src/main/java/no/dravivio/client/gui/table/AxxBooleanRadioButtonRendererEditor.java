package no.dravivio.client.gui.table;

import javax.swing.JRadioButton;
import javax.swing.ListCellRenderer;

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
        // before subclass fields are initialised.
        check = new JRadioButton();
    }
    /**
     * @see AxxBooleanRendererEditor#specificInstallTableLF()
     */
    protected void specificInstallTableLF() {
    }
}
