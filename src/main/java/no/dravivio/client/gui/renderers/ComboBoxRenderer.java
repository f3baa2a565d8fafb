package no.dravivio.client.gui.renderers;

import javax.swing.JComponent;

import no.dravivio.client.gui.table.GUIMOIDRenderer;
import no.dravivio.client.util.GUIMOID;

/**
 * Renderer for combo boxes of GUIMOIDs.
 */
public class ComboBoxRenderer extends GUIMOIDRenderer {

	/** Default text */
	protected String defaultText = "No item selected";

	/**
	 * Set the default text to be displayed.
	 * 
	 * @param text - the text to be displayed
	 */
	public void setDefaultText(String text) {
		defaultText = text;
	}

	/**
	 * Get the renderer component.
	 * 
	 * @param value - the MOID to be renderered.
	 * @return the renderer
	 */
	public JComponent getComponent(Object value) {
		JComponent comp = super.getComponent(value);
		// Null and "<Unknown>" show the default text. The null check comes first, which keeps
		// equals from being called on null.
		if ((!(value instanceof GUIMOID) && (value == null)) || value.equals("<Unknown>"))
			setText(defaultText);

		return comp;
	}

}
