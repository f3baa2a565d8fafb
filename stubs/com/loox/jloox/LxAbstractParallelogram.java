// Stand-in for the JLoox 2D diagram library, written for this project from its callers in
// client.gui.map and client.appl.mapviewer; not the library.
package com.loox.jloox;

import java.awt.Shape;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;

/**
 * A parallelogram given by three corners (x0 y0 x1 y1 x2 y2, container coordinates); the fourth
 * follows. A locked angle keeps its corners where they are when it is resized.
 */
public abstract class LxAbstractParallelogram extends LxVectorial {

    private double[] points = new double[6];
    private boolean angleLocked;

    public LxAbstractParallelogram() {
        this((LxContainer) null);
    }

    public LxAbstractParallelogram(LxContainer parent) {
        this(parent, new double[] {0, 0, 40, 0, 40, 30});
    }

    public LxAbstractParallelogram(Rectangle2D r) {
        this(null, new double[] {r.getX(), r.getY(), r.getMaxX(), r.getY(), r.getMaxX(), r.getMaxY()});
    }

    public LxAbstractParallelogram(LxContainer parent, double[] p) {
        setPoints(p);
        if (parent != null)
            parent.add(this);
    }

    public void setPoints(double[] p) {
        double[] all = {p[0], p[1], p[2], p[3], p[4], p[5], p[0] + p[4] - p[2], p[1] + p[5] - p[3]};
        double minX = all[0], minY = all[1], maxX = all[0], maxY = all[1];
        for (int i = 0; i < 8; i += 2) {
            minX = Math.min(minX, all[i]);
            maxX = Math.max(maxX, all[i]);
            minY = Math.min(minY, all[i + 1]);
            maxY = Math.max(maxY, all[i + 1]);
        }
        for (int i = 0; i < 6; i += 2) {
            points[i] = p[i] - minX;
            points[i + 1] = p[i + 1] - minY;
        }
        super.setBounds(minX, minY, maxX - minX, maxY - minY);
    }

    public void setAngleLocked(boolean angleLocked) {
        this.angleLocked = angleLocked;
    }

    public void setBounds(double nx, double ny, double w, double h) {
        if (!angleLocked && width > 0 && height > 0) {
            for (int i = 0; i < 6; i += 2) {
                points[i] *= w / width;
                points[i + 1] *= h / height;
            }
        }
        super.setBounds(nx, ny, w, h);
    }

    public Shape getOutline() {
        double ox = -width / 2, oy = -height / 2;
        GeneralPath path = new GeneralPath();
        path.moveTo(points[0] + ox, points[1] + oy);
        path.lineTo(points[2] + ox, points[3] + oy);
        path.lineTo(points[4] + ox, points[5] + oy);
        path.lineTo(points[0] + points[4] - points[2] + ox, points[1] + points[5] - points[3] + oy);
        path.closePath();
        return path;
    }

    /** The next shape the user drags out in the view is of this class. */
    public static void createInteractively(Class cls, LxAbstractView view) {
        view.createInteractively(cls);
    }

    /** As createInteractively; the shape starts as a rectangle. */
    public static void createInteractivelyAsRectangle(Class cls, LxAbstractView view) {
        view.createInteractively(cls);
    }
}
