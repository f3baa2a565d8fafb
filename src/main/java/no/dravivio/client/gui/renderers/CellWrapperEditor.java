/*
 * Edits a table cell that holds several stacked items. The cell's height is split evenly among its
 * items. A sub-editor from the table's custom editor is placed over one band of the cell, and
 * which band is chosen comes from the last mouse position over the table, a click on this
 * component, or Tab. When the sub-editor stops, its value is written back into the shared items
 * array. Whole-cell editing returns a clone of the wrapper.
 */
package no.dravivio.client.gui.renderers;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseMotionListener;
import java.util.EventObject;

import javax.swing.JTable;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.table.TableCellEditor;

import no.dravivio.client.gui.table.AxxTable;
import no.dravivio.client.gui.table.CellWrapper;
import no.dravivio.client.gui.table.CustomEditor;
import no.dravivio.common.Logger;

public class CellWrapperEditor extends CellWrapperRenderer implements TableCellEditor {

	private AxxTable	table;
	private TableCellEditor current;
	private CellWrapper value;
	/**
	 * Last mouse y in table coordinates, kept up to date by a listener installed on the table
	 * itself.
	 */
	private int mouse_y;
	private Rectangle rect;
	/**
	 * The row and column are kept so that key and mouse events can reopen a sub-editor; cell is
	 * the index of the item now being edited.
	 */
	private int rowHeight, row, column, cell;
	private Component comp;

	private MouseMotionListener mouseListener = new MouseMotionAdapter () {
		public void mouseMoved(MouseEvent e) {
			mouse_y = e.getY();
		}
	};

	private CellEditorListener cellEditorListener = new CellEditorListener() {

		public void editingCanceled(ChangeEvent e) {
			items[cell] = items[cell];
		}

		public void editingStopped(ChangeEvent e) {
			if (current != null) 
				items[cell] = current.getCellEditorValue();
		}
	};

	private KeyListener keyListener = new KeyAdapter() {

		public void keyPressed(KeyEvent e) {
			if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
				table.editingCanceled(null);
			} else if (e.getKeyCode() == KeyEvent.VK_TAB) {
				// Tab moves to the next item and consumes the key; on the last item the key is
				// left to the table.
				if (cell < items.length - 1) {
					stopCellEditing();
					showCell(table, (cell + 1) * rowHeight);
					e.consume();
				} else {
					// With mouse_y reset, the next editing session computes a negative offset, so
					// it starts at item 0 unless the mouse moves first.
					mouse_y = 0;
				}
			}
		}
	};

	public CellWrapperEditor(AxxTable table) {
		this.table = table;
		table.addMouseMotionListener(mouseListener);
		addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				showCell(CellWrapperEditor.this.table, e.getY());	
			}
		});
	}

	public java.awt.Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
		this.row = row;
		this.column = column;
		// Filling items through the renderer makes it hold the wrapper's data for the loop in
		// showCell.
		getTableCellRendererComponent(table, (this.value = (CellWrapper)value), true, true, row, column);
		if (items.length > 0) {
			rect = table.getCellRect(row, column, true);
			// Integer division: a 60-pixel cell with 3 items gives 20-pixel bands. With no items,
			// no sub-editor is shown.
			rowHeight = rect.height / items.length;
			// Subtracting rect.y turns the table-relative mouse y into an offset inside this cell.
			showCell(table, mouse_y - rect.y);
		}
		return this;
	}

	private void showCell(JTable table, int y) {
		CustomEditor ed = ((AxxTable)table).getCustomEditor();
		stopCellEditing();
		cell = 0;
		// Picks the last band whose top is at or above y. With rowHeight 20 and y 45, cell becomes
		// 2. A negative y keeps 0, and a y past the end clamps to the last item.
		for (int i=0; i < items.length; i++) 
			if (y >= rowHeight * i)
				cell = i;
		current = ed.getEditor(table, items[cell], row, column);
		if (current != null) {
			// The item's value is passed in directly, so the sub-editor starts from what the band
			// shows.
			comp = current.getTableCellEditorComponent(table, items[cell], true, row, column);
			removeAll();
			add(comp);
			comp.setLocation(0, rowHeight*cell);
			comp.setSize(rect.width, rowHeight);
			comp.setVisible(true);
			current.addCellEditorListener(cellEditorListener);
			comp.addKeyListener(keyListener);
		}
	}

	/**
	 * Tells the editor to cancel editing and not accept any partially edited value.
	 */
	public void cancelCellEditing() {
		if (current != null)
			current.cancelCellEditing();
		current = null;
	}

	/**
	 * Tells the editor to stop editing and accept any partially edited value as the value of the editor. 
	 * 
	 * @return True if the editor accepts the current value
	 */
	public boolean stopCellEditing() {
		if (current != null) {
			current.stopCellEditing();
			// The listener is removed only after stopping, so editingStopped still runs and copies
			// the value into items.
			current.removeCellEditorListener(cellEditorListener);
			comp.removeKeyListener(keyListener);
		}
		current = null;
		return true;
	}

	/**
	 * Returns the value contained in the editor. 
	 * 
	 * @return The value of the cell after editing.
	 */
	public Object getCellEditorValue() {
		// Committing the open sub-editor first makes the returned clone include the latest edit.
		stopCellEditing();
		try {
			return value.clone();
		} catch (CloneNotSupportedException e) {
			Logger.getLogger().error("Unable to get editor value", e);
		}
		return value;
	}

	public boolean isCellEditable(EventObject e) {
		return true;
	}

	public boolean shouldSelectCell(EventObject anEvent) {
		return true;
	}

	public void addCellEditorListener(CellEditorListener l) { }
	public void removeCellEditorListener(CellEditorListener l) { }

}
