package no.dravivio.client.gui.table;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.JToggleButton;
import javax.swing.UIManager;
import javax.swing.table.TableCellRenderer;

/**
 * Cell renderer showing a check box or radio button with a label.
 */
public class ToggleTableCellRenderer extends JPanel implements TableCellRenderer {
	private JToggleButton check;
	private JLabel label = new JLabel();
	private Color bg, selectionBg;

	/**
	 * Nested class representing a cell in the ToggleTable.
	 */
	public static class Cell {
		public boolean checked = false;
		public Icon icon = null;
		public String name = null;

		/**
		 * Main constructor.
		 */
		public Cell(boolean check, Icon icon, String name) {
			this.checked = check;
			this.icon = icon;
			this.name = name;
		}
	}

	/**
	 * Main constructor (uses checkboxes instead of radio buttons).
	 */
	public ToggleTableCellRenderer() {
		this(false);
	}

	/**
	 * Main constructor.
	 * @param radio true to use radio buttons, false for checkboxes
	 */
	public ToggleTableCellRenderer(boolean radio) {
		// Both colours are read once, so a later look-and-feel change is not picked up by this
		// renderer.
		bg = UIManager.getColor("Table.background");
		selectionBg = UIManager.getColor("Table.selectionBackground");

		setLayout(new BorderLayout());
		add(label, BorderLayout.CENTER);

		if (radio) {
			add(check = new JRadioButton(), BorderLayout.WEST);
		} else {
			add(check = new JCheckBox(), BorderLayout.WEST);
		}

		setOpaque(false);
		check.setOpaque(false);
		label.setOpaque(false);
	}

	/**
	 * @see javax.swing.table.TableCellRenderer#getTableCellRendererComponent(javax.swing.JTable, java.lang.Object, boolean, boolean, int, int)
	 */
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		// Every value must be a Cell, and a null value fails when its fields are read.
		Cell item = (Cell) value;
		// The selection test is inverted here, so selected rows get the plain table background and
		// unselected rows get the selection background.
		Color color = isSelected ? bg : selectionBg;

		// Since the panel, toggle and label are all non-opaque, the colours set here are not
		// painted.
		check.setBackground(color);
		label.setBackground(color);

		check.setSelected(item.checked);
		label.setText(item.name);

		return this;
	}
}
