package no.dravivio.client.gui;

import java.awt.Component;

import javax.swing.CellEditor;
import javax.swing.JList;

/**
 * Editor of the cells of a JListEditable.
 */
public interface ListCellEditor extends CellEditor {

    /**
     * The component editing the value at the index of the list.
     */
    public Component getListCellEditorComponent(JList list, Object value, boolean isSelected, int index);
}
