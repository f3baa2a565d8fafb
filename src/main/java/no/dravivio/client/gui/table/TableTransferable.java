package no.dravivio.client.gui.table;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;

import javax.swing.JOptionPane;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import no.dravivio.client.gui.DesktopWindow;
import no.dravivio.client.util.GUIMOID;
import no.dravivio.client.util.MgtUtil;
import no.dravivio.common.val.AxxEnum;
import no.dravivio.common.val.AxxValue;
import no.dravivio.mgt.MOID;

/**
 * Transferable for sharing table data through the clipboard.
 */
public class TableTransferable implements Transferable {
	public static DataFlavor tableFlavor = new DataFlavor(TableData.class, "Table");
	protected static DataFlavor[] flavors = {DataFlavor.stringFlavor, tableFlavor};
	protected TableData data;

	/**
	 * Main constructor.
	 * @param table the table to copy
	 */
	public TableTransferable(AxxTable table) {
		// The model is used only in row-selection mode with direction 0; in cell selection the
		// values come from the view.
		data = new TableData(table, !table.isCellSelection() && table.getDirection() == AxxTable.HORIZONTAL);
	}

	/**
	 * Main constructor.
	 * @param table the table to copy
	 * @param useModel use the model or the table as data source
	 */
	public TableTransferable(AxxTable table, boolean useModel) {
		data = new TableData(table, useModel);
	}

	/**
	 * @see java.awt.datatransfer.Transferable#getTransferDataFlavors()
	 */
	public DataFlavor[] getTransferDataFlavors() {
		return flavors;
	}

	/**
	 * @see java.awt.datatransfer.Transferable#isDataFlavorSupported(java.awt.datatransfer.DataFlavor)
	 */
	public boolean isDataFlavorSupported(DataFlavor flavor) {
		return Arrays.asList(flavors).contains(flavor);
	}

	/**
	 * @see java.awt.datatransfer.Transferable#getTransferData(java.awt.datatransfer.DataFlavor)
	 */
	public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
		if (flavor.equals(DataFlavor.stringFlavor)) {
			// The text form is built once in TableData.toString and cached.
			return data.toString();
		} else if (flavor.equals(tableFlavor)) {
			return data;
		}

		throw new UnsupportedFlavorException(flavor);
	}

	/**
	 * Nested class for handling cell selections in tables.
	 */
	public static class TableData {
		//information about how to transfer
		private static final int NONE = 0, VALUES = 1, IDS = 2, PARTIAL_IDS = 3;
		protected String[] columns;
		protected Object[][] data;
		protected String text = null;
		protected char delim = '\t';
		protected boolean useModel;

		public TableData(AxxTable table) {
			this(table, false);
		}

		/**
		 * Main constructor.
		 * @param table the table to copy
		 * @param useModel use the model or the table as data source
		 */
		public TableData(AxxTable table, boolean useModel) {
			this.useModel = useModel;

			TableModel model = table.getModel();
			int[] rows = table.getSelectedRows();
			int[] cols = table.getSelectedColumns();
			TableColumnModel colModel = table.getColumnModel();
			delim = table.getDelimiter();

			if (useModel) {
				AxxTableModel tableModel = (AxxTableModel) model;
				// The model must hold at least one row, because row 0 is read here even though it
				// is overwritten inside the loop.
				Map row = tableModel.getRow(0);

				columns = new String[cols.length];
				data = new Object[rows.length][columns.length];

				int j = 0;
				ArrayList list = new ArrayList();

				for (int i = 0; i < cols.length; i++) {
					// View column indices are turned into model indices so that the names match
					// the map keys of a row.
					list.add(model.getColumnName(colModel.getColumn(cols[i]).getModelIndex()));
				}

				for (int i = 0; i < columns.length; i++) {
					columns[i] = (String) list.get(i);
				}

				boolean techsup = MgtUtil.getInstance().isFeatureEnabled("techsup");
				GUIMOIDRenderer renderer = new GUIMOIDRenderer();

				for (int i = 0; i < rows.length; i++) {
					row = tableModel.getRow(rows[i]);

					Iterator iter = row.keySet().iterator();

					while (iter.hasNext()) {
						String id = (String) iter.next();

						if (list.contains(id)) {
							// Keys in the row that are not among the selected column names are
							// skipped, so each cell goes to the index of its own column.
							j = getIndex(id);

							Object val = row.get(id);

							// When the techsup feature is off, MOID values are copied as rendered
							// text instead of as the object itself.
							if (val instanceof MOID && !techsup) {
								renderer.setMOID((GUIMOID) val);
								data[i][j] = renderer.getText();
							} else {
								data[i][j] = val;
							}
						}
					}
				}
			} else {
				columns = new String[cols.length];
				data = new Object[rows.length][columns.length];

				for (int i = 0; i < columns.length; i++) {
					columns[i] = model.getColumnName(colModel.getColumn(cols[i]).getModelIndex());
				}

				for (int i = 0; i < rows.length; i++) {
					for (int j = 0; j < cols.length; j++) {
						data[i][j] = table.getValueAt(rows[i], cols[j]);
					}
				}
			}
		}

		/**
		 * Returns the index of a column with a given name.
		 * @param id the name of the column
		 * @return the index, or 0 if not found
		 */
		private int getIndex(String id) {
			for (int i = 0; i < columns.length; i++) {
				if (columns[i].equals(id)) {
					return i;
				}
			}

			// An unknown name falls back to 0, so an unmatched value would overwrite the first
			// column.
			return 0;
		}

		/**
		 * @see java.lang.Object#toString()
		 */
		public String toString() {
			if (text == null) {
				StringBuffer buf = new StringBuffer(1000);

				buf.setLength(0);

				for (int i = 0; i < data.length; i++) {
					// Every row is assumed to have as many columns as row 0, and the cell
					// delimiter is left out after the last column.
					for (int j = 0; j < data[0].length; j++) {
						Object value = data[i][j];

						if (value != null) {
							buf.append(value.toString());
						}

						if (j != columns.length - 1) {
							buf.append(delim);
						}
					}

					buf.append('\n');
				}

				text = buf.toString();
			}

			return text;
		}

		/**
		 * @return the column names
		 */
		public String[] getColumns() {
			return columns;
		}

		/**
		 * @return the data
		 */
		public Object[][] getData() {
			return data;
		}

		/**
		 * Inserts the data in the table.
		 * @param table the table to use
		 */
		public void paste(AxxTable table) {
			int type = columnMatch(table);

			//values of matching types
			if (type == VALUES) {
				pasteValues(table);

				//matching column IDs
			} else if (type == IDS || type == PARTIAL_IDS) {
				pasteIDs(table);

				//else show an error
			} else {
				DesktopWindow.getDesktopWindow(table).showErrorDialog("Could not paste data into table.\n\nEither the table data is not of the same type,\nor the same column IDs were not found.");
			}
		}

		/**
		 * Matches the clipboard data with the current selection in the table.
		 * @param table the table to use
		 * @return either NONE, VALUES, IDS or PARTIAL_IDS, depending on the result
		 */
		private int columnMatch(AxxTable table) {
			Map constraints = table.getConstraints();
			int[] rows = table.getSelectedRows();
			int[] cols = table.getSelectedColumns();
			TableModel model = table.getModel();
			TableColumnModel colModel = table.getColumnModel();
			int type = NONE;

			if (constraints != null) {
				//a)
				//match partial copy/paste into table
				//if same objects
				for (int i = 0; i < cols.length && i < columns.length && type == NONE; i++) {
					//compare classes in table with clipboard (table must be of same type or pasting will fail)
					Object value = model.getValueAt(rows[0], colModel.getColumn(cols[i]).getModelIndex());
					Object dataValue = data[0][i];

					if (value != null) {
						//if axxvalues, match constraint ids
						if (value instanceof AxxValue && dataValue instanceof AxxValue) {
							String cid1 = ((AxxValue) value).getConstraintId();
							String cid2 = ((AxxValue) dataValue).getConstraintId();

							if (cid1 != null && cid2 != null && !cid1.equals(cid2)) {
								break;
							}
						}

						//match classes
						if (dataValue != null && !value.getClass().equals(dataValue.getClass())) {
							break;

							//make sure we didn't get to the end
						} else if (i == cols.length - 1) {
							type = VALUES;
						}
					}
				}

				//b) 
				//match complete copy/paste into table
				//if columns are in constraints
				for (int i = 0; i < columns.length && type == NONE && constraints.get(columns[i]) != null; i++) {
					if (i == columns.length - 1) {
						type = IDS;
					}
				}

				//c)
				//match partial copy/paste into table
				//if any column is in constraints
				for (int i = 0; i < columns.length && type == NONE; i++) {
					if (constraints.get(columns[i]) != null) {
						type = PARTIAL_IDS;
					}
				}
			}

			return type;
		}

		/**
		 * Inserts the data as values in the table.
		 * The values are inserted regardless of the selected column names.
		 * @param table the table to paste into
		 */
		private void pasteValues(AxxTable table) {
			int[] rows = table.getSelectedRows();
			int[] cols = table.getSelectedColumns();
			TableModel model = table.getModel();
			TableColumnModel colModel = table.getColumnModel();
			CustomEditor customEditor = table.getCustomEditor();

			for (int i = 0; i < rows.length; i++) {
				for (int j = 0; j < cols.length; j++) {
					// The modulo repeats the clipboard block across a larger selection; for
					// example, 1 copied row pasted into 3 selected rows fills all three.
					Object value = data[i % data.length][j % data[0].length];
					TableCellEditor ed = customEditor.getEditor(table, value, rows[i], cols[j]);

					if (value != null && ed != null) {
						model.setValueAt(value, rows[i], colModel.getColumn(cols[j]).getModelIndex());
					}
				}
			}
		}

		/**
		 * Inserts the data as IDs in the table.
		 * The data is inserted in the columns with the same name.
		 * @param table the table to paste into
		 */
		private void pasteIDs(AxxTable table) {
			int[] rows = table.getSelectedRows();
			// In model mode the clipboard column positions 0..n-1 are used directly and the
			// table's column selection is ignored.
			int[] cols = useModel ? new int[columns.length] : table.getSelectedColumns();
			AxxTableModel model = (AxxTableModel) table.getModel();
			CustomEditor customEditor = table.getCustomEditor();
			TableColumnModel colModel = table.getColumnModel();
			boolean ok = true;

			if (useModel) {
				for (int i = 0; i < cols.length; i++) {
					cols[i] = i;
				}
			}

			if (table.isCellSelection()) {
				ok = DesktopWindow.getDesktopWindow(table).showWarningDialog("Selection was not of same type as the clipboard contents.\nPaste data based on column IDs instead?", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
			}

			if (ok) {
				for (int i = 0; i < rows.length; i++) {
					for (int j = 0; j < cols.length && j < columns.length; j++) {
						String id = columns[j];
						Object value = data[i % data.length][j % data[0].length];
						String cid;

						//skip N/A values
						if ((value instanceof AxxEnum) && (cid = ((AxxEnum) value).getConstraintId()) != null && cid.equals("NAEnum")) {
							continue;
						}

						//find out if column exists in table
						boolean inModel = false;

						try {
							// getColumnIndex throws for an unknown id, and that exception is
							// treated as the column being absent.
							inModel = colModel.getColumnIndex(id) != -1;
						} catch (Throwable t) {
							//do nothing
						}

						//add new column
						if (useModel && !inModel) {
							Map row = model.getRow(rows[i]);

							// In model mode a column the view lacks is written straight into the
							// row map, without editor checks.
							row.put(id, value);
						} else {
							TableCellEditor ed = customEditor.getEditor(table, value, rows[i], cols[j]);

							//insert values from correct columns
							if (value != null && ed != null) {
								// Values are written only where an editor exists, so read-only
								// cells are left unchanged.
								model.setValueAt(value, id, rows[i]);
							}
						}
					}
				}
			}
		}
	}
}
