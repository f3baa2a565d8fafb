package no.dravivio.client.gui.renderers;

import java.awt.Component;

import javax.swing.JList;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

import no.dravivio.client.gui.GUIConstants;
import no.dravivio.client.util.GUIMOID;
import no.dravivio.mgt.MOID;

/**
 * Combo renderer that indents level-two MOIDs.
 */
public class ComboBoxIndentRenderer extends ComboBoxRenderer {

	/** Level one graphics */
	public static final String LEVEL_ONE = "Level_One";
	
	/** Level two graphics*/
	public static final String LEVEL_TWO = "Level_Two";

	/** Indent border */
	private static final Border INSET_BORDER = new EmptyBorder(1, 16, 1, 6);

	/**
	 * Configure the renderer. Level two items are indented.
	 * 
	 * @param list - the list that contains the item
	 * @param value - the item to be rendered
	 * @param index - the index in the list
	 * @param isSelected - whether the item is selected or not
	 * @param cellHasFocus - whether the item has the focus
	 * @return renderer
	 */
	public Component getListCellRendererComponent(JList list, Object value, int index,
	boolean isSelected, boolean cellHasFocus) {

		if (value instanceof MOID) {
			// Assumes every MOID here is a GUIMOID with non-null user data.
			if (((GUIMOID)value).getUserData().equals(LEVEL_TWO))
				setBorder(INSET_BORDER);
			else
				setBorder(GUIConstants.NO_CELL_BORDER);
			super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		} else {
			setBorder(GUIConstants.NO_CELL_BORDER);
			setIcon(null);
			setText("No item selected");
		}

		return this;
	}
}
