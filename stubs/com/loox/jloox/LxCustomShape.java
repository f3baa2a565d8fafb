// Stand-in for the JLoox 2D diagram library, written for this project from its callers in
// client.gui.map and client.appl.mapviewer; not the library.
package com.loox.jloox;

import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;

/**
 * A fixed shape taken from another vectorial, with its style and bounds.
 */
public class LxCustomShape extends LxVectorial {

    private Shape shape;

    public LxCustomShape(LxVectorial from) {
        shape = from.getOutline();
        setBounds(from.getX(), from.getY(), from.getWidth(), from.getHeight());
        setName(from.getName());
        setLineColor(from.getLineColor());
        setLineThickness(from.getLineThickness());
        setPaint(from.getPaint());
        setTransparency(from.getTransparency());
    }

    public Shape getOutline() {
        return shape;
    }

    /** Turns the shape about its centre by the angle (radians); the bounds follow. */
    public void rotate(double angle) {
        shape = AffineTransform.getRotateInstance(angle).createTransformedShape(shape);
        Rectangle2D b = shape.getBounds2D();
        shape = AffineTransform.getTranslateInstance(-b.getCenterX(), -b.getCenterY()).createTransformedShape(shape);
        setBounds(getCenterX() - b.getWidth() / 2, getCenterY() - b.getHeight() / 2, b.getWidth(), b.getHeight());
    }

    /** The shape is scaled with the bounds. */
    public void setBounds(double nx, double ny, double w, double h) {
        if (shape != null && width > 0 && height > 0 && (w != width || h != height))
            shape = AffineTransform.getScaleInstance(w / width, h / height).createTransformedShape(shape);
        super.setBounds(nx, ny, w, h);
    }
}
