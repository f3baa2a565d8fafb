/*
 * Lets HyperlinkRenderer set up the cell first, then swaps in the GUIMOID's label and icon when
 * the value yields one.
 */
package no.dravivio.client.gui.renderers;

import java.awt.Component;

import javax.swing.JTable;

import no.dravivio.client.util.GUIMOID;
import no.dravivio.mgt.MOID;

/**
 * Renders a MOID as a hyperlink with the icon and label of its GUIMOID.
 */
public class MOIDHyperlinkRenderer extends HyperlinkRenderer {

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        GUIMOID guiMoid = value instanceof MOID ? GUIMOID.getInstance((MOID) value) : null;
        if (guiMoid != null) {
            setText(guiMoid.getLabel());
            setIcon(guiMoid.getIcon());
        } else {
            // Clears any icon left from an earlier cell; the text set by the superclass stays.
            setIcon(null);
        }
        return this;
    }
}
