package no.dravivio.client.gui.table;

import java.awt.event.ActionListener;

import javax.swing.JOptionPane;
import javax.swing.text.JTextComponent;

import no.dravivio.client.gui.AxxTextField;

/**
 * Text cell of an AxxTable and of forms: renders the value as text and edits it in a text field.
 * The unit of the property is shown after the value unless turned off with showUnit, as the
 * number editors do while the field has focus.
 */
public class AxxTableStringCell extends AbstractAxxTableStringCell {

    private boolean showUnit = true;

    public JTextComponent getTextComponent() {
        // The casts of textField to AxxTextField below need the field to be one.
        return new AxxTextField();
    }

    /**
     * Turns the unit of the value text on or off.
     */
    public void showUnit(boolean show) {
        showUnit = show;
    }

    public String getText(Object value) {
        // With the unit off a value shows its plain text; null still goes to the superclass.
        if (!showUnit && value != null) {
            return value.toString();
        }
        return super.getText(value);
    }

    /**
     * A value the cell finds illegal (isValid) is refused: editing goes on, the field is marked
     * invalid and its tool tip (the legal values) is shown.
     */
    public boolean stopCellEditing() {
        boolean valid = isValid(getCellEditorValue());
        ((AxxTextField) textField).setContentValid(valid);
        if (!valid) {
            JOptionPane.showMessageDialog(textField, textField.getToolTipText(), "Illegal value",
                    JOptionPane.WARNING_MESSAGE);
            // false keeps the editor open so the value can be corrected.
            return false;
        }
        return super.stopCellEditing();
    }

    public void addActionListener(ActionListener l) {
        ((AxxTextField) textField).addActionListener(l);
    }

    public void removeActionListener(ActionListener l) {
        ((AxxTextField) textField).removeActionListener(l);
    }
}
