package no.dravivio.client.gui;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;

/**
 * Icon made of a base image with small overlay images on it, one per position: 0 top left,
 * 1 top right, 2 bottom left, 3 bottom right, 4 centre. An overlay larger than half the base is
 * scaled down to half with the given java.awt.Image scale hints.
 */
public class AxxOverlayIcon extends ImageIcon {

    /**
     * Positions run from 0 to 4. Any other position throws ArrayIndexOutOfBoundsException in
     * setOverlayImage.
     */
    private static final int POSITIONS = 5;

    private Image base;
    private Image[] overlays = new Image[POSITIONS];
    private int hints;

    public AxxOverlayIcon(Image base, Image overlay, int position) {
        this(base, overlay, position, Image.SCALE_DEFAULT);
    }

    public AxxOverlayIcon(Image base, Image overlay, int position, int hints) {
        // Shows the plain base until the overlay is composed at the end of the constructor.
        super(base);
        this.base = base;
        this.hints = hints;
        setOverlayImage(overlay, position);
    }

    /**
     * The base image alone.
     */
    public ImageIcon getBaseIcon() {
        // A new icon on the base image, without the overlays.
        return new ImageIcon(base);
    }

    public void setBaseImage(Image base) {
        this.base = base;
        compose();
    }

    /**
     * Sets the overlay at the position; null removes it.
     */
    public void setOverlayImage(Image overlay, int position) {
        overlays[position] = overlay;
        compose();
    }

    private void compose() {
        // Each compose starts again from the base, so removing or replacing an overlay needs no
        // undo.
        ImageIcon b = new ImageIcon(base);
        int w = b.getIconWidth();
        int h = b.getIconHeight();
        // ImageIcon reports a size below 1 when the image could not be loaded. The base is then
        // shown without overlays.
        if (w <= 0 || h <= 0) {
            setImage(base);
            return;
        }
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.drawImage(b.getImage(), 0, 0, null);
        for (int i = 0; i < POSITIONS; i++) {
            if (overlays[i] == null) {
                continue;
            }
            ImageIcon o = new ImageIcon(overlays[i]);
            int ow = o.getIconWidth();
            int oh = o.getIconHeight();
            Image oi = o.getImage();
            // Both sides go to half the base, not keeping proportions: on a 16x16 base, a 12x6
            // overlay is drawn 8x8.
            if (ow > w / 2 || oh > h / 2) {
                ow = Math.max(1, w / 2);
                oh = Math.max(1, h / 2);
                // Wrapping the image in an ImageIcon waits for the scaled image to load before it
                // is drawn.
                oi = new ImageIcon(oi.getScaledInstance(ow, oh, hints)).getImage();
            }
            // On a 16x16 base, an 8x8 overlay at position 3 goes to (8, 8) and at position 4 to
            // (4, 4).
            int x = (i == 1 || i == 3) ? w - ow : (i == 4 ? (w - ow) / 2 : 0);
            int y = (i == 2 || i == 3) ? h - oh : (i == 4 ? (h - oh) / 2 : 0);
            g.drawImage(oi, x, y, null);
        }
        g.dispose();
        setImage(img);
    }
}
