package no.dravivio.client.gui;

import java.awt.FontMetrics;
import java.awt.Graphics;

import javax.swing.JViewport;
import javax.swing.UIManager;

/**
 * Viewport that can show a message, such as a wait text, centred over its view.
 */
public class AxxViewport extends JViewport {

    /** Text shown while the content of the view is being fetched. */
    public static final String WAITTEXT = "$PLEASE_WAIT";

    private String text;

    /**
     * Shows the text over the view; null or empty removes it.
     */
    public void setText(String text) {
        // Translated once here rather than on every paint.
        this.text = (text == null || text.length() == 0) ? null : AxxMenuItem.translate(text);
        repaint();
    }

    protected void paintChildren(Graphics g) {
        // Drawn after the children so the text lies on top of the view.
        super.paintChildren(g);
        if (text != null) {
            FontMetrics fm = g.getFontMetrics();
            g.setColor(UIManager.getColor("textInactiveText"));
            // The baseline is half of height plus ascent, which centres the glyphs: a height of
            // 100 and an ascent of 12 give a baseline of 56.
            g.drawString(text, (getWidth() - fm.stringWidth(text)) / 2, (getHeight() + fm.getAscent()) / 2);
        }
    }
}
