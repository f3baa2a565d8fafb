package no.dravivio.client.gui.table;

import java.awt.Component;
import java.awt.Font;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.border.Border;

import no.dravivio.client.gui.GUIConstants;

/**
 * Renders the property names of a vertical AxxTable: the user label of the property if it has
 * one, indented, and in bold for simple editable properties, as the column headers of a
 * horizontal table show them.
 */
public class NameRenderer extends AxxTableRenderer {

    private Map<String, PropertyConstraint> constraints;
    private Border border;
    private Border focusBorder;
    private Font plain;
    private Font bold;

    /**
     * @param indent pixels between the cell edge and the name
     */
    public NameRenderer(int indent) {
        border = BorderFactory.createCompoundBorder(GUIConstants.NO_CELL_BORDER, BorderFactory.createEmptyBorder(0, indent, 0, 0));
        focusBorder = BorderFactory.createCompoundBorder(GUIConstants.FOCUS_CELL_BORDER, BorderFactory.createEmptyBorder(0, indent, 0, 0));
        // Both fonts are taken once from the renderer's font when it is made.
        plain = getFont();
        bold = plain.deriveFont(Font.BOLD);
    }

    public void setConstraints(Map<String, PropertyConstraint> constraints) {
        this.constraints = constraints;
    }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        // The value is the property name; its constraint picks the label, the font and the
        // tooltip.
        PropertyConstraint pc = constraints != null && value != null ? constraints.get(value) : null;
        Object name = value;
        if (pc != null && pc.getUserLabel() != null) {
            name = pc.getUserLabel();
        }
        super.getTableCellRendererComponent(table, name, isSelected, hasFocus, row, column);
        // The table must be an AxxTable, or the cast fails.
        setBorder(hasFocus && isSelected && ((AxxTable) table).isShowCellFocus() ? focusBorder : border);
        // Bold marks properties edited in the cell itself: editable and neither complex nor a
        // table.
        setFont(pc != null && pc.isEditable() && !pc.isComplex() && !pc.isTable() ? bold : plain);
        if (pc != null && pc.getDescription() != null) {
            setToolTipText(pc.getDescription());
        }
        return this;
    }
}
