/*
 * Paints a color as a black-framed swatch on top of the normal label painting. The Color setter
 * clears the text, while the CompositeColor setter shows a sample word in the composite's
 * foreground color so the color pair can be judged together.
 */
package no.dravivio.client.gui;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JLabel;

import no.dravivio.mgt.funcfac.CompositeColor;

/**
 * Label showing a color as a framed swatch; a composite color shows sample text in its
 * foreground on its background.
 */
public class AxxColorLabel extends JLabel {

    private static final String SAMPLE = "Abc";

    /**
     * Fill color of the swatch; while null, only the plain label is painted.
     */
    private Color color;

    public AxxColorLabel() {
        setOpaque(true);
        setHorizontalAlignment(CENTER);
    }

    public void setColor(Color color) {
        this.color = color;
        setText(null);
        repaint();
    }

    public void setColor(CompositeColor color) {
        this.color = color.getBackgroundColor();
        setText(SAMPLE);
        setForeground(color.getForegroundColor());
        repaint();
    }

    protected void paintComponent(Graphics g) {
        // The foreground is read before the superclass paints, and the text is drawn again
        // afterwards because the fill covers what the superclass drew.
        Color fg = getForeground();
        super.paintComponent(g);
        if (color != null) {
            int w = getWidth();
            int h = getHeight();
            g.setColor(Color.black);
            // Example: a 40x20 label gets a frame from (2,2) to (37,17) and a 34x14 fill from
            // (3,3), just inside the frame.
            g.drawRect(2, 2, w - 5, h - 5);
            g.setColor(color);
            g.fillRect(3, 3, w - 6, h - 6);
            if (getText() != null) {
                g.setColor(fg);
                g.setFont(getFont());
                int tw = g.getFontMetrics().stringWidth(getText());
                // Centered on the measured text width; the baseline is half of height plus ascent,
                // one pixel up, so h=20 and ascent 12 give y=15.
                g.drawString(getText(), (w - tw) / 2, (h + g.getFontMetrics().getAscent()) / 2 - 1);
            }
        }
    }
}
