/*
 * Shows an Integer percentage from 0 to 100 as a progress bar in a table cell, for table or
 * status-column use. The table supplies the row colors through AxxTable. A custom UI swaps the
 * bar's text colors depending on whether the row is selected. A value of exactly 100 is drawn as
 * an empty bar with no text, so finished rows look blank.
 */
package no.dravivio.client.gui.renderers;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.plaf.basic.BasicProgressBarUI;

import no.dravivio.client.gui.AxxProgressBar;
import no.dravivio.client.gui.table.AxxTable;

/**
 * Progressbar table renderer
 */
public class ProgressRenderer extends AxxProgressBar {
    /**
     * The table's selection colors, read once when the class loads; they are reused as the bar
     * fill and text colors.
     */
    private static final Color BG = UIManager.getColor("Table.selectionBackground");
    private static final Color FG = UIManager.getColor("Table.selectionForeground");

    private ProgUI ui = new ProgUI();

    public ProgressRenderer() {
        // Range 0 to 100, so the cell value maps straight onto the bar without scaling.
        super(0, 100);
        setBorder(new EmptyBorder(2, 6, 2, 6));
        setStringPainted(true);
        // A preferred width of only 10 lets the column width decide how wide the bar is; only the
        // height is kept from the default.
        setPreferredSize(new Dimension(10, getPreferredSize().height));
        setUI(ui);
    }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        // The value must be a non-null Integer; any other cell value fails the cast.
        int val = ((Integer) value).intValue();
        setStringPainted(val < 100);

        // Example: 100 gives stringPainted false and a bar value of 0, so nothing shows; 40 keeps
        // its text and fills 40 percent.
        if (val == 100) {
            val = 0;
        }
        ((AxxTable) table).setRendererColors(this, row, isSelected);
        // When the row is not selected, the selection background becomes the bar's fill color, so
        // the bar stands out from the plain row.
        if (!isSelected) setForeground(BG);

        // The UI reads this flag when painting, so it is set before setValue triggers the repaint.
        ui.setSelected(isSelected);
        setValue(val);
        return this;
    }

    /**
     * Overrides the two text colors BasicProgressBarUI uses over the filled and unfilled parts,
     * swapping them on selected rows so the text stays readable against the changed fill.
     */
    private class ProgUI extends BasicProgressBarUI {
        private boolean isSelected;

        protected Color getSelectionForeground() {
            return isSelected ? BG : FG;
        }

        protected Color getSelectionBackground() {
            return isSelected ? FG : BG;
        }

        public void setSelected(boolean selected) {
            this.isSelected = selected;
        }
    }
}
