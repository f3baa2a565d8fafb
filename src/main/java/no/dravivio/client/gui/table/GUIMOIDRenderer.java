package no.dravivio.client.gui.table;

import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

import no.dravivio.client.util.GUIMOID;
import no.dravivio.mgt.MOID;

/**
 * Renders MOIDs with the icon and label of their GUIMOID, in tables, lists and as a plain label.
 * Other values are shown as text without icon.
 */
public class GUIMOIDRenderer extends AxxTableRenderer implements ListCellRenderer {

    /** Show the base icon and label, without state overlay */
    protected boolean useBaseIcon = false;

    public void setUseBaseIcon(boolean useBaseIcon) {
        this.useBaseIcon = useBaseIcon;
    }

    /**
     * Shows the icon and label of the MOID; null clears them.
     */
    public void setMOID(MOID moid) {
        // MOIDs without a GUIMOID are shown as their text without icon; null shows an empty label.
        GUIMOID guiMoid = GUIMOID.getInstance(moid);
        if (guiMoid != null) {
            setIcon(useBaseIcon ? guiMoid.getBaseIcon() : guiMoid.getIcon());
            setText(useBaseIcon ? guiMoid.getBaseLabel() : guiMoid.getLabel());
        } else {
            setIcon(null);
            setText(moid != null ? moid.toString() : "");
        }
    }

    /**
     * Sets this renderer up for the value and returns it.
     */
    public JComponent getComponent(Object value) {
        if (value instanceof MOID) {
            setMOID((MOID) value);
        } else {
            setIcon(null);
            setText(value != null ? value.toString() : "");
        }
        return this;
    }

    protected void setValue(Object value) {
        getComponent(value);
        // Validity is judged on the value itself, not on the label shown for it.
        setValid(isValid(value));
    }

    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        getComponent(value);
        // Opaque only when selected, so unselected rows show the list's own background through the
        // label.
        setOpaque(isSelected);
        setBackground(isSelected ? list.getSelectionBackground() : list.getBackground());
        setForeground(isSelected ? list.getSelectionForeground() : list.getForeground());
        // The list's font and colours are set on every call, since this one label serves every
        // row.
        setFont(list.getFont());
        setEnabled(list.isEnabled());
        return this;
    }
}
