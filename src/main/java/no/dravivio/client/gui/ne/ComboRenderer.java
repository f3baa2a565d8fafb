package no.dravivio.client.gui.ne;

import java.awt.Component;

import javax.swing.JList;

import no.dravivio.client.gui.table.GUIMOIDRenderer;
import no.dravivio.client.util.GUIMOID;

/**
 * Use this renderer with combobox containers if you need the more advanced capabilities of the
 * GUIMOIDRenderer, but is using a class that is not compatible with the GUIMOIDRenderer.
 * This class uses a GUIMOIDRenderer as delegate to render NE objects, and tries to render other
 * values as well. 
 */
public class ComboRenderer extends GUIMOIDRenderer {
	
	public ComboRenderer() {
		super();
	}
	
	/**
     * Configures and returns a component to paint the given cell.
     */
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean hasFocus) {
    	// GUIMOIDs use the full NE rendering. All other values show their text with no icon.
    	if (value instanceof GUIMOID) {    
    		return super.getListCellRendererComponent(list,value,index,isSelected,hasFocus);
    	}
    	else {
    		// The icon is cleared because a cell left by an earlier NE would otherwise still show
    		// it.
    		setIcon(null);
    		if (value != null) {
    			setText(value.toString());
    		}
    		else {
				setText("No item selected");
    		}
    		return this;   
    	}
    }
    
}
