// Stand-in for the JLoox 2D diagram library, written for this project from its callers in
// client.gui.map and client.appl.mapviewer; not the library.
package com.loox.jloox;

import java.awt.Cursor;
import java.awt.geom.Point2D;

/**
 * A point of a component links attach to; index 0 is its centre.
 */
public class LxHandle {

    private LxComponent component;
    private int index;

    public LxHandle(LxComponent component, int index) {
        this.component = component;
        this.index = index;
    }

    public LxComponent getComponent() {
        return component;
    }

    public int getIndex() {
        return index;
    }

    /** The point in graph coordinates. */
    public Point2D getPoint() {
        double px = component.getCenterX(), py = component.getCenterY();
        for (LxContainer c = component.getParent(); c instanceof LxComponent; c = ((LxComponent) c).getParent()) {
            px += ((LxComponent) c).getX();
            py += ((LxComponent) c).getY();
        }
        return new Point2D.Double(px, py);
    }

    public Cursor getFlyoverCursor() {
        return Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR);
    }

    public boolean equals(Object o) {
        return o instanceof LxHandle && ((LxHandle) o).component == component && ((LxHandle) o).index == index;
    }

    public int hashCode() {
        return component.hashCode() + index;
    }
}
