// Stand-in for the JLoox 2D diagram library, written for this project from its callers in
// client.gui.map and client.appl.mapviewer; not the library.
package com.loox.jloox;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;

/**
 * One line of text, centred in its bounds, which follow the text.
 */
public abstract class LxAbstractText extends LxElement {

    private String text = "";
    private Font font = new Font("Dialog", Font.PLAIN, 12);
    private Color textColor = Color.black;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text == null ? "" : text;
        fit();
    }

    public Font getFont() {
        return font;
    }

    public void setFont(Font font) {
        this.font = font;
        fit();
    }

    public Color getTextColor() {
        return textColor;
    }

    public void setTextColor(Color textColor) {
        this.textColor = textColor;
        fireVisualChanged();
    }

    private void fit() {
        FontMetrics fm = java.awt.Toolkit.getDefaultToolkit().getFontMetrics(font);
        setSize(fm.stringWidth(text) + 4, fm.getHeight());
    }

    public void paintElement(Graphics2D g) {
        if (getPaint() != null) {
            g.setPaint(getPaint());
            g.fill(new java.awt.geom.Rectangle2D.Double(-width / 2, -height / 2, width, height));
        }
        g.setFont(font);
        g.setColor(textColor);
        FontMetrics fm = g.getFontMetrics();
        g.drawString(text, (float) (-fm.stringWidth(text) / 2.0), (float) (fm.getAscent() - fm.getHeight() / 2.0));
    }
}
