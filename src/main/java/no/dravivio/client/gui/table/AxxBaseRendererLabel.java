/*
 * Draws a JLabel and, while it is flagged not valid, paints a red dotted zigzag under its text as
 * an error mark; callers switch the mark with setValid.
 */
package no.dravivio.client.gui.table;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Stroke;

import javax.swing.JLabel;

/**
 * super class for warning and information label to be used by renderers
 */
public class AxxBaseRendererLabel extends JLabel {
    /**
     * A zero-length dash with a square cap paints a single pixel, so this stroke gives one dot
     * every 4 pixels; underline2 gives one every 2 pixels.
     */
    private static final Stroke underline1 =
        new BasicStroke(1f,
                        BasicStroke.CAP_SQUARE,
                        BasicStroke.JOIN_BEVEL,
                        0.0f,
                        new float[] { 0.0f, 4.0f },
                        0.0f);
    private static final Stroke underline2 =
        new BasicStroke(1f,
                        BasicStroke.CAP_SQUARE,
                        BasicStroke.JOIN_BEVEL,
                        0.0f,
                        new float[] { 0.0f, 2.0f },
                        0.0f);
    private static final int BORDER_WIDTH = 7;
    private boolean valid = true;
    private boolean warning = true;

    public AxxBaseRendererLabel() {
        super();
    }

    @Override
    public void paintComponent(Graphics g) {
        super.paintComponent(g);
        if (!isValid()) {
            Graphics2D g2 = (Graphics2D)g;
            FontMetrics fm = g2.getFontMetrics();
            // The underline spans the text plus a 7 pixel margin; empty text gives exactly 7, so a
            // fixed 42 keeps the mark visible. Example: text 30 pixels wide gives 37.
            int width = fm.stringWidth(getText()) + BORDER_WIDTH;
            if (width == BORDER_WIDTH) {
                width = 42;
            }
            g2.setColor(Color.red);
            int h = getHeight() - 1;

            // The three rows are each offset by one pixel in x and y and use different dot
            // spacing, so together they form a zigzag along the bottom edge.
            g2.setStroke(underline1);
            g2.drawLine(5, h - 2, width - 1, h - 2);
            g2.drawLine(7, h, width, h);

            g2.setStroke(underline2);
            g2.drawLine(6, h - 1, width - 1, h - 1);
        }
    }

    /**
     * Overrides the AWT isValid, so any caller of isValid on this component sees this flag, not
     * only paintComponent.
     */
    @Override
    public boolean isValid() {
        return valid;
    }

    public boolean isWarning() {
        return warning;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    public void setWarning(boolean warning) {
        this.warning = warning;
    }
}
