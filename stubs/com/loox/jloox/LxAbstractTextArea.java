// Stand-in for the JLoox 2D diagram library, written for this project from its callers in
// client.gui.map and client.appl.mapviewer; not the library.
package com.loox.jloox;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Lines of text in a box: filled with its paint, outlined with its line style, the text set in
 * by the border sizes and offsets and aligned 0 left, 1 centre, 2 right.
 */
public abstract class LxAbstractTextArea extends LxElement {

    private String text = "";
    private Font font = new Font("Dialog", Font.PLAIN, 12);
    private Color textColor = Color.black;
    private int alignment;
    private int borderWidth = 2, borderHeight = 2, offsetX, offsetY;

    public LxAbstractTextArea() {
        setSize(80, 20);
        setLineThickness(0);
    }

    public LxAbstractTextArea(LxContainer parent) {
        this(parent, null);
    }

    public LxAbstractTextArea(Rectangle2D r) {
        this(null, r);
    }

    public LxAbstractTextArea(LxContainer parent, Rectangle2D r) {
        this();
        if (r != null)
            setBounds(r.getX(), r.getY(), r.getWidth(), r.getHeight());
        if (parent != null)
            parent.add(this);
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text == null ? "" : text;
        fireVisualChanged();
    }

    public Font getFont() {
        return font;
    }

    public void setFont(Font font) {
        this.font = font;
        fireVisualChanged();
    }

    public Color getTextColor() {
        return textColor;
    }

    public void setTextColor(Color textColor) {
        this.textColor = textColor;
        fireVisualChanged();
    }

    public void setAlignment(int alignment) {
        this.alignment = alignment;
        fireVisualChanged();
    }

    public void setBorderWidth(int borderWidth) {
        this.borderWidth = borderWidth;
    }

    public void setBorderHeight(int borderHeight) {
        this.borderHeight = borderHeight;
    }

    public void setOffsetX(int offsetX) {
        this.offsetX = offsetX;
    }

    public void setOffsetY(int offsetY) {
        this.offsetY = offsetY;
    }

    public void paintElement(Graphics2D g) {
        Rectangle2D box = new Rectangle2D.Double(-width / 2, -height / 2, width, height);
        if (getPaint() != null) {
            g.setPaint(getPaint());
            g.fill(box);
        }
        if (getLineColor() != null && getLineThickness() > 0) {
            g.setColor(getLineColor());
            g.setStroke(getLineStroke());
            g.draw(box);
        }
        g.setFont(font);
        g.setColor(textColor);
        FontMetrics fm = g.getFontMetrics();
        double top = -height / 2 + borderHeight + offsetY + fm.getAscent();
        for (String line : text.split("\n", -1)) {
            double w = fm.stringWidth(line);
            double left = alignment == 1 ? -w / 2 : alignment == 2 ? width / 2 - borderWidth - w
                    : -width / 2 + borderWidth;
            g.drawString(line, (float) (left + offsetX), (float) top);
            top += fm.getHeight();
        }
    }

    /** The next box the user drags out in the view is a text area of this class. */
    public static void createInteractively(Class cls, LxAbstractView view, boolean editable) {
        view.createInteractively(cls);
    }

    public void saveAsJLX(OutputStream out) throws IOException {
        super.saveAsJLX(out);
        LxSaveUtils.writeString(out, text);
        LxSaveUtils.writeString(out, font.getName() + "|" + font.getStyle() + "|" + font.getSize() + "|"
                + textColor.getRGB() + "|" + alignment);
    }

    public void readFromJLX(InputStream in, String version) throws IOException {
        super.readFromJLX(in, version);
        text = LxSaveUtils.readString(in);
        String[] v = LxSaveUtils.readString(in).split("\\|");
        font = new Font(v[0], Integer.parseInt(v[1]), Integer.parseInt(v[2]));
        textColor = new Color(Integer.parseInt(v[3]), true);
        alignment = Integer.parseInt(v[4]);
    }
}
