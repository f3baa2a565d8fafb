package no.dravivio.client.gui.border;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.EmptyBorder;

import no.dravivio.client.gui.GUIConstants;

/**
 * Border of the list or table cell with focus: the focus line drawn around the cell, taking the
 * same room as an EmptyBorder with the given insets, so the content does not move when the focus
 * does.
 */
public class CellFocusBorder extends EmptyBorder {

    public CellFocusBorder(Insets insets) {
        // The insets reserve the room. Only the painting differs from a plain EmptyBorder.
        super(insets);
    }

    public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
        // Drawn over the full given bounds. The space taken comes from this border's insets.
        GUIConstants.FOCUS_CELL_BORDER_NO_INDENT.paintBorder(c, g, x, y, width, height);
    }
}
