// Stand-in for the JLoox 2D diagram library, written for this project from its callers in
// client.gui.map and client.appl.mapviewer; not the library.
package com.loox.jloox;

import java.awt.Shape;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

/**
 * A polyline through points (container coordinates), closed into a polygon or open.
 */
public abstract class LxAbstractGeneralPath extends LxVectorial {

    private List<Point2D> points = new ArrayList<Point2D>();
    private boolean closed = true;

    public LxAbstractGeneralPath() {
    }

    public LxAbstractGeneralPath(LxContainer parent) {
        if (parent != null)
            parent.add(this);
    }

    public void setClosed(boolean closed) {
        this.closed = closed;
        fireVisualChanged();
    }

    /** Adds a point; the bounds grow to hold it. */
    public void addPoint(double px, double py) {
        points.add(new Point2D.Double(px - x, py - y));
        double minX = 0, minY = 0, maxX = 0, maxY = 0;
        for (Point2D p : points) {
            minX = Math.min(minX, p.getX());
            minY = Math.min(minY, p.getY());
            maxX = Math.max(maxX, p.getX());
            maxY = Math.max(maxY, p.getY());
        }
        for (Point2D p : points)
            p.setLocation(p.getX() - minX, p.getY() - minY);
        setBounds(x + minX, y + minY, maxX - minX, maxY - minY);
    }

    public void setBounds(double nx, double ny, double w, double h) {
        if (width > 0 && height > 0) {
            for (Point2D p : points)
                p.setLocation(p.getX() * w / width, p.getY() * h / height);
        }
        super.setBounds(nx, ny, w, h);
    }

    public Shape getOutline() {
        GeneralPath path = new GeneralPath();
        for (int i = 0; i < points.size(); i++) {
            Point2D p = points.get(i);
            if (i == 0)
                path.moveTo(p.getX() - width / 2, p.getY() - height / 2);
            else
                path.lineTo(p.getX() - width / 2, p.getY() - height / 2);
        }
        if (closed && points.size() > 2)
            path.closePath();
        return path;
    }

    /** The user clicks the points of the next path in the view, a double click ending it. */
    public static void createInteractively(Class cls, LxAbstractView view) {
        view.createInteractively(cls);
    }
}
