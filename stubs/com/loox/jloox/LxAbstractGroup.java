// Stand-in for the JLoox 2D diagram library, written for this project from its callers in
// client.gui.map and client.appl.mapviewer; not the library.
package com.loox.jloox;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Components kept together: their locations are relative to the group, whose size spans them.
 * Labels are placed on the group's bounds.
 */
public abstract class LxAbstractGroup extends LxElement implements LxContainer {

    /** True while the group gives its components back to its parent. */
    protected boolean isUnGrouping;

    private List<LxComponent> components = new ArrayList<LxComponent>();
    private List<LxLabel> labels = new ArrayList<LxLabel>();

    public LxAbstractGroup() {
    }

    public LxAbstractGroup(LxContainer parent) {
        if (parent != null)
            parent.add(this);
    }

    public void add(LxComponent comp) {
        components.add(comp);
        comp.setParent(this);
        width = Math.max(width, comp.getX() + comp.getWidth());
        height = Math.max(height, comp.getY() + comp.getHeight());
        fireVisualChanged();
    }

    public void remove(LxComponent comp) {
        components.remove(comp);
        comp.setParent(null);
        fireVisualChanged();
    }

    public void addLabel(LxLabel label) {
        labels.add(label);
        label.setParent(this);
    }

    public LxComponent getComponent(int i) {
        return components.get(i);
    }

    public int getComponentCount() {
        return components.size();
    }

    public LxComponent[] getComponents() {
        return components.toArray(new LxComponent[components.size()]);
    }

    /** The topmost component at a point in the group's coordinates, or null. */
    public LxComponent getComponentAt(double px, double py) {
        for (int i = components.size() - 1; i >= 0; i--) {
            if (components.get(i).intersects(px, py, 1, 1, null))
                return components.get(i);
        }
        return null;
    }

    /**
     * Takes all components out of the group; with toParent they go to the group's parent at
     * the same place.
     */
    public void removeAll(boolean toParent) {
        for (LxComponent comp : getComponents()) {
            remove(comp);
            if (toParent && getParent() != null) {
                comp.setLocation(x + comp.getX(), y + comp.getY());
                getParent().add(comp);
            }
        }
    }

    /** Gives the components to the parent at the same place and leaves it. */
    public void ungroup() {
        LxContainer parent = getParent();
        isUnGrouping = true;
        removeAll(true);
        isUnGrouping = false;
        if (parent != null)
            parent.remove(this);
    }

    /** Turns the components about a point of the group by the angle (radians). */
    public void rotate(double angle, double cx, double cy) {
        AffineTransform t = AffineTransform.getRotateInstance(angle, cx, cy);
        for (LxComponent comp : components) {
            java.awt.geom.Point2D c = t.transform(new java.awt.geom.Point2D.Double(comp.getCenterX(), comp.getCenterY()), null);
            comp.setLocation(c.getX() - comp.getWidth() / 2, c.getY() - comp.getHeight() / 2);
            if (comp instanceof LxAbstractImage)
                ((LxAbstractImage) comp).rotate(angle);
            else if (comp instanceof LxCustomShape)
                ((LxCustomShape) comp).rotate(angle);
        }
        fireVisualChanged();
    }

    public void paint(Graphics2D g) {
        if (!isVisible())
            return;
        AffineTransform t = g.getTransform();
        g.translate(x, y);
        for (LxComponent comp : components)
            comp.paint(g);
        for (LxLabel label : labels) {
            label.place(width, height);
            label.paint(g);
        }
        g.setTransform(t);
    }

    public void saveAsJLX(OutputStream out) throws IOException {
        super.saveAsJLX(out);
        LxSaveUtils.writeString(out, String.valueOf(components.size()));
        for (LxComponent comp : components) {
            LxSaveUtils.writeString(out, comp.getClass().getName());
            comp.saveAsJLX(out);
        }
    }

    public void readFromJLX(InputStream in, String version) throws IOException {
        super.readFromJLX(in, version);
        int n = Integer.parseInt(LxSaveUtils.readString(in));
        for (int i = 0; i < n; i++) {
            LxComponent comp = LxAbstractGraph.newComponent(LxSaveUtils.readString(in));
            comp.readFromJLX(in, version);
            components.add(comp);
            comp.setParent(this);
        }
    }
}
