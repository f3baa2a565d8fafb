package no.dravivio.client.gui.table;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.table.TableCellRenderer;

/**
 * Cell renderer of an AxxTable; the table paints the full content of a truncated cell as its
 * tooltip through this interface.
 */
public interface IAxxTableCellRenderer extends TableCellRenderer {

    /**
     * Size the rendered cell wants; a cell smaller than this has truncated content.
     */
    public Dimension getPreferredSize();

    public void setSize(Dimension size);

    public void setForeground(Color color);

    public void setBackground(Color color);

    /**
     * Paints the rendered cell into the tooltip.
     */
    public void paintTooltip(Graphics g);
}
