/*
 * Renders filter list entries: a String entry shows the filter icon with a "(from DB)" suffix, and
 * a GUIMOID shows its own icon and label with "(from NE)".
 */
package no.dravivio.client.appl.nl;

import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

import no.dravivio.client.gui.GUIConstants;
import no.dravivio.client.gui.table.AxxTable;
import no.dravivio.client.util.GUIMOID;
import no.dravivio.common.resource.ResourceService;

/**
 * One label instance is returned for every cell, so each call sets the colours again and, for the
 * two handled value types, the icon and text.
 */
class FilterRenderer extends JLabel implements ListCellRenderer {
    
    /**
     * Loaded once and shared by every renderer instance.
     */
    private static ImageIcon filterIcon = ResourceService.getInstance().getImage("FilterNE.gif");

    /**
     * Creates the label to use for cell rendering.
     */
    public FilterRenderer() {
        setBorder(GUIConstants.NO_CELL_BORDER);
        // JLabel is not opaque by default; without this the selection background would not be
        // painted.
        setOpaque(true);
    }

    /**
     * Get the renderer component to use.
     */
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean hasFocus) {

            // hasFocus is not used; only selection changes the colours.
            setBackground(isSelected ? AxxTable.SELECTION_BACKGROUND : AxxTable.BACKGROUND);
            setForeground(isSelected ? AxxTable.SELECTION_FOREGROUND : AxxTable.FOREGROUND);
            if (value instanceof String) {
                setIcon(filterIcon);
                setText(value.toString() + " (from DB)");
            }
            else {
                if(value instanceof GUIMOID){
                    GUIMOID guiMoid = (GUIMOID)value;
                    setIcon(guiMoid.getIcon());
                    setText(guiMoid.getLabel() + " (from NE)");
                }
            }
            return this;
    }
}
