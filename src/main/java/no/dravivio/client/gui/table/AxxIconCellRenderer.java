package no.dravivio.client.gui.table;

import javax.swing.Icon;

/**
 * Renders the values of a column as text after a fixed icon.
 */
public class AxxIconCellRenderer extends AxxTableRenderer {

    public AxxIconCellRenderer(Icon icon) {
        // Set once; every cell of the column shows this icon.
        setIcon(icon);
    }
}
