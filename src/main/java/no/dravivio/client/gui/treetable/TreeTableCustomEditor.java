/*
 * Lets one named column of an AxxTreeTable use a TreeTableCellEditor bound to the table's tree.
 * The constructor registers that editor under the column name. isCellEditable sends mouse events
 * in that column to it, and all other events get the parent's rule.
 */
package no.dravivio.client.gui.treetable;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.JTable;

import no.dravivio.client.gui.table.CustomEditor;

public class TreeTableCustomEditor extends CustomEditor {

	private String column;
	private TreeTableCellEditor editor;

	public TreeTableCustomEditor(AxxTreeTable table, String column) {
		super(table);

		this.column = column;
		editor = new TreeTableCellEditor(table.getTree(), table);
		addEditor(column, editor);
	}

	public boolean isCellEditable(EventObject event) {
		if (event instanceof MouseEvent) {
			JTable table = (JTable) event.getSource();
			MouseEvent e = (MouseEvent) event;
			Point p = e.getPoint();
			int col = table.columnAtPoint(p);
			Object name = table.getColumnModel().getColumn(col)
					.getHeaderValue();

			// The column is matched by its header value, so a header that differs from the name
			// given to the constructor never reaches the tree editor.
			if (name.equals(column)) {
				return editor.isCellEditable(event);
			}
		}

		return super.isCellEditable(event);
	}
}
