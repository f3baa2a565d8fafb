package no.dravivio.client.gui;

import java.awt.Image;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

import no.dravivio.common.resource.ResourceService;

/**
 * Label showing an icon given by its resource name after its text; icons larger than MAX_SIZE
 * are scaled down to it.
 */
public class AxxScalableIconLabel extends JLabel {

    private static final int MAX_SIZE = 32;

    public AxxScalableIconLabel(String text) {
        super(AxxMenuItem.translate(text));
        // Text on the left, icon on its right.
        setHorizontalTextPosition(LEFT);
    }

    /**
     * Shows the named icon; an empty name or a missing icon shows none.
     */
    public void setIcon(String name) {
        ImageIcon icon = null;
        if (name != null && name.length() > 0) {
            icon = ResourceService.getInstance().getImage(name);
        }
        if (icon != null && (icon.getIconWidth() > MAX_SIZE || icon.getIconHeight() > MAX_SIZE)) {
            // Keeps proportions: a 64x48 icon gets scale 0.5 and becomes 32x24. Smaller icons are
            // never enlarged.
            double scale = Math.min((double) MAX_SIZE / icon.getIconWidth(), (double) MAX_SIZE / icon.getIconHeight());
            // At least 1 pixel, so 1000x10 becomes 32x1 rather than 32x0.
            int w = Math.max(1, (int) (icon.getIconWidth() * scale));
            int h = Math.max(1, (int) (icon.getIconHeight() * scale));
            icon = new ImageIcon(icon.getImage().getScaledInstance(w, h, Image.SCALE_SMOOTH));
        }
        // The Icon overload of JLabel; null clears the icon.
        setIcon(icon);
    }
}
