// Stand-in for the JLoox 2D diagram library, written for this project from its callers in
// client.gui.map and client.appl.mapviewer; not the library.
package com.loox.jloox;

import java.awt.Shape;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;

/**
 * A rectangle, rounded or not.
 */
public abstract class LxAbstractRectangle extends LxVectorial {

    private boolean rounded;
    private double arcWidth = 10, arcHeight = 10;

    public LxAbstractRectangle() {
        setSize(40, 30);
    }

    public LxAbstractRectangle(LxContainer parent, Rectangle2D r) {
        if (r != null)
            setBounds(r.getX(), r.getY(), r.getWidth(), r.getHeight());
        else
            setSize(40, 30);
        if (parent != null)
            parent.add(this);
    }

    public void setRounded(boolean rounded) {
        this.rounded = rounded;
        fireVisualChanged();
    }

    public void setArcWidth(double arcWidth) {
        this.arcWidth = arcWidth;
    }

    public void setArcHeight(double arcHeight) {
        this.arcHeight = arcHeight;
    }

    public Shape getOutline() {
        return rounded ? new RoundRectangle2D.Double(-width / 2, -height / 2, width, height, arcWidth, arcHeight)
                : new Rectangle2D.Double(-width / 2, -height / 2, width, height);
    }

    /** The next rectangle the user drags out in the view is of this class. */
    public static void createInteractively(Class cls, LxAbstractView view) {
        view.createInteractively(cls);
    }
}
