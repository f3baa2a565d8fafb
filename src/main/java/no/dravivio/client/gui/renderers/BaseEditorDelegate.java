package no.dravivio.client.gui.renderers;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;

/**
 * Moves the value of a BaseEditor in and out of its editor component; subclasses fill the
 * component. An action of the component (Enter) ends the edit.
 */
public class BaseEditorDelegate implements ActionListener {

    protected BaseEditor editor;
    protected Object value;

    public BaseEditorDelegate(BaseEditor editor) {
        this.editor = editor;
    }

    /**
     * Puts the value into the editor component.
     */
    public void setValue(Object value) {
        // Subclasses fill the editor component here; this base only keeps the value.
        this.value = value;
    }

    /**
     * @return the value in the editor component
     */
    public Object getCellEditorValue() {
        // The base returns the value as it was set, since no component holds it.
        return value;
    }

    /**
     * @return the icon shown with the value, or null
     */
    public Icon getIcon(Object value) {
        return null;
    }

    public void actionPerformed(ActionEvent e) {
        // The action commits the edit; it does not cancel it.
        editor.stopCellEditing();
    }
}
