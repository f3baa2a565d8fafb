// Stand-in for the JLoox 2D diagram library, written for this project from its callers in
// client.gui.map and client.appl.mapviewer; not the library.
package com.loox.jloox;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Dimension2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.swing.event.EventListenerList;

/**
 * A thing on a graph. Its location is its top-left corner in its container's coordinates; it is
 * painted with the origin at its centre. It has one handle (index 0, its centre) links attach to.
 */
public abstract class LxComponent implements Cloneable {

    private String name;
    private Object userData;
    private LxContainer parent;
    private boolean visible = true;
    private boolean ghost;
    private boolean selected;
    private int layers = 1;
    protected double x, y, width, height;
    protected EventListenerList listenerList = new EventListenerList();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Object getUserData() {
        return userData;
    }

    public void setUserData(Object userData) {
        this.userData = userData;
    }

    public LxContainer getParent() {
        return parent;
    }

    void setParent(LxContainer parent) {
        this.parent = parent;
    }

    /** The graph this component is on, or null. */
    public LxAbstractGraph getGraph() {
        LxContainer c = parent;
        while (c instanceof LxComponent)
            c = ((LxComponent) c).getParent();
        return (LxAbstractGraph) c;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getWidth() {
        return width;
    }

    public double getHeight() {
        return height;
    }

    public double getCenterX() {
        return x + width / 2;
    }

    public double getCenterY() {
        return y + height / 2;
    }

    public Point2D getLocation() {
        return new Point2D.Double(x, y);
    }

    public void setLocation(double x, double y) {
        this.x = x;
        this.y = y;
        fireVisualChanged();
    }

    public Dimension2D getSize() {
        return getSize(null);
    }

    public Dimension2D getSize(Dimension2D d) {
        if (d == null)
            d = new java.awt.Dimension();
        d.setSize(width, height);
        return d;
    }

    public void setSize(double width, double height) {
        this.width = width;
        this.height = height;
        fireVisualChanged();
    }

    public void setBounds(double x, double y, double width, double height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        fireVisualChanged();
    }

    public Rectangle2D getBounds2D(Rectangle2D r) {
        if (r == null)
            r = new Rectangle2D.Double();
        r.setRect(x, y, width, height);
        return r;
    }

    public java.awt.Rectangle getBounds() {
        return getBounds2D(null).getBounds();
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        fireVisualChanged();
    }

    /** A ghost is painted but not hit by the mouse. */
    public boolean isGhost() {
        return ghost;
    }

    public void setGhost(boolean ghost) {
        this.ghost = ghost;
        fireVisualChanged();
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
        fireVisualChanged();
    }

    public boolean getLayer(int layer) {
        return (layers & (1 << layer)) != 0;
    }

    public void setLayer(int layer, boolean on) {
        layers = on ? layers | (1 << layer) : layers & ~(1 << layer);
        fireVisualChanged();
    }

    /** Whether the component is on a layer shown in the given layers. */
    public boolean isOnLayer(LxLayers shown) {
        for (int i = 0; i < shown.getLayerCount(); i++) {
            if (shown.getLayer(i) && getLayer(i))
                return true;
        }
        return false;
    }

    public LxHandle getHandle(int index) {
        return new LxHandle(this, index);
    }

    public int getHandleIndex(LxHandle handle) {
        return handle.getIndex();
    }

    public void addMouseListener(LxMouseAdapter l) {
        listenerList.add(LxMouseAdapter.class, l);
    }

    void fireMouseDoubleClicked(LxMouseEvent e) {
        for (LxMouseAdapter l : listenerList.getListeners(LxMouseAdapter.class))
            l.mouseDoubleClicked(e);
    }

    /** Whether the rectangle (container coordinates) touches the component. */
    public boolean intersects(double rx, double ry, double rw, double rh, LxAbstractView view) {
        return !ghost && visible && getBounds2D(null).intersects(rx, ry, Math.max(rw, 1), Math.max(rh, 1));
    }

    /** Paints the component in its container's coordinates. */
    public void paint(Graphics2D g) {
        if (!visible)
            return;
        AffineTransform t = g.getTransform();
        g.translate(getCenterX(), getCenterY());
        paintElement(g);
        postpaint(g);
        g.setTransform(t);
    }

    /** Paints the body, origin at the centre. */
    public void paintElement(Graphics2D g) {
    }

    /** Paints over the body, origin at the centre. */
    public void postpaint(Graphics2D g) {
    }

    /** Repaints the views showing the component. */
    public void fireVisualChanged() {
        LxAbstractGraph graph = getGraph();
        if (graph != null)
            graph.repaintViews();
    }

    public Object clone() {
        try {
            LxComponent c = (LxComponent) super.clone();
            c.parent = null;
            c.listenerList = new EventListenerList();
            return c;
        } catch (CloneNotSupportedException e) {
            throw new InternalError(e.toString());
        }
    }

    /** Writes the component's state as text. */
    public void saveAsJLX(OutputStream out) throws IOException {
        LxSaveUtils.writeString(out, name == null ? "" : name);
        LxSaveUtils.writeString(out, x + " " + y + " " + width + " " + height + " " + layers + " " + visible);
    }

    /** Reads what saveAsJLX wrote. */
    public void readFromJLX(InputStream in, String version) throws IOException {
        name = LxSaveUtils.readString(in);
        String[] v = LxSaveUtils.readString(in).split(" ");
        x = Double.parseDouble(v[0]);
        y = Double.parseDouble(v[1]);
        width = Double.parseDouble(v[2]);
        height = Double.parseDouble(v[3]);
        layers = Integer.parseInt(v[4]);
        visible = Boolean.parseBoolean(v[5]);
    }
}
