/*
 * Paints a table cell's text as a hyperlink and tracks the mouse through IAxxCellListener
 * callbacks. Entering or moving inside a cell calls hover with true, exiting with false; hover
 * stores the cell, decides whether the pointer lies over the text, switches the table cursor and
 * repaints the cell. The next render of that cell then underlines it, which HyperlinkEditor checks
 * before opening a link.
 */
package no.dravivio.client.gui.renderers;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.Icon;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import no.dravivio.client.gui.AxxCellEvent;
import no.dravivio.client.gui.AxxHyperlink;
import no.dravivio.client.gui.GUIConstants;
import no.dravivio.client.gui.table.AxxTable;
import no.dravivio.client.gui.table.IAxxCellListener;
import no.dravivio.client.gui.table.IAxxTableCellRenderer;

/**
 * Renders a text string as a hyperlink.
 */
public class HyperlinkRenderer extends AxxHyperlink implements IAxxTableCellRenderer, IAxxCellListener {
    protected boolean allowHover = true;
    protected boolean hover = false;
    protected int hoverRow = -1;
    protected int hoverCol = -1;

    public HyperlinkRenderer() {
        super("", null, false);
        setBorder(GUIConstants.NO_CELL_BORDER);
        setOpaque(true);
    }

    public Component getTableCellRendererComponent(JTable table,
                                                   Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        ((AxxTable)table).setRendererColors(this, row, isSelected);
        setText(value != null ? value.toString() : "");

        // Underline only for the one cell recorded by the last hover call.
        if (allowHover && hover && row == hoverRow && column == hoverCol) {
            setUnderlineOn(true);
            if (!isSelected) {  // prevents ruining selected color
                setForeground(getHighlightColor());
            }
        } else {
            setUnderlineOn(false);
        }

        // A focused cell that is not selected, or a table not showing cell focus, keeps the border
        // set by the previous call.
        if (!hasFocus) {
            setBorder(GUIConstants.NO_CELL_BORDER);
        } else if (isSelected && ((AxxTable)table).isShowCellFocus()) {
            setBorder(GUIConstants.FOCUS_CELL_BORDER);
        }

        return this;
    }

    protected void hover(AxxCellEvent e, boolean hover) {
        AxxTable table = (AxxTable) e.getSource();
        int row = e.getRow();
        int column = e.getColumn();
        String value = getText();

        hoverRow = row;
        hoverCol = column;

        if (hover && allowHover && value != null) {
            Rectangle r = table.getCellRect(row, column, true);
            int x = e.getEvent().getX();
            // Right edge of the link: cell x plus text width, plus icon width and gap when there
            // is an icon. For a cell at x=100 with text 60 pixels wide and no icon, a left inset
            // of 2 gives the hand cursor for mouse x up to 162.
            int width = r.x + SwingUtilities.computeStringWidth(getFontMetrics(getFont()), value);
            Icon icon = getIcon();
            if (icon != null) {
                width += icon.getIconWidth() + getIconTextGap();
            }
            if (x <= width + getInsets().left) {
                this.hover = true;
                table.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            } else {
                // Assigns the parameter, not the field, so the reset below clears the field and
                // the cursor.
                hover = false;
            }
        }

        if (!hover || !allowHover) {
            // reset the cell
            this.hover = false;
            table.setCursor(null);
        }

        // Repaints the cell so the underline change shows.
        Rectangle r = table.getCellRect(row, column, true);
        table.repaint(r);
    }

    /** Cell was entered. */
    public void cellEntered(AxxCellEvent e) {
        insideCell(e);
    }

    /** Cell was exited. */
    public void cellExited(AxxCellEvent e) {
        hover(e, false);
    }

    /** Gets called a lot. Sets the cursor to hand cursor if over the link text to signal hyperlink */
    public void insideCell(AxxCellEvent e) {
        hover(e, true);
    }

    public void paintTooltip(Graphics g) {
        this.paint(g);
    }

    public boolean isHovering() {
        return hover;
    }
}
