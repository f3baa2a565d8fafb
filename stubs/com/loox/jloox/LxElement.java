// Stand-in for the JLoox 2D diagram library, written for this project from its callers in
// client.gui.map and client.appl.mapviewer; not the library.
package com.loox.jloox;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Stroke;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A component with a style: line colour, thickness and dashes, fill paint and transparency.
 */
public abstract class LxElement extends LxComponent {

    private Color lineColor = Color.black;
    private float lineThickness = 1;
    private int lineDashes;
    private Paint paint;
    private float transparency;
    private boolean defaultDoubleClick = true;

    public Color getLineColor() {
        return lineColor;
    }

    public void setLineColor(Color lineColor) {
        this.lineColor = lineColor;
        fireVisualChanged();
    }

    public float getLineThickness() {
        return lineThickness;
    }

    public void setLineThickness(float lineThickness) {
        this.lineThickness = lineThickness;
        fireVisualChanged();
    }

    /** 0 solid, n &gt; 0 dashes of n times the thickness. */
    public void setLineDashes(int lineDashes) {
        this.lineDashes = lineDashes;
        fireVisualChanged();
    }

    public Stroke getLineStroke() {
        if (lineDashes <= 0)
            return new BasicStroke(lineThickness);
        float dash = lineDashes * Math.max(lineThickness, 1) * 2;
        return new BasicStroke(lineThickness, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10, new float[] {dash, dash}, 0);
    }

    public Paint getPaint() {
        return paint;
    }

    /** The fill; null for none. */
    public void setPaint(Paint paint) {
        this.paint = paint;
        fireVisualChanged();
    }

    public float getTransparency() {
        return transparency;
    }

    /** 0 opaque to 1 invisible. */
    public void setTransparency(float transparency) {
        this.transparency = transparency;
        fireVisualChanged();
    }

    public void removeDefaultDoubleClickBehavior() {
        defaultDoubleClick = false;
    }

    public void setDefaultDoubleClickBehavior(boolean on) {
        defaultDoubleClick = on;
    }

    /** Whether a double click in an editing view runs the element's default action. */
    public boolean hasDefaultDoubleClickBehavior() {
        return defaultDoubleClick;
    }

    public void paint(Graphics2D g) {
        Composite c = g.getComposite();
        if (transparency > 0)
            g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1 - Math.min(transparency, 1)));
        super.paint(g);
        g.setComposite(c);
    }

    public void saveAsJLX(OutputStream out) throws IOException {
        super.saveAsJLX(out);
        LxSaveUtils.writeString(out, lineColor.getRGB() + " " + (paint instanceof Color ? "" + ((Color) paint).getRGB() : "-")
                + " " + lineThickness + " " + lineDashes + " " + transparency);
    }

    public void readFromJLX(InputStream in, String version) throws IOException {
        super.readFromJLX(in, version);
        String[] v = LxSaveUtils.readString(in).split(" ");
        lineColor = new Color(Integer.parseInt(v[0]), true);
        paint = v[1].equals("-") ? null : new Color(Integer.parseInt(v[1]), true);
        lineThickness = Float.parseFloat(v[2]);
        lineDashes = Integer.parseInt(v[3]);
        transparency = Float.parseFloat(v[4]);
    }
}
