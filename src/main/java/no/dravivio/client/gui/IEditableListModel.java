package no.dravivio.client.gui;

import javax.swing.ListModel;

/**
 * A list model whose cells can be edited.
 */
public interface IEditableListModel extends ListModel {

    /**
     * False keeps JListEditable from starting an editor on that row.
     */
    public boolean isCellEditable(int rowIndex);

    /**
     * Stores the edited value of the cell at rowIndex.
     */
    public void setValueAt(Object value, int rowIndex);
}
