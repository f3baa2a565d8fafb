package no.dravivio.client.gui.ne;

import javax.swing.JComponent;
import javax.swing.border.EmptyBorder;

import no.dravivio.client.gui.table.GUIMOIDRenderer;
import no.dravivio.client.util.GUIMOID;

/**
 * Renderer for combo boxes. This class renders small NE icons, images and string.
 */
class ComboBoxRenderer extends GUIMOIDRenderer {

    /**
     * Creates a new ComboBoxRenderer object.
     */
    public ComboBoxRenderer() {
    	super();
    	// A 1-pixel empty border gives padding around each cell.
    	setBorder(new EmptyBorder(1,1,1,1));    	
    }


    /**
     * Returns the component to use in this renderer for rendering
     * the specified object.
     *
     * @param value the value of the object
     * @return the component that is appropriate for rendering
     */
    public JComponent getComponent(Object value) {
        JComponent c = super.getComponent(value);
        
		// Only null gets the placeholder text. Other values keep the text set by the superclass.
		if (!(value instanceof GUIMOID) && value == null) {
			setText("No item selected");
		}        
        return c;
    }
}
