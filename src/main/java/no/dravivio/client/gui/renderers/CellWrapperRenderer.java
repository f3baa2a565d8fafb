/*
 * Draws a CellWrapper's data items stacked top to bottom in equal-height bands. For each item, it
 * asks the table's custom renderer for a label and paints that label into its band using this
 * component's colours. The items array is protected so that the editor subclass can read and
 * change the same items.
 */
package no.dravivio.client.gui.renderers;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JTable;

import no.dravivio.client.gui.table.AxxBaseRendererLabel;
import no.dravivio.client.gui.table.AxxTable;
import no.dravivio.client.gui.table.AxxTableRenderer;
import no.dravivio.client.gui.table.CellWrapper;
import no.dravivio.client.gui.table.IAxxTableCellRenderer;

public class CellWrapperRenderer extends AxxTableRenderer {

	protected Object[] items;
	private int width, height;
	private AxxTable table;

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		this.table=(AxxTable)table;
		try {
			// A value that is not a CellWrapper, or a getData call that fails, leaves items null,
			// so painting and sizing fall back.
			items = ((CellWrapper)value).getData();
		} catch(Throwable t) {
			items=null;
		}
		// Null is passed on so that the base renderer shows no content of its own; the items are
		// drawn in paintComponent.
		return super.getTableCellRendererComponent(table, null, isSelected, hasFocus, row, column);
	}

	public void paintComponent(Graphics g) {
		try {
			int y=0;
			no.dravivio.client.gui.table.CustomRenderer cr = table.getCustomRenderer();
			Color bg = getBackground();
			Color fg = getForeground();
			// Uses the size recorded by reshape: a height of 45 with 3 items gives bands of 15
			// pixels.
			int h = height/items.length;
			for(int i=0; i<items.length; i++) {
				AxxBaseRendererLabel r = (AxxBaseRendererLabel)(cr.getRenderer(table, items[i], 0, 0));
				((IAxxTableCellRenderer)r).getTableCellRendererComponent(table, items[i], false, false, 0, 0);
				r.setBackground(bg);
				r.setForeground(fg);
				r.setSize(width, h);
				// The shift is undone after each paint, so the next item's offset stays absolute
				// rather than adding up.
				g.translate(0, y);
				r.paintComponent(g);
				g.translate(0, -y);
				y+=h;
			}
		} catch(Throwable t) {}
	}

	public Dimension getPreferredSize() {
		try {
			no.dravivio.client.gui.table.CustomRenderer cr = table.getCustomRenderer();
			int width=0, height=0;
			for (int i=0; i < items.length; i++) {
				AxxBaseRendererLabel r = (AxxBaseRendererLabel)(cr.getRenderer(table, items[i], 0, 0));
				((IAxxTableCellRenderer)r).getTableCellRendererComponent(table, items[i], false, false, 0, 0);
				Dimension size = r.getPreferredSize();
				// Width and height are each the largest among the items, not a sum, so the
				// preferred height is that of the tallest single item.
				if (size.width > width) width = size.width;
				if (size.height > height) height = size.height;
			}
			return new Dimension(width, height);
		} catch (Throwable t) {
			return super.getPreferredSize();
		}
	}

	public void reshape(int x, int y, int width, int height) {
		// The size is kept here because paintComponent needs it to size and place each item's
		// label.
		this.width = width;
		this.height=height;
		super.reshape(x, y, width, height);
	}
}
