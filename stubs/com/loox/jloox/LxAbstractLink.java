// Stand-in for the JLoox 2D diagram library, written for this project from its callers in
// client.gui.map and client.appl.mapviewer; not the library.
package com.loox.jloox;

import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A link between the handles of two components, drawn straight or, in a link bundle, bent out
 * sideways by its shift. Its bounds span its ends; its shape is centre-relative.
 */
public abstract class LxAbstractLink extends LxVectorial {

    private LxHandle handle1, handle2;
    private double labelOffsetY;
    private boolean userMovable = true;
    private double shift, offset;

    public LxAbstractLink() {
    }

    public LxAbstractLink(LxHandle handle1, LxHandle handle2) {
        setHandles(handle1, handle2);
    }

    public LxHandle getHandle1() {
        return handle1;
    }

    public LxHandle getHandle2() {
        return handle2;
    }

    public void setHandles(LxHandle handle1, LxHandle handle2) {
        this.handle1 = handle1;
        this.handle2 = handle2;
        update();
    }

    /** The vertical offset of the link's label (saved with the link). */
    public void setLabelOffsetY(double labelOffsetY) {
        this.labelOffsetY = labelOffsetY;
    }

    public void setUserMovable(boolean userMovable) {
        this.userMovable = userMovable;
    }

    public boolean isUserMovable() {
        return userMovable;
    }

    /** Set by a link bundle: the sideways shift and the length of the straight ends. */
    public void setBundleShift(double shift, double offset) {
        this.shift = shift;
        this.offset = offset;
        fireVisualChanged();
    }

    /** Sets the bounds from the ends. */
    void update() {
        if (handle1 == null || handle2 == null)
            return;
        Point2D p1 = handle1.getPoint(), p2 = handle2.getPoint();
        x = Math.min(p1.getX(), p2.getX());
        y = Math.min(p1.getY(), p2.getY());
        width = Math.abs(p2.getX() - p1.getX());
        height = Math.abs(p2.getY() - p1.getY());
    }

    /** The link's path, one shape, centre-relative. */
    public Shape[] getShape() {
        update();
        Point2D p1 = handle1.getPoint(), p2 = handle2.getPoint();
        double cx = getCenterX(), cy = getCenterY();
        double dx = p2.getX() - p1.getX(), dy = p2.getY() - p1.getY();
        double len = Math.max(Math.hypot(dx, dy), 1);
        double ux = dx / len, uy = dy / len;
        GeneralPath path = new GeneralPath();
        path.moveTo(p1.getX() - cx, p1.getY() - cy);
        if (shift != 0) {
            double o = Math.min(offset, len / 3);
            path.lineTo(p1.getX() + ux * o - uy * shift - cx, p1.getY() + uy * o + ux * shift - cy);
            path.lineTo(p2.getX() - ux * o - uy * shift - cx, p2.getY() - uy * o + ux * shift - cy);
        }
        path.lineTo(p2.getX() - cx, p2.getY() - cy);
        return new Shape[] {path};
    }

    public Shape getOutline() {
        return getShape()[0];
    }

    public void paintElement(Graphics2D g) {
        g.setColor(getLineColor());
        g.setStroke(getLineStroke());
        g.draw(getOutline());
    }

    public boolean intersects(double rx, double ry, double rw, double rh, LxAbstractView view) {
        if (isGhost() || handle1 == null)
            return false;
        Shape s = getLineStroke().createStrokedShape(getOutline());
        return s.intersects(rx - getCenterX() - 2, ry - getCenterY() - 2, rw + 4, rh + 4);
    }

    public Rectangle2D getStrokedBounds2D(Rectangle2D r) {
        Rectangle2D b = getLineStroke().createStrokedShape(getOutline()).getBounds2D();
        b.setRect(b.getX() + getCenterX(), b.getY() + getCenterY(), b.getWidth(), b.getHeight());
        if (r != null) {
            r.setRect(b);
            return r;
        }
        return b;
    }

    public void paint(Graphics2D g) {
        if (handle1 != null && handle2 != null) {
            update();
            super.paint(g);
        }
    }

    /**
     * The user presses on one component and releases on another; a link of the class joins them.
     * The type is handed to the class's setType(int) when it has one.
     */
    public static void createInteractively(Class cls, LxAbstractView view, int type) {
        view.createLinkInteractively(cls, type);
    }

    /** Links are saved by the graph, which knows the indexes of their ends. */
    public void saveAsJLX(OutputStream out) throws IOException {
        super.saveAsJLX(out);
        LxSaveUtils.writeString(out, String.valueOf(labelOffsetY));
    }

    public void readFromJLX(InputStream in, String version) throws IOException {
        super.readFromJLX(in, version);
        labelOffsetY = Double.parseDouble(LxSaveUtils.readString(in));
    }
}
