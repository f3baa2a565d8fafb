package no.dravivio.client.gui.table;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.border.Border;

import no.dravivio.client.gui.GUIConstants;
import no.dravivio.client.gui.LineBorderInset;
import no.dravivio.common.Env;
import no.dravivio.mgt.AxxUnit;

/**
 * Base of the cells of an AxxTable that both render and edit a value. Rendering is done with a
 * label that gets the row colours of the table, the value text (with its unit, if the constraints
 * have one) and a focus border; subclasses supply the editor component.
 */
public abstract class AxxTableRendererEditor extends AbstractCellEditor
    implements IAxxTableCellRenderer, IAxxTableCellEditor, IAxxTableCellConstraints {

    /** Insets of the cell content */
    public static final Insets INSETS = GUIConstants.INSETS;

    /** Border of a cell while it is edited */
    protected Border editorBorder = new LineBorderInset(Color.black, new Insets(INSETS.top, INSETS.left, INSETS.bottom, INSETS.right));

    /** The label rendering the value */
    protected AxxBaseRendererLabel label = new AxxBaseRendererLabel();

    /** Constraints of the rendered property */
    protected PropertyConstraint rConstraints;

    /** Constraints of the edited property */
    protected PropertyConstraint eConstraints;

    /** Configuration of the cell */
    protected Env config;

    public AxxTableRendererEditor() {
        // Each rendering then sets this border or the focus border.
        label.setBorder(GUIConstants.NO_CELL_BORDER);
    }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                                                   boolean hasFocus, int row, int column) {
        // Opaque so the row colour fills the cell.
        label.setOpaque(true);
        // An AxxTable picks the row colours itself; other tables get their selection colours.
        if (table instanceof AxxTable) {
            ((AxxTable) table).setRendererColors(label, row, isSelected);
        } else {
            label.setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
            label.setForeground(isSelected ? table.getSelectionForeground() : table.getForeground());
        }
        label.setText(getText(value));
        // The label shows whether the value is valid; here every value is.
        label.setValid(isValid(value));

        // Only a selected focused cell of a table showing cell focus gets the focus border.
        if (hasFocus && isSelected && table instanceof AxxTable && ((AxxTable) table).isShowCellFocus()) {
            label.setBorder(GUIConstants.FOCUS_CELL_BORDER);
        } else {
            // Reset for every cell, as the one label is shared by all cells and would keep the
            // focus border of an earlier one.
            label.setBorder(GUIConstants.NO_CELL_BORDER);
        }
        return label;
    }

    /**
     * The text shown for the value: empty for null, the unit label when the constraints have a
     * unit, otherwise the value's own text.
     */
    public String getText(Object value) {
        if (value == null) {
            return "";
        }
        AxxUnit unit = getUnit();
        // With a unit the unit labels the value, e.g. adding its sign.
        return unit != null ? unit.getLabel(value) : value.toString();
    }

    /**
     * The unit of the edited property, else of the rendered one, or null.
     */
    protected AxxUnit getUnit() {
        // The editor's unit comes before the renderer's; with neither the value's own text is
        // shown.
        if (eConstraints != null && eConstraints.getUnit() != null) {
            return eConstraints.getUnit();
        }
        return rConstraints != null ? rConstraints.getUnit() : null;
    }

    /**
     * Every value counts as valid here; subclasses may narrow this.
     */
    protected boolean isValid(Object value) {
        return true;
    }

    /**
     * Editing starts with a double click.
     */
    public int getClickCountToStart() {
        return 2;
    }

    public void setRendererConstraints(PropertyConstraint constraints) {
        rConstraints = constraints;
    }

    public void setEditorConstraints(PropertyConstraint constraints) {
        eConstraints = constraints;
    }

    public void setConfig(Env config) {
        this.config = config;
    }

    public void setForeground(Color color) {
        // The colour, state and size calls go to the label, which shows the last rendered value.
        label.setForeground(color);
    }

    public void setBackground(Color color) {
        label.setBackground(color);
    }

    public void setEnabled(boolean enabled) {
        label.setEnabled(enabled);
    }

    public Dimension getPreferredSize() {
        return label.getPreferredSize();
    }

    public void setSize(Dimension size) {
        label.setSize(size);
    }

    /**
     * Paints the label as last rendered, for the tool tip.
     */
    public void paintTooltip(Graphics g) {
        label.paint(g);
    }
}
