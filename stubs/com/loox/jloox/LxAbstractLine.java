// Stand-in for the JLoox 2D diagram library, written for this project from its callers in
// client.gui.map and client.appl.mapviewer; not the library.
package com.loox.jloox;

import java.awt.Shape;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;

/**
 * A straight line; its bounds span its two ends (x1 &lt;= x2 keeps the direction in the sign of
 * the size).
 */
public abstract class LxAbstractLine extends LxVectorial {

    private boolean falling = true;

    public LxAbstractLine() {
        this(null, 0, 0, 40, 40);
    }

    public LxAbstractLine(LxContainer parent) {
        this(parent, 0, 0, 40, 40);
    }

    public LxAbstractLine(Point2D p1, Point2D p2) {
        this(null, p1.getX(), p1.getY(), p2.getX(), p2.getY());
    }

    public LxAbstractLine(LxContainer parent, Point2D p1, Point2D p2) {
        this(parent, p1.getX(), p1.getY(), p2.getX(), p2.getY());
    }

    public LxAbstractLine(double x1, double y1, double x2, double y2) {
        this(null, x1, y1, x2, y2);
    }

    public LxAbstractLine(LxContainer parent, double x1, double y1, double x2, double y2) {
        setBounds(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
        falling = (x2 - x1) * (y2 - y1) >= 0;
        if (parent != null)
            parent.add(this);
    }

    public Shape getOutline() {
        return falling ? new Line2D.Double(-width / 2, -height / 2, width / 2, height / 2)
                : new Line2D.Double(-width / 2, height / 2, width / 2, -height / 2);
    }

    /** The next line the user drags out in the view is of this class. */
    public static void createInteractively(Class cls, LxAbstractView view) {
        view.createInteractively(cls);
    }
}
