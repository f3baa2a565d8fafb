// Stand-in for the JLoox 2D diagram library, written for this project from its callers in
// client.gui.map and client.appl.mapviewer; not the library.
package com.loox.jloox;

import java.util.ArrayList;
import java.util.List;

/**
 * A component that places other components within its bounds when run.
 */
public abstract class LxLayoutManager extends LxElement {

    /** Whether the result is scaled into the bounds. */
    public enum FitPolicy {
        NEVER, ALWAYS
    }

    protected List<LxComponent> components = new ArrayList<LxComponent>();
    private FitPolicy fitPolicy = FitPolicy.ALWAYS;
    private boolean propagate;

    public void add(LxComponent comp) {
        components.add(comp);
    }

    public void removeAll() {
        components.clear();
    }

    public int getComponentCount() {
        return components.size();
    }

    public void setX(double x) {
        setLocation(x, getY());
    }

    public void setY(double y) {
        setLocation(getX(), y);
    }

    public void setWidth(double w) {
        setSize(w, getHeight());
    }

    public void setHeight(double h) {
        setSize(getWidth(), h);
    }

    public void setFitToBoundsPolicy(FitPolicy fitPolicy) {
        this.fitPolicy = fitPolicy;
    }

    /** Whether running again when the bounds change is asked for. */
    public void setPropagate(boolean propagate) {
        this.propagate = propagate;
    }

    public boolean isPropagate() {
        return propagate;
    }

    /**
     * Places the components.
     * @return the number placed
     */
    public abstract int run();

    /** Moves and, with FitPolicy ALWAYS, scales the placed components into the bounds. */
    protected void fit() {
        if (components.isEmpty())
            return;
        double minX = Double.MAX_VALUE, minY = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
        for (LxComponent c : components) {
            minX = Math.min(minX, c.getX());
            minY = Math.min(minY, c.getY());
            maxX = Math.max(maxX, c.getX() + c.getWidth());
            maxY = Math.max(maxY, c.getY() + c.getHeight());
        }
        double sx = 1, sy = 1;
        if (fitPolicy == FitPolicy.ALWAYS && width > 0 && height > 0) {
            sx = Math.min(1, width / Math.max(maxX - minX, 1));
            sy = Math.min(1, height / Math.max(maxY - minY, 1));
        }
        for (LxComponent c : components)
            c.setLocation(x + (c.getX() - minX) * sx, y + (c.getY() - minY) * sy);
    }
}
