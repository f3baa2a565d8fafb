/*
 * Draws each row of a list as a label with a per-row status icon. clearTicks creates one blank
 * icon per row, and tick fills the slots in order with a success or error icon. clearTicks has to
 * run before the first tick or render, because until then the icon array is null.
 */
package no.dravivio.client.gui.wizard;

import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

import no.dravivio.common.resource.ResourceService;

class CellRenderer extends JLabel implements ListCellRenderer {

	private ImageIcon[] ticks;
	private ImageIcon ok;
	private ImageIcon error;
	private ImageIcon blank;
	private int ticked = 0;

	public CellRenderer() {
		ResourceService svc = ResourceService.getInstance();		
		blank = svc.getImage("tiny/Blank.gif");
		ok = svc.getImage("tiny/Acked.gif");
		error  = svc.getImage("tiny/Delete.gif");
	}
	
	public void clearTicks(int num) {
		ticked = 0;
		ticks  = new ImageIcon[num];
		for (int i=0; i<num; i++) {
			ticks[i] = blank;
		}		
	}

	public void tick(int value) {
		// Ticks beyond the row count are ignored; value 1 gives the success icon and any other
		// value gives the error icon.
		if (ticked < ticks.length) {
			ticks[ticked++] = (value == 1) ? ok : error;
		}
	}

	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean hasFocus) {
		// The row index picks the icon, so the array has to be at least as long as the list.
		setIcon(ticks[index]);			
		setText((String)value);
		return this;
	}
}
