package no.dravivio.client.gui.renderers;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.JComponent;
import javax.swing.JList;

import no.dravivio.client.gui.ListCellEditor;

/**
 * Base of the in-place editors of list cells: an editor component and a delegate that moves the
 * value in and out of it. A DefaultBaseEditorComponent also gets the icon of the value from the
 * delegate. Editing starts with a double click.
 */
public class BaseEditor extends AbstractCellEditor implements ListCellEditor {

    /** The component editing the value */
    protected JComponent editorComponent;

    /** Moves the value in and out of the editor component */
    protected BaseEditorDelegate delegate;

    public Component getListCellEditorComponent(JList list, Object value, boolean isSelected, int index) {
        delegate.setValue(value);
        // Only a DefaultBaseEditorComponent takes an icon; it keeps the text that
        // delegate.setValue left in it.
        if (editorComponent instanceof DefaultBaseEditorComponent) {
            DefaultBaseEditorComponent comp = (DefaultBaseEditorComponent) editorComponent;
            comp.setValues(comp.getText(), delegate.getIcon(value));
        }
        return editorComponent;
    }

    public Object getCellEditorValue() {
        return delegate.getCellEditorValue();
    }

    public boolean isCellEditable(EventObject e) {
        if (e instanceof MouseEvent) {
            // One click only selects the cell; two or more start the edit.
            return ((MouseEvent) e).getClickCount() >= 2;
        }
        // Other events, such as keys, start editing at once.
        return true;
    }
}
