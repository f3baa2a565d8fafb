package no.dravivio.client.gui.table;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;

/**
 * Header renderer that writes the column names upwards, for tables with many narrow columns. As
 * a mouse listener of the header it sorts an AxxTable on the clicked column; a second click on
 * the same column turns the order round.
 */
public class RotatedColumnRenderer extends JLabel implements TableCellRenderer, MouseListener, MouseMotionListener {

    private JTable table;
    /** Model index of the column pressed, -1 when a drag cancelled the click */
    private int armedColumn = -1;

    public RotatedColumnRenderer(JTable table) {
        this.table = table;
        setOpaque(true);
        setBorder(UIManager.getBorder("TableHeader.cellBorder"));
    }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        JTableHeader header = table.getTableHeader();
        if (header != null) {
            setFont(header.getFont());
            setForeground(header.getForeground());
            setBackground(header.getBackground());
        }
        setText(value != null ? value.toString() : "");
        return this;
    }

    /**
     * The width of one line of text and the height of the whole text.
     */
    public Dimension getPreferredSize() {
        FontMetrics fm = getFontMetrics(getFont());
        Insets insets = getInsets();
        // Width and height are swapped for the turned text. With font height 15, insets of 1 and
        // text 80 wide: 17 by 86, with 4 pixels to spare along the text.
        return new Dimension(fm.getHeight() + insets.left + insets.right, fm.stringWidth(getText()) + insets.top + insets.bottom + 4);
    }

    protected void paintComponent(Graphics g) {
        // Drawn on a copy of the graphics, so the translation and rotation do not reach later
        // header painting; disposed at the end.
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setColor(getBackground());
        g2.fillRect(0, 0, getWidth(), getHeight());
        FontMetrics fm = g2.getFontMetrics(getFont());
        Insets insets = getInsets();
        g2.setFont(getFont());
        g2.setColor(getForeground());
        // Turned a quarter round counter-clockwise about the bottom left corner, the text runs
        // upwards from the bottom of the cell, centred across its width.
        int x = (getWidth() - fm.getHeight()) / 2 + fm.getAscent();
        // The baseline starts 2 pixels above the bottom inset, half of the 4 spare pixels of
        // getPreferredSize. With width 20, font height 15 and ascent 12, x is 2 + 12 = 14 and the
        // glyphs span 2 to 17.
        g2.translate(x, getHeight() - insets.bottom - 2);
        g2.rotate(-Math.PI / 2);
        g2.drawString(getText(), 0, 0);
        g2.dispose();
    }

    public void mousePressed(MouseEvent e) {
        int index = table.getTableHeader().columnAtPoint(e.getPoint());
        // A press outside any column arms nothing; the model index is kept because sorting goes by
        // the model's column name.
        armedColumn = index >= 0 ? table.convertColumnIndexToModel(index) : -1;
    }

    public void mouseReleased(MouseEvent e) {
        if (armedColumn != -1 && table instanceof AxxTable && ((AxxTable) table).isAllowSorting()) {
            AxxTable t = (AxxTable) table;
            String name = table.getModel().getColumnName(armedColumn);
            // Another column sorts ascending; the sorted column turns its order, ascending to
            // descending and back.
            boolean ascending = !name.equals(t.getSortColumn()) || !t.isSortAscending();
            // Editing is stopped and the selection cleared before the rows are reordered, so
            // neither is left on a row that has moved.
            t.editingStopped(null);
            t.clearSelection();
            t.setSortColumn(name, ascending);
            table.getTableHeader().repaint();
        }
        // Reset on every release, so a press without sort, or a press outside any column, leaves
        // nothing armed.
        armedColumn = -1;
    }

    public void mouseDragged(MouseEvent e) {
        // Moving or resizing a column is no click
        armedColumn = -1;
    }

    public void mouseClicked(MouseEvent e) {
    }

    public void mouseEntered(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
    }

    public void mouseMoved(MouseEvent e) {
    }
}
