package no.dravivio.client.gui.renderers;

import java.awt.Component;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.ListCellRenderer;
import javax.swing.UIManager;

import no.dravivio.client.gui.GUIConstants;
import no.dravivio.client.gui.forms.AxxFormModel;
import no.dravivio.client.gui.forms.AxxFormNode;
import no.dravivio.client.gui.forms.IFormRenderer;
import no.dravivio.client.gui.table.AxxTableRenderer;
import no.dravivio.common.lang.TranslationManager;

/**
 * Class that behaves as a DateTime renderer within a table.
 */
public class DateTimeRenderer extends AxxTableRenderer implements ListCellRenderer, IFormRenderer {
    /**
     * Returns a Renderer for the JTable.
     *
     * @param table      the JTable.
     * @param value      the value to assign to the cell at <code>[row,
     *                   column]</code>.
     * @param isSelected true if cell is selected.
     * @param hasFocus   true if cell has focus.
     * @param row        the row of the cell to render.
     * @param column     the column of the cell to render.
     * @return the default table cell renderer.
     */
    public Component getTableCellRendererComponent(JTable table, Object value,
                                                   boolean isSelected, boolean hasFocus, int row, int column) {
        // The superclass prepares colours and border; this renderer is then handed back as the
        // cell component.
        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        return this;
    }

    /**
     * The pattern comes from the translation table, so the date layout follows the active
     * language; the one formatter instance is shared by every renderer.
     */
    private static final SimpleDateFormat formatter = new SimpleDateFormat(TranslationManager.getInstance().getString("$DATE_TIME_FORMAT"));
    private static final String NA = "--";
    private boolean indent = true;

    /**
     * Returns a Renderer for the JList.
     *
     * @param list         the JList.
     * @param value        the value to assign to the cell at <code>[row,
     *                     column]</code>.
     * @param index        the row of the cell to render.
     * @param isSelected   true if cell is selected.
     * @param cellHasFocus true if cell has focus.
     * @return the default table cell renderer.
     */
    public Component getListCellRendererComponent(JList list, Object value,
                                                  int index, boolean isSelected, boolean cellHasFocus) {
        setValue(value);
        // A list cell must be opaque, or the selection background set below is never painted.
        setOpaque(true);
        if (!isSelected) {
            setBackground(UIManager.getColor("List.background"));
            setForeground(UIManager.getColor("List.foreground"));
        } else {
            setBackground(UIManager.getColor("List.selectionBackground"));
            setForeground(UIManager.getColor("List.selectionForeground"));
        }
        // Indent only picks between the two border sets; focus still decides which border of the
        // pair is used.
        if (indent) {
            setBorder(!cellHasFocus ? GUIConstants.NO_CELL_BORDER : GUIConstants.FOCUS_CELL_BORDER);
        } else {
            setBorder(!cellHasFocus ? GUIConstants.NO_CELL_BORDER_NO_INDENT : GUIConstants.FOCUS_CELL_BORDER_NO_INDENT);
        }
        return this;
    }


    /**
     * Sets the value of the node
     *
     * @param o object An object containing the values.
     */
    public void setValue(Object o) {
        setText(formatDate(o));
    }

    /**
     * Formats an object to a date, returns empty string ("") if invalid
     */
    public static String formatDate(Object o) {
        if (o instanceof Date) {
            Date date = (Date) o;
            // Zero or negative epoch times show as "--" rather than a 1970 date.
            if (date.getTime() > 0) return formatter.format(date);
            else return NA;
        } else if (o instanceof Long) {
            long v = ((Long) o).longValue();
            // Same rule for raw millisecond values: 0 and below render as "--".
            if (v > 0) return formatter.format(new Date(v));
            else return NA;
        }
        // Null and any type other than Date or Long render as an empty cell, not as "--".
        return "";
    }

    /**
     * Returns a Component Renderer to be used for forms.
     *
     * @param cell      the component that requests the renderer.
     * @param model     the model of the node described in this renderer.
     * @param node      the node to render.
     * @param parameter valid 'data' parameters to set in the renderer.
     */
    public JComponent getFormComponent(Component cell, AxxFormModel model, AxxFormNode node, Object parameter) {
        // Forms get the same text as tables, so a form date follows the same "--" and empty-string
        // rules.
        setValue(parameter);
        return this;
    }

    /**
     * Sets if lines should be indented
     */
    public void setIndent(boolean en) {
        indent = en;
    }
}
