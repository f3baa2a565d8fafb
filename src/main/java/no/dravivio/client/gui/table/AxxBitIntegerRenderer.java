package no.dravivio.client.gui.table;

import java.awt.Component;

import javax.swing.JList;
import javax.swing.ListCellRenderer;

import no.dravivio.common.val.AxxBitInteger;
import no.dravivio.common.val.AxxBitIntegerConstraint;

/**
 * Renders a bit integer as the labels of its set bits, separated by commas, in tables and combo
 * boxes. Without a constraint the number itself is shown.
 */
public class AxxBitIntegerRenderer extends AxxTableRenderer implements ListCellRenderer {

    protected void setValue(Object value) {
        if (value instanceof AxxBitInteger && ((AxxBitInteger) value).getConstraint() instanceof AxxBitIntegerConstraint) {
            AxxBitInteger bi = (AxxBitInteger) value;
            AxxBitIntegerConstraint cons = (AxxBitIntegerConstraint) bi.getConstraint();
            // The value must be a Long; any other type throws.
            long bits = ((Long) bi.getValue()).longValue();
            String[] labels = cons.getLabels();
            long[] values = cons.getLabelValues();
            StringBuffer text = new StringBuffer();
            for (int i = 0; i < labels.length; i++) {
                // As in AxxBitIntegerPanel, a label is set when its value shares a bit with the value.
                if ((bits & values[i]) != 0) {
                    if (text.length() > 0) text.append(", ");
                    text.append(labels[i]);
                }
            }
            // A single space instead of empty text keeps the height of a label with text.
            setText(text.length() > 0 ? text.toString() : " ");
            setValid(true);
        } else {
            super.setValue(value);
        }
    }

    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        setValue(value);
        // Opaque only when selected, so unselected rows show the list's own background.
        setOpaque(isSelected);
        setBackground(isSelected ? list.getSelectionBackground() : list.getBackground());
        setForeground(isSelected ? list.getSelectionForeground() : list.getForeground());
        return this;
    }
}
