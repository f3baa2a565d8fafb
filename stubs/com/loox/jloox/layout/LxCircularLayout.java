// Stand-in for the JLoox 2D diagram library, written for this project from its callers in
// client.gui.map and client.appl.mapviewer; not the library.
package com.loox.jloox.layout;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.loox.jloox.LxComponent;
import com.loox.jloox.LxContainer;
import com.loox.jloox.LxLayoutManager;

/**
 * Places components evenly round the ellipse of its bounds, clockwise from the top; order 0 in
 * the order they were added, 1 by name.
 */
public class LxCircularLayout extends LxLayoutManager {

    private int order;

    public LxCircularLayout() {
        this(null, null);
    }

    public LxCircularLayout(LxContainer container, Rectangle2D bounds) {
        if (bounds != null)
            setBounds(bounds);
        else
            setSize(200, 200);
        if (container != null)
            container.add(this);
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setBounds(Rectangle2D r) {
        setBounds(r.getX(), r.getY(), r.getWidth(), r.getHeight());
    }

    public void setCenter(Point2D p) {
        setCenter(p.getX(), p.getY());
    }

    public void setCenter(double cx, double cy) {
        setLocation(cx - getWidth() / 2, cy - getHeight() / 2);
    }

    public int run() {
        List<LxComponent> comps = new ArrayList<LxComponent>(components);
        if (order == 1)
            Collections.sort(comps, LxTableLayout.BY_NAME);
        int n = comps.size();
        for (int i = 0; i < n; i++) {
            double a = 2 * Math.PI * i / n - Math.PI / 2;
            LxComponent c = comps.get(i);
            c.setLocation(getCenterX() + Math.cos(a) * getWidth() / 2 - c.getWidth() / 2,
                    getCenterY() + Math.sin(a) * getHeight() / 2 - c.getHeight() / 2);
        }
        return n;
    }
}
