// Stand-in for the JLoox 2D diagram library, written for this project from its callers in
// client.gui.map and client.appl.mapviewer; not the library.
package com.loox.jloox;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.event.EventListenerList;

/**
 * A Swing component showing a graph, zoomed, with the components on the shown layers. In edit
 * mode (2) the user selects components by clicking, moves the selection by dragging and makes
 * elements: shapes by dragging out their bounds, paths by clicking their points (a double click
 * ends them), links by dragging from one component to another. A double click on a text area
 * edits its text, unless the graph or the element has the default action off.
 */
public abstract class LxAbstractView extends JComponent {

    private static final int GRID = 10;

    private LxAbstractGraph graph;
    private double zoom = 1;
    private int editMode = 1;
    private LxLayers layers = new LxLayers(true);
    private boolean antialiasing;
    private boolean magneticGrid;
    private EventListenerList creationListeners = new EventListenerList();
    /** Class being made interactively, null when none; with linkType for links. */
    private Class creating;
    private int linkType;
    private LxAbstractGeneralPath path;
    private Point2D pressed, dragged;

    public LxAbstractView() {
        MouseAdapter mouse = new Mouse();
        addMouseListener(mouse);
        addMouseMotionListener(mouse);
    }

    public LxAbstractGraph getGraph() {
        return graph;
    }

    /** Shows the graph in this view. */
    public void setGraph(LxAbstractGraph graph) {
        if (this.graph != null)
            this.graph.removeView(this);
        this.graph = graph;
        if (graph != null)
            graph.addView(this);
        repaint();
    }

    public double getZoomFactor() {
        return zoom;
    }

    public void setZoomFactor(double zoom) {
        this.zoom = zoom;
        revalidate();
        repaint();
    }

    /** 1 view only, 2 edit. */
    public int getEditMode() {
        return editMode;
    }

    public void setEditMode(int editMode) {
        this.editMode = editMode;
    }

    public LxLayers getLayers() {
        return layers;
    }

    public void setLayers(LxLayers layers) {
        this.layers = layers;
        repaint();
    }

    public void setAntialiasingActivated(boolean on) {
        antialiasing = on;
        repaint();
    }

    public boolean isMagneticGridEnabled() {
        return magneticGrid;
    }

    public void setMagneticGridEnabled(boolean on) {
        magneticGrid = on;
    }

    public int getMagneticGridWidth() {
        return GRID;
    }

    public int getMagneticGridHeight() {
        return GRID;
    }

    public void addInteractiveCreationListener(LxCreationListener l) {
        creationListeners.add(LxCreationListener.class, l);
    }

    public void removeInteractiveCreationListener(LxCreationListener l) {
        creationListeners.remove(LxCreationListener.class, l);
    }

    public boolean isInteractivelyCreating() {
        return creating != null;
    }

    /** The user makes the next element, of this class, in the view. */
    public void createInteractively(Class cls) {
        creating = cls;
        linkType = -1;
    }

    void createLinkInteractively(Class cls, int type) {
        creating = cls;
        linkType = type;
    }

    /** The bounds of all components, zoomed, in view pixels. */
    public Rectangle computeBounds() {
        Rectangle2D r = null;
        for (LxComponent c : graph.getComponents()) {
            Rectangle2D b = c.getBounds2D(null);
            r = r == null ? b : r.createUnion(b);
        }
        if (r == null)
            return new Rectangle();
        return new Rectangle((int) (r.getX() * zoom), (int) (r.getY() * zoom), (int) Math.ceil(r.getWidth() * zoom),
                (int) Math.ceil(r.getHeight() * zoom));
    }

    public Dimension getPreferredSize() {
        if (isPreferredSizeSet() || graph == null)
            return super.getPreferredSize();
        Rectangle r = computeBounds();
        return new Dimension(r.x + r.width + GRID, r.y + r.height + GRID);
    }

    /** The topmost component shown at a view point, or null. */
    public LxComponent getLxComponentAt(int vx, int vy) {
        LxComponent[] comps = graph.getComponents();
        for (int i = comps.length - 1; i >= 0; i--) {
            if (comps[i].isOnLayer(layers) && comps[i].intersects(vx / zoom, vy / zoom, 1, 1, this))
                return comps[i];
        }
        return null;
    }

    /** The handle within 5 pixels of a view point, or null. */
    public LxHandle getHandleAt(int vx, int vy) {
        for (LxComponent c : graph.getComponents()) {
            if (c instanceof LxAbstractLink || !c.isOnLayer(layers))
                continue;
            LxHandle h = c.getHandle(0);
            Point2D p = h.getPoint();
            if (Math.abs(p.getX() * zoom - vx) <= 5 && Math.abs(p.getY() * zoom - vy) <= 5)
                return h;
        }
        return null;
    }

    protected void paintComponent(Graphics g0) {
        Graphics2D g = (Graphics2D) g0.create();
        g.setColor(graph == null ? getBackground() : graph.getBackground());
        g.fillRect(0, 0, getWidth(), getHeight());
        if (graph == null)
            return;
        if (antialiasing)
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.scale(zoom, zoom);
        for (LxComponent c : graph.getComponents()) {
            if (c.isOnLayer(layers)) {
                c.paint(g);
                if (c.isSelected() && editMode == 2)
                    paintSelection(c, g);
            }
        }
        if (pressed != null && dragged != null && creating != null) {
            g.setColor(Color.gray);
            g.draw(rect(pressed, dragged));
        }
        g.dispose();
    }

    /** Marks a component as selected: a dashed box round its bounds. */
    public void paintSelection(LxComponent c, Graphics2D g) {
        g.setColor(Color.blue);
        g.setStroke(new BasicStroke((float) (1 / zoom), BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10,
                new float[] {(float) (3 / zoom)}, 0));
        Rectangle2D b = c.getBounds2D(null);
        g.draw(new Rectangle2D.Double(b.getX() - 2, b.getY() - 2, b.getWidth() + 4, b.getHeight() + 4));
    }

    private static Rectangle2D rect(Point2D a, Point2D b) {
        return new Rectangle2D.Double(Math.min(a.getX(), b.getX()), Math.min(a.getY(), b.getY()),
                Math.abs(a.getX() - b.getX()), Math.abs(a.getY() - b.getY()));
    }

    private Point2D toGraph(MouseEvent e) {
        double px = e.getX() / zoom, py = e.getY() / zoom;
        if (magneticGrid) {
            px = Math.round(px / GRID) * GRID;
            py = Math.round(py / GRID) * GRID;
        }
        return new Point2D.Double(px, py);
    }

    /** Gives a new element the graph's defaults, adds it and tells the creation listeners. */
    private void created(LxElement element) {
        element.setLineColor(graph.getDefaultLineColor());
        element.setLineThickness(graph.getDefaultLineThickness());
        element.setTransparency(graph.getDefaultTransparency());
        if (!(element instanceof LxAbstractLine) && !(element instanceof LxAbstractLink))
            element.setPaint(graph.getDefaultPaint());
        graph.add(element);
        creating = null;
        for (LxCreationListener l : creationListeners.getListeners(LxCreationListener.class))
            l.elementCreated(new LxCreationEvent(this, element));
    }

    private LxElement newElement() {
        try {
            return (LxElement) creating.newInstance();
        } catch (Exception e) {
            Class failed = creating;
            creating = null;
            throw new IllegalStateException("Cannot make a " + failed, e);
        }
    }

    private class Mouse extends MouseAdapter {

        public void mousePressed(MouseEvent e) {
            pressed = toGraph(e);
            dragged = null;
            if (graph == null || editMode != 2 || creating != null)
                return;
            LxComponent c = getLxComponentAt(e.getX(), e.getY());
            if (!e.isShiftDown() && (c == null || !c.isSelected()))
                graph.unselectAll();
            if (c != null)
                c.setSelected(true);
        }

        public void mouseDragged(MouseEvent e) {
            if (graph == null || editMode != 2 || pressed == null)
                return;
            Point2D p = toGraph(e);
            if (creating == null) {
                Point2D last = dragged == null ? pressed : dragged;
                for (LxComponent c : graph.getUnlockedSelectedObjects())
                    c.setLocation(c.getX() + p.getX() - last.getX(), c.getY() + p.getY() - last.getY());
                graph.setModified(true);
            }
            dragged = p;
            repaint();
        }

        public void mouseReleased(MouseEvent e) {
            if (graph == null || creating == null || pressed == null)
                return;
            Point2D p = toGraph(e);
            if (LxAbstractLink.class.isAssignableFrom(creating)) {
                LxComponent from = at(pressed), to = at(p);
                if (from != null && to != null && from != to) {
                    LxAbstractLink link = (LxAbstractLink) newElement();
                    link.setHandles(from.getHandle(0), to.getHandle(0));
                    setLinkType(link);
                    created(link);
                }
            } else if (LxAbstractGeneralPath.class.isAssignableFrom(creating)) {
                if (path == null) {
                    path = (LxAbstractGeneralPath) newElement();
                    path.setLocation(p.getX(), p.getY());
                }
                path.addPoint(p.getX(), p.getY());
                if (e.getClickCount() > 1) {
                    LxAbstractGeneralPath done = path;
                    path = null;
                    created(done);
                }
            } else if (dragged != null) {
                Rectangle2D r = rect(pressed, p);
                LxElement element = newElement();
                element.setBounds(r.getX(), r.getY(), Math.max(r.getWidth(), 1), Math.max(r.getHeight(), 1));
                created(element);
            }
            pressed = null;
            dragged = null;
            repaint();
        }

        public void mouseClicked(MouseEvent e) {
            if (graph == null || e.getClickCount() != 2 || creating != null)
                return;
            LxComponent c = getLxComponentAt(e.getX(), e.getY());
            if (c == null)
                return;
            c.fireMouseDoubleClicked(new LxMouseEvent(LxAbstractView.this, c));
            // The default action: editing the text of a text area.
            if (editMode == 2 && graph.isDefaultDoubleClickActionActive() && c instanceof LxAbstractTextArea
                    && ((LxElement) c).hasDefaultDoubleClickBehavior()) {
                String text = JOptionPane.showInputDialog(LxAbstractView.this, "Text", ((LxAbstractTextArea) c).getText());
                if (text != null)
                    ((LxAbstractTextArea) c).setText(text);
            }
        }

        private LxComponent at(Point2D p) {
            return getLxComponentAt((int) (p.getX() * zoom), (int) (p.getY() * zoom));
        }
    }

    /** Hands the link type to the link class's setType(int), when it has one. */
    private void setLinkType(LxAbstractLink link) {
        try {
            link.getClass().getMethod("setType", int.class).invoke(link, Integer.valueOf(linkType));
        } catch (NoSuchMethodException e) {
            // The class has no link types.
        } catch (Exception e) {
            throw new IllegalStateException("Cannot set link type", e);
        }
    }
}
