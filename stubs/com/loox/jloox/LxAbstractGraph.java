// Stand-in for the JLoox 2D diagram library, written for this project from its callers in
// client.gui.map and client.appl.mapviewer; not the library.
package com.loox.jloox;

import java.awt.Color;
import java.awt.Font;
import java.awt.Paint;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.swing.event.EventListenerList;
import javax.swing.event.UndoableEditListener;
import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.UndoableEditSupport;

/**
 * The components of a diagram, shown by its views. Undoable edits are snapshots of the whole
 * graph taken by startUndoEdit and finishUndoEdit.
 */
public abstract class LxAbstractGraph implements LxContainer {

    private static final String VERSION = "1";

    private List<LxComponent> components = new ArrayList<LxComponent>();
    private List<LxAbstractView> views = new ArrayList<LxAbstractView>();
    private EventListenerList containerListeners = new EventListenerList();
    private UndoableEditSupport undoSupport = new UndoableEditSupport(this);
    private String undoName;
    private String undoBefore;
    private boolean modified;
    private boolean reading;
    private boolean defaultDoubleClickAction = true;
    private Color background = Color.white, foreground = Color.black;
    private Font defaultFont = new Font("Dialog", Font.PLAIN, 12);
    private Color defaultLineColor = Color.black;
    private Paint defaultPaint;
    private float defaultLineThickness = 1;
    private float defaultTransparency;

    public void add(LxComponent comp) {
        add(comp, components.size());
    }

    /** Adds the component at an index of the stacking order (0 is painted first). */
    public void add(LxComponent comp, int index) {
        components.add(Math.min(index, components.size()), comp);
        comp.setParent(this);
        setModified(true);
        for (LxContainerListener l : containerListeners.getListeners(LxContainerListener.class))
            l.componentAdded(new LxContainerEvent(this, comp));
        repaintViews();
    }

    public void remove(LxComponent comp) {
        if (!components.remove(comp))
            return;
        comp.setParent(null);
        setModified(true);
        for (LxContainerListener l : containerListeners.getListeners(LxContainerListener.class))
            l.componentRemoved(new LxContainerEvent(this, comp));
        repaintViews();
    }

    public void removeAll() {
        for (LxComponent comp : getComponents())
            remove(comp);
    }

    public LxComponent getComponent(int i) {
        return components.get(i);
    }

    /** The component of that name, also inside groups, or null. */
    public LxComponent getComponent(String name) {
        return find(getComponents(), name);
    }

    private static LxComponent find(LxComponent[] comps, String name) {
        for (LxComponent c : comps) {
            if (name.equals(c.getName()))
                return c;
            if (c instanceof LxContainer) {
                LxComponent inner = find(((LxContainer) c).getComponents(), name);
                if (inner != null)
                    return inner;
            }
        }
        return null;
    }

    public int getComponentCount() {
        return components.size();
    }

    public int getComponentIndex(LxComponent comp) {
        return components.indexOf(comp);
    }

    public LxComponent[] getComponents() {
        return components.toArray(new LxComponent[components.size()]);
    }

    /** The links with an end on the component or on a component inside it. */
    public LxAbstractLink[] getLinks(LxComponent comp) {
        List<LxAbstractLink> links = new ArrayList<LxAbstractLink>();
        for (LxComponent c : components) {
            if (c instanceof LxAbstractLink) {
                LxAbstractLink link = (LxAbstractLink) c;
                if (isIn(link.getHandle1(), comp) || isIn(link.getHandle2(), comp))
                    links.add(link);
            }
        }
        return links.toArray(new LxAbstractLink[links.size()]);
    }

    private static boolean isIn(LxHandle handle, LxComponent comp) {
        if (handle == null)
            return false;
        for (Object c = handle.getComponent(); c instanceof LxComponent; c = ((LxComponent) c).getParent()) {
            if (c == comp)
                return true;
        }
        return false;
    }

    public LxComponent[] getSelectedObjects() {
        List<LxComponent> selected = new ArrayList<LxComponent>();
        for (LxComponent c : components) {
            if (c.isSelected())
                selected.add(c);
        }
        return selected.toArray(new LxComponent[selected.size()]);
    }

    /** The selected components the user may move (links in a bundle may not). */
    public LxComponent[] getUnlockedSelectedObjects() {
        List<LxComponent> selected = new ArrayList<LxComponent>();
        for (LxComponent c : getSelectedObjects()) {
            if (!(c instanceof LxAbstractLink) || ((LxAbstractLink) c).isUserMovable())
                selected.add(c);
        }
        return selected.toArray(new LxComponent[selected.size()]);
    }

    public void unselectAll() {
        for (LxComponent c : components)
            c.setSelected(false);
    }

    void addView(LxAbstractView view) {
        views.add(view);
    }

    void removeView(LxAbstractView view) {
        views.remove(view);
    }

    public LxAbstractView getView(int i) {
        return views.get(i);
    }

    public int getViewCount() {
        return views.size();
    }

    void repaintViews() {
        for (LxAbstractView v : views)
            v.repaint();
    }

    public void addContainerListener(LxContainerListener l) {
        containerListeners.add(LxContainerListener.class, l);
    }

    public void removeContainerListener(LxContainerListener l) {
        containerListeners.remove(LxContainerListener.class, l);
    }

    public void addUndoableEditListener(UndoableEditListener l) {
        undoSupport.addUndoableEditListener(l);
    }

    public void removeUndoableEditListener(UndoableEditListener l) {
        undoSupport.removeUndoableEditListener(l);
    }

    /** Takes the snapshot the coming edit is undone to. */
    public void startUndoEdit(String name) {
        undoName = name;
        undoBefore = snapshot();
    }

    /** Tells the undo listeners of the edit since startUndoEdit. */
    public void finishUndoEdit() {
        if (undoBefore == null)
            return;
        undoSupport.postEdit(new SnapshotEdit(undoName, undoBefore, snapshot()));
        undoBefore = null;
    }

    private String snapshot() {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            saveAsJLX(out);
            return out.toString("UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private class SnapshotEdit extends AbstractUndoableEdit {
        private String name, before, after;

        SnapshotEdit(String name, String before, String after) {
            this.name = name;
            this.before = before;
            this.after = after;
        }

        public String getPresentationName() {
            return name;
        }

        public void undo() {
            super.undo();
            restore(before);
        }

        public void redo() {
            super.redo();
            restore(after);
        }

        private void restore(String state) {
            try {
                readFromJLX(new ByteArrayInputStream(state.getBytes("UTF-8")));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Prepares a group for rotation: its shapes that cannot turn become custom shapes, which can.
     */
    public static void makeGroupRotatable(LxAbstractGroup group) {
        for (LxComponent c : group.getComponents()) {
            if (c instanceof LxVectorial && !(c instanceof LxCustomShape) && !(c instanceof LxAbstractLink)) {
                LxCustomShape shape = new LxCustomShape((LxVectorial) c);
                group.remove(c);
                group.add(shape);
            }
        }
    }

    /**
     * Writes the graph as text: each component with its class name, links with their ends and
     * references with the component they show.
     */
    public void saveAsJLX(OutputStream out) throws IOException {
        LxSaveUtils.writeString(out, VERSION);
        LxSaveUtils.writeString(out, String.valueOf(components.size()));
        for (LxComponent comp : components) {
            LxSaveUtils.writeString(out, comp.getClass().getName());
            comp.saveAsJLX(out);
            if (comp instanceof LxAbstractLink) {
                LxAbstractLink link = (LxAbstractLink) comp;
                LxSaveUtils.writeString(out, path(link.getHandle1().getComponent()) + " " + path(link.getHandle2().getComponent()));
            } else if (comp instanceof LxReference) {
                LxSaveUtils.writeString(out, path(((LxReference) comp).getReferenced()));
            }
        }
    }

    /** Replaces the components by those saveAsJLX wrote. */
    public void readFromJLX(InputStream in) throws IOException {
        reading = true;
        try {
            removeAll();
            String version = LxSaveUtils.readString(in);
            int n = Integer.parseInt(LxSaveUtils.readString(in));
            List<String[]> ends = new ArrayList<String[]>();
            for (int i = 0; i < n; i++) {
                LxComponent comp = newComponent(LxSaveUtils.readString(in));
                comp.readFromJLX(in, version);
                add(comp);
                if (comp instanceof LxAbstractLink || comp instanceof LxReference)
                    ends.add(LxSaveUtils.readString(in).split(" "));
            }
            for (LxComponent comp : getComponents()) {
                if (comp instanceof LxAbstractLink) {
                    String[] e = ends.remove(0);
                    ((LxAbstractLink) comp).setHandles(byPath(e[0]).getHandle(0), byPath(e[1]).getHandle(0));
                } else if (comp instanceof LxReference) {
                    ((LxReference) comp).setReferenced(byPath(ends.remove(0)[0]));
                }
            }
        } finally {
            reading = false;
        }
        repaintViews();
    }

    /** Where a component is: its index in the graph, then in each group, joined by dots. */
    private String path(LxComponent comp) {
        String p = "";
        for (LxComponent c = comp; ; c = (LxComponent) c.getParent()) {
            LxContainer parent = c.getParent();
            int index = parent == this ? components.indexOf(c)
                    : java.util.Arrays.asList(parent.getComponents()).indexOf(c);
            p = index + (p.length() > 0 ? "." + p : "");
            if (parent == this)
                return p;
        }
    }

    private LxComponent byPath(String p) {
        LxComponent c = null;
        for (String i : p.split("\\.")) {
            LxComponent[] comps = c == null ? getComponents() : ((LxContainer) c).getComponents();
            c = comps[Integer.parseInt(i)];
        }
        return c;
    }

    static LxComponent newComponent(String className) throws IOException {
        try {
            return (LxComponent) Class.forName(className).newInstance();
        } catch (Exception e) {
            throw new IOException("Cannot make a " + className + ": " + e);
        }
    }

    public boolean isReading() {
        return reading;
    }

    public boolean isModified() {
        return modified;
    }

    public void setModified(boolean modified) {
        this.modified = modified;
    }

    public void setDefaultDoubleClickActionActive(boolean on) {
        defaultDoubleClickAction = on;
    }

    public boolean isDefaultDoubleClickActionActive() {
        return defaultDoubleClickAction;
    }

    public Color getBackground() {
        return background;
    }

    public void setBackground(Color background) {
        this.background = background;
        repaintViews();
    }

    public Color getForeground() {
        return foreground;
    }

    public void setForeground(Color foreground) {
        this.foreground = foreground;
    }

    public Font getDefaultFont() {
        return defaultFont;
    }

    public void setDefaultFont(Font font) {
        defaultFont = font;
    }

    public Color getDefaultLineColor() {
        return defaultLineColor;
    }

    public void setDefaultLineColor(Object color) {
        defaultLineColor = (Color) color;
    }

    public float getDefaultLineThickness() {
        return defaultLineThickness;
    }

    public void setDefaultLineThickness(Object thickness) {
        defaultLineThickness = ((Number) thickness).floatValue();
    }

    public Paint getDefaultPaint() {
        return defaultPaint;
    }

    public void setDefaultPaint(Object paint) {
        defaultPaint = (Paint) paint;
    }

    public float getDefaultTransparency() {
        return defaultTransparency;
    }

    public void setDefaultTransparency(Object transparency) {
        defaultTransparency = ((Number) transparency).floatValue();
    }
}
