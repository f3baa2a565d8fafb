/*
 * Paints an optional image pinned to the lower right corner, after the normal panel background and
 * before the child components are drawn over it.
 */
package no.dravivio.client.gui;

import java.awt.Graphics;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

/**
 * Panel with an image drawn in its lower right corner behind its components.
 */
public class AxxBackdropPanel extends JPanel {

    private ImageIcon backdrop;

    public AxxBackdropPanel() {
        this(null);
    }

    /**
     * The argument is cast, so a non-null object that is not an ImageIcon throws
     * ClassCastException.
     */
    public AxxBackdropPanel(Object backdrop) {
        this.backdrop = (ImageIcon) backdrop;
    }

    public void setBackdropImage(ImageIcon backdrop) {
        this.backdrop = backdrop;
        repaint();
    }

    protected void paintComponent(Graphics g) {
        // Painting the background first keeps it from covering the image.
        super.paintComponent(g);
        if (backdrop != null) {
            // For a 400 by 300 panel and a 64 by 48 image the image is drawn at (336, 252).
            g.drawImage(backdrop.getImage(), getWidth() - backdrop.getIconWidth(),
                        getHeight() - backdrop.getIconHeight(), this);
        }
    }
}
