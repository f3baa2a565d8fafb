package no.dravivio.client.gui;

import javax.swing.DefaultListModel;

/**
 * Implements an {@link IEditableListModel} based on the default ListModel
 * 
 */
public class DefaultEditableListModel extends DefaultListModel implements
		IEditableListModel {
	@Override
	public boolean isCellEditable(int rowIndex) {
		return true;
	}

	@Override
	public void setValueAt(Object aValue, int rowIndex) {
		// Indices of -1 or beyond the list size are ignored instead of raising an exception.
		if (rowIndex != -1 && rowIndex < getSize()) {
			super.setElementAt(aValue, rowIndex);
		}
	}

}
