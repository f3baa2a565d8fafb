package no.dravivio.client.gui;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.SystemColor;

import javax.swing.border.EmptyBorder;

/**
 * Flat one pixel border in the shadow color, as around an entry field.
 */
public class EntryBorder extends EmptyBorder {

    public EntryBorder() {
        super(1, 1, 1, 1);
    }

    public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
        g.setColor(SystemColor.controlShadow);
        // drawRect covers width + 1 pixels, so drawing from width - 1 keeps the right and bottom
        // lines inside the one-pixel insets.
        g.drawRect(x, y, width - 1, height - 1);
    }
}
