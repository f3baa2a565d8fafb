package no.dravivio.client.gui.renderers;

import java.awt.Component;
import java.awt.SystemColor;

import javax.swing.JTable;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableCellRenderer;

import no.dravivio.client.gui.table.CheckedMOIDTableCell;
import no.dravivio.client.gui.table.GUIMOIDRenderer;

/**
 * Table cell renderer that shows a check box next to a MOID.
 */
public class CheckedMOIDTableCellRenderer extends AbstractBooleanRenderer implements TableCellRenderer {

	/** Renderer */
	private GUIMOIDRenderer renderer = (GUIMOIDRenderer)getComponent();

	/**
	 * Initialize the Renderer
	 */
	public CheckedMOIDTableCellRenderer() {
		super(new GUIMOIDRenderer());
		// The check box and the renderer must not take focus, because they only paint.
		setBorder(new EmptyBorder(0, 2, 0, 2));
		renderer.setBorder(new EmptyBorder(0, 1, 0, 0));
		check.setFocusable(false);
		setFocusable(false);
		setRequestFocusEnabled(false);
		check.setRequestFocusEnabled(false);
		// Disabled check boxes are drawn in the system control colour.
		check.setDisabledColor(SystemColor.control);
	}

	/**
	 * Configure the renderer.
	 * 
	 * @param table - the table that contains the cell
	 * @param value - the cell to be rendered
	 * @param isSelected - whether the cell is selected or not
	 * @param hasFocus - whether the cell has the focus
	 * @param row - the row.  Not used in this method
	 * @param column - the column.  Not used in this method
	 * @return renderer
	 */
	public Component getTableCellRendererComponent(JTable table, Object value,
	boolean isSelected, boolean hasFocus, int row, int column) {

		// Values of any other type return the component unchanged, still showing the previous
		// cell's state.
		if (value instanceof CheckedMOIDTableCell) {
			CheckedMOIDTableCell cell = (CheckedMOIDTableCell)value;
			renderer.setMOID(cell.getMoid());
			// The check box is enabled only when both the table and the cell are enabled.
			boolean enabled = table.isEnabled() && cell.isEnabled();
			check.setSelected(cell.isChecked());
			renderer.setForeground(isSelected ? SELFG : FG);
			renderer.setBackground(isSelected ? SELBG : BG);
			check.setEnabled(enabled);
		}

		return this;
	}
}
