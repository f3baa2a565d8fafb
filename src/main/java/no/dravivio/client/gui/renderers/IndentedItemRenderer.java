/*
 * Renders each list item as its text in an opaque label with a fixed border, using list colours
 * for normal and selected items. Focus and index are ignored.
 */
package no.dravivio.client.gui.renderers;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.UIManager;

import no.dravivio.client.gui.GUIConstants;

/**
 * List cell renderer that displays items with an indenting cell border.
 */
public class IndentedItemRenderer extends JLabel implements ListCellRenderer {
    /**
     * Read once from UIManager when the class is initialised, so later look-and-feel changes do
     * not reach this renderer.
     */
    private static final Color BACKGROUND = UIManager.getColor("List.background");
    private static final Color FOREGROUND = UIManager.getColor("List.foreground");
    private static final Color SELECTION_BACKGROUND = UIManager.getColor("List.selectionBackground");
    private static final Color SELECTION_FOREGROUND = UIManager.getColor("List.selectionForeground");

    public IndentedItemRenderer() {
        setBorder(GUIConstants.NO_CELL_BORDER);
        setOpaque(true);
    }

    public Component getListCellRendererComponent(JList list, Object value,
                                                  int index, boolean isSelected, boolean cellHasFocus) {
        setBackground(isSelected ? SELECTION_BACKGROUND : BACKGROUND);
        setForeground(isSelected ? SELECTION_FOREGROUND : FOREGROUND);
        // A null item shows as empty text.
        setText(value != null ? value.toString() : "");
        return this;
    }
}
