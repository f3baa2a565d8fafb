/*
 * Extends the JLoox view that shows and edits maps with zooming, layer management, tooltips,
 * hyperlink navigation and arrow-key nudging. On a non-editable map, a left-button release looks
 * up a hyperlink object under the pointer. The handler may first write attributes through the
 * AxxMap, then resolves the link with that object as context and fires it as an ActionEvent to the
 * registered ActionListeners. setEditable switches the edit mode and adds or removes the shared
 * cursor and key listeners. setTooltipsEnabled installs a TooltipHandler that resolves '%'
 * tooltips on the map's OpThread. setZoomFactor caps zoom at 7.5 and, in edit mode, sizes the view
 * from the setOriginalSize values, so setOriginalSize should come first.
 */
package no.dravivio.client.gui.map;

import com.loox.jloox.LxAbstractGraph;
import com.loox.jloox.LxAbstractView;
import com.loox.jloox.LxComponent;
import com.loox.jloox.LxCreationEvent;
import com.loox.jloox.LxCreationListener;
import com.loox.jloox.LxElement;
import com.loox.jloox.LxHandle;
import com.loox.jloox.LxLayers;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseMotionListener;
import java.util.Iterator;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.EventListenerList;

import no.dravivio.client.appl.mgt.cmd.ToggleAttributeAction;
import no.dravivio.client.gui.AxxMultilineTooltip;
import no.dravivio.client.gui.IZoomable;
import no.dravivio.client.gui.action.CommandManager;
import no.dravivio.client.gui.addressing.MOIDPath;
import no.dravivio.client.util.MgtUtil;
import no.dravivio.client.util.StringUtil;
import no.dravivio.common.Logger;
import no.dravivio.common.OpThread;
import no.dravivio.common.Operation;
import no.dravivio.common.val.AxxEnum;
import no.dravivio.mgt.MOID;

/**
 * Extension of the LxAbstractView with map-specific features.
 */
public class MapView extends LxAbstractView implements IZoomable {
    public static final Color VIEWPORT_BACKGROUND = SystemColor.controlShadow;
    /**
     * Vertical gap in pixels between the pointer and the top of the tooltip; showTip also reserves
     * it when clamping against the bottom edge of the view.
     */
    private static int TOOLTIP_OFFSET = 22;

    /**
     * Both cursors are static and shared by every MapView, so setDefaultCursor on one view changes
     * the cursor used by all of them.
     */
    private static Cursor defCursor = Cursor.getDefaultCursor();
    private static Cursor editCursor = Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR);
    /**
     * Remembered grid preference; the magnetic grid is only switched on while the view is
     * editable, see setEditable and setGrid.
     */
    protected boolean showGrid = true;
    /**
     * Stays null until a TooltipHandler is constructed, which is why hideTooltip checks it.
     */
    private AxxMultilineTooltip tip = null;
    /**
     * Last pointer position recorded by TooltipHandler.mouseMoved and read by showTip to place the
     * tip.
     */
    private int x;
    private int y;
    /**
     * Object whose tooltip was handled last; mouseMoved only restarts the timers when the object
     * under the pointer differs from it, so moving within one object does not reset the delay.
     */
    private MapObject lastTooltipObject;
    private MouseMotionAdapter tooltipHandler;
    private EventListenerList listenerList;

    /**
     * Shows an object's tooltip once the pointer rests on it. mouseMoved picks the object and its
     * text, and displayTimer shows the tip after 750 ms. queryTimer starts only for text
     * containing '%' and resolves it after 250 ms on the map's OpThread. The fields object and
     * tipText are written on the event thread and read by the queued operation.
     */
    class TooltipHandler extends MouseMotionAdapter {
        private MapObject object;
        private String tipText;

        /**
         * Fires once (setRepeats(false) in the constructor); if the map has no OpThread nothing is
         * queued and the tip keeps its "Loading tooltip..." text.
         */
        Timer queryTimer = new Timer(250, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                final AxxMap map = (AxxMap) getGraph();
                OpThread opThread = map.getOpThread();
                if (opThread != null) {
                    opThread.addOp(new Operation() {
                        public Object execute() {
                            // The context object is set before resolveContext so the tooltip text
                            // is resolved against the hovered object rather than whatever the map
                            // held before.
                            map.setContextObject(object);
                            String resolvedTip = CommandManager.resolveContext(tipText, map.getContext(), true);
                            // Literal backslash-n sequences in the resolved text become real line
                            // breaks for the multiline tooltip.
                            tipText = StringUtil.replace(resolvedTip, "\\n", "\n");
                            // The tip is a Swing component, so its text is updated on the event
                            // dispatch thread rather than on the OpThread.
                            SwingUtilities.invokeLater(new Runnable() {
                                public void run() {
                                    tip.setTipText(tipText);
                                    // If displayTimer already showed the tip it is laid out again,
                                    // because the resolved text can change its preferred size;
                                    // otherwise the pending displayTimer shows it later.
                                    if (tip.isVisible()) {
                                        showTip();
                                    }
                                }
                            });
                            return null;
                        }
                    });
                }
            }
        });

        Timer displayTimer = new Timer(750, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                showTip();
            }
        });

        /**
         * Places the tip TOOLTIP_OFFSET pixels below the pointer and shifts it left or up so it
         * stays inside the view. Example: view 500x400, tip preferred 120x40 (123 wide after the
         * 3-pixel pad), pointer at (450, 370). 450+123 > 500 gives xx = 377, and 370+40+22 > 400
         * gives yy = 338, so the bounds are (377, 360, 123, 40).
         */
        private void showTip() {
            tip.setVisible(true);
            Dimension size = tip.getPreferredSize();
            Dimension cSize = getSize();
            size.width += 3;
            int xx = x;
            int yy = y;
            if (x + size.width > cSize.width) {
                xx = cSize.width - size.width;
            }
            if (y + size.height + TOOLTIP_OFFSET > cSize.height) {
                yy = cSize.height - size.height - TOOLTIP_OFFSET;
            }
            tip.setBounds(xx, yy + TOOLTIP_OFFSET, size.width, size.height);
            tip.invalidate();
            tip.repaint();
        }

        /**
         * Creates the tip, adds it as a child of this view and replaces the view's tip field, so
         * the tip belongs to the most recently built handler.
         */
        public TooltipHandler() {
            tip = new AxxMultilineTooltip();
            add(tip);
            displayTimer.setRepeats(false);
            queryTimer.setRepeats(false);
        }

        /**
         * Records the pointer for showTip and asks the AxxMap for the tooltip object in the group
         * under it. When the object changes, both timers are stopped and the tip is hidden. A
         * non-null tooltip then restarts displayTimer, and a '%' text also starts queryTimer with
         * a loading text shown meanwhile. A null text leaves the tip hidden.
         */
        public void mouseMoved(MouseEvent e) {
            x = e.getX();
            y = e.getY();

            LxComponent comp = getLxComponentAt(x, y);
            object = ((AxxMap) getGraph()).getTooltipInGroup(comp, x, y);

            if (object != lastTooltipObject) {
                String text;
                if (displayTimer.isRunning()) {
                    displayTimer.stop();
                }

                if (queryTimer.isRunning()) {
                    queryTimer.stop();
                }

                tip.setVisible(false);

                text = (object != null ? object.getTooltip() : null);
                if (text != null) {
                    tipText = StringUtil.replace(text, "\\n", "\n");
                    // The '%' test runs on the raw text; only such text is sent through
                    // CommandManager.resolveContext, anything else is shown as it is.
                    if (text.indexOf('%') != -1) {
                        queryTimer.start();
                        tip.setTipText("Loading tooltip...");
                    } else {
                        tip.setTipText(tipText);
                    }
                    displayTimer.start();
                }
                // Also updated when the new object is null, so leaving an object and coming back
                // to it shows its tooltip again.
                lastTooltipObject = object;
            }
        }
    }


    /**
     * Shared by all views and installed only while editable. It shows the crosshair cursor during
     * interactive creation, a handle's flyover cursor over a handle, and defCursor elsewhere. The
     * comparisons with the current cursor skip redundant setCursor calls.
     */
    protected static MouseMotionListener motionListener = new MouseMotionAdapter() {
        public void mouseMoved(MouseEvent e) {
            MapView view = (MapView) e.getSource();
            if (view.isEditable()) {
                LxHandle handle = view.getHandleAt(e.getX(), e.getY());
                if (view.isInteractivelyCreating()) {
                    if (view.getCursor() != editCursor) {
                        view.setCursor(editCursor);
                    }
                } else if (handle == null && view.getCursor() != defCursor) {
                    view.setCursor(defCursor);
                } else if (handle != null) {
                    view.setCursor(handle.getFlyoverCursor());
                }
            }
        }
    };

    /**
     * A press gives the view keyboard focus, which keyListener needs for arrow nudging, and hides
     * any visible tooltip.
     */
    protected MouseListener mouseListener = new MouseAdapter() {
        public void mousePressed(MouseEvent e) {
            ((LxAbstractView) e.getSource()).requestFocus();
            hideTooltip();
        }

        public void mouseReleased(MouseEvent e) {
            MapView view = (MapView) e.getSource();
            AxxMap map = (AxxMap) view.getGraph();

            // Hyperlinks react only to left-button releases on a non-editable map, so clicks while
            // editing never navigate.
            if ((e.getModifiers() & MouseEvent.BUTTON1_MASK) != 0 && !map.isEditable()) {
                String hyperlink = null;
                MapObject object = map.getHyperlinkAt(e.getX(), e.getY());
                if (object != null) {
                    hyperlink = object.getHyperlink();
                }

                if ("%VIEW_ATTRIBUTES%".equals(hyperlink)) {
                    MOID moid = object.getMOID();
                    MOIDPath path = MgtUtil.getInstance().getPathV2(moid);
                    hyperlink = "im://" + path.toString();
                } else if ((hyperlink != null) && (hyperlink.startsWith("SetAttributes") || hyperlink.startsWith("ToggleAttribute"))) {
                    try {
                        map.setContextObject(object);
                        hyperlink = CommandManager.resolveContext(hyperlink, map.getContext());
                        Map<String, Object> params = MgtUtil.getInstance().getParamValues(hyperlink);
                        MOID moid = (MOID) params.get("moid");
                        boolean toggleEdit = (Boolean) params.get("toggleEdit");

                        // For a toggle the current value is read from the MOID. Boolean TRUE
                        // becomes FALSE and any other Boolean becomes TRUE, while an AxxEnum is
                        // passed to ToggleAttributeAction.toggleEnumValue and the same object is
                        // stored.
                        if (hyperlink.startsWith("ToggleAttribute")) {
                            String name = (String) params.get("attribute");
                            Object value = MgtUtil.getInstance().getAttribute(moid, name);

                            if (value instanceof AxxEnum) {
                                ToggleAttributeAction.toggleEnumValue((AxxEnum) value);
                            } else if (value instanceof Boolean) {
                                value = (value.equals(Boolean.TRUE) ? Boolean.FALSE : Boolean.TRUE);
                            }
                            // Stored under the attribute's own name so the loop below writes it
                            // like any other value parameter.
                            params.put(name, value);
                        }

                        // The control keys toggleEdit, id, moid and attribute are skipped; every
                        // other parameter is written with the shared id, moid and toggleEdit flag.
                        for (Iterator iter = params.keySet().iterator(); iter.hasNext();) {
                            String name = (String) iter.next();
                            if (!name.equals("toggleEdit") && !name.equals("id") && !name.equals("moid") && !name.equals("attribute")) {
                                Object value = params.get(name);
                                map.setAttribute((String) params.get("id"), moid, name, value, toggleEdit);
                            }
                        }
                    } catch (Exception ex) {
                        Logger.getLogger().error("Unable to set attribute", ex);
                    }
                }

                if (hyperlink != null) {
                    hideTooltip();
                    map.setContextObject(object);
                    // The link is resolved again with object as the context object, so every
                    // hyperlink is resolved against it.
                    hyperlink = CommandManager.resolveContext(hyperlink, map.getContext());
                    // Listeners receive the fully resolved hyperlink as the ActionEvent command.
                    fireActionListener(hyperlink);
                }
            }
        }
    };

    /**
     * Installed only while editable. Each arrow press moves every unlocked selected component by
     * one pixel, or by one magnetic grid cell when the grid is on and Shift is held. Example: with
     * a 10x10 grid, Shift+Right moves a component from x=40 to x=50. Other keys and an empty
     * selection do nothing.
     */
    private static KeyListener keyListener = new KeyAdapter() {
        public void keyPressed(KeyEvent e) {
            MapView view = (MapView) e.getSource();
            LxAbstractGraph graph = view.getGraph();
            LxComponent[] comps = graph.getUnlockedSelectedObjects();
            if (comps != null && comps.length > 0) {
                int key = e.getKeyCode();
                boolean gridOn = view.isMagneticGridEnabled();
                int incH = (gridOn && e.isShiftDown() ? view.getMagneticGridWidth() : 1);
                int incV = (gridOn && e.isShiftDown() ? view.getMagneticGridHeight() : 1);

                for (int i = 0; i < comps.length; i++) {
                    if (key == KeyEvent.VK_LEFT) {
                        comps[i].setLocation(comps[i].getX() - incH, comps[i].getY());
                    } else if (key == KeyEvent.VK_RIGHT) {
                        comps[i].setLocation(comps[i].getX() + incH, comps[i].getY());
                    } else if (key == KeyEvent.VK_UP) {
                        comps[i].setLocation(comps[i].getX(), comps[i].getY() - incV);
                    } else if (key == KeyEvent.VK_DOWN) {
                        comps[i].setLocation(comps[i].getX(), comps[i].getY() + incV);
                    }
                }
            }
        }
    };



    /**
     * Field initializers such as mouseListener and noAction run after super() and before this
     * body, so both are non-null when they are used here.
     */
    public MapView() {
        super();
        addMouseListener(mouseListener);
        setAntialiasingActivated(true);

        // Plain arrow strokes in the focused input map are bound to the empty noAction, so no
        // input-map action runs for them; movement comes only from keyListener.
        unRegisterKey(KeyEvent.VK_UP);
        unRegisterKey(KeyEvent.VK_DOWN);
        unRegisterKey(KeyEvent.VK_LEFT);
        unRegisterKey(KeyEvent.VK_RIGHT);

        getActionMap().put("noAction", noAction);
    }

    /**
     * Only the unmodified key press is rebound (modifiers 0, onKeyRelease false); Shift+arrow and
     * other modified strokes keep their bindings.
     */
    private void unRegisterKey(final int keyCode) {
        KeyStroke ks = KeyStroke.getKeyStroke(keyCode, 0, false);
        getInputMap(JComponent.WHEN_FOCUSED).put(ks, "noAction");
    }

    /**
     * Scales the current zoom so the drawing bounds fill the visible width. The width is the
     * viewport's visible rect when the view sits in a scroll pane, otherwise the parent's width,
     * so a parent is required. Example: zoom 1.0, bounds 2000 wide, visible 800 gives 1.0 /
     * (2000/800) = 0.4. A zero-width bounds rectangle gives infinity, which setZoomFactor caps at
     * 7.5.
     */
    private double getFitWidthFactor() {
        int width;
        if (getParent() instanceof JViewport) {
            width = ((JViewport) getParent()).getViewRect().width;
        } else {
            width = getParent().getWidth();
        }
        Rectangle rect = computeBounds();

        return getZoomFactor() / ((double) rect.width / width);
    }

    /**
     * Applies the same calculation to the height and returns the smaller factor so the whole
     * drawing fits both ways; e.g. width factor 0.4 and height factor 0.6 yields 0.4.
     */
    private double getFitPageFactor() {
        double wFactor = getFitWidthFactor();
        double hFactor = 1d;

        int height;
        if (getParent() instanceof JViewport) {
            height = ((JViewport) getParent()).getViewRect().height;
        } else {
            height = getParent().getHeight();
        }
        Rectangle rect = computeBounds();
        hFactor = getZoomFactor() / ((double) rect.height / height);
        return Math.min(wFactor, hFactor);
    }

    /**
     * Change zoom level for the view.
     *
     * @param factor the new zoom factor (e.g. 1.0 == normal)
     * @return the new zoom factor
     */
    public double zoom(double factor) {
        setZoomFactor(factor);
        // revalidate lets the enclosing layout and scroll pane pick up the size that setZoomFactor
        // changed.
        revalidate();
        return factor;
    }

    /**
     * Zoom to one of the predefined zoom levels in the ZOOM_LEVELS array,
     * or fit to width (10) or to page (11).
     *
     * @param level the zoom level index
     * @return the zoom factor
     */
    public double zoom(int level) {
        // Levels 0 to 9 index ZOOM_LEVELS, 10 fits the width and 11 fits the page; any other level
        // leaves the zoom untouched and returns 1.0.
        double factor = 1d;
        if (level >= 0 && level <= 9) {
            zoom(factor = ZOOM_LEVELS[level]);
        } else if (level == 10) {
            zoom(factor = getFitWidthFactor());
        } else if (level == 11) {
            zoom(factor = getFitPageFactor());
        }
        return factor;
    }

    /**
     * Zoom in
     *
     * @return the new zoom factor  (10 == 10%)
     */
    public double zoomIn() {
        // Works in whole percent: steps of 10 up to 200 %, steps of 50 above, and no change at 750
        // % or more. Examples: 200 gives 210, 250 gives 300, and 740 gives 790, which
        // setZoomFactor caps to 7.5 while 790 is returned. The result is a percent, not a factor.
        int factor = (int) ((getZoomFactor() * 100));
        if (factor < 750) {
            factor += (factor > 200 ? 50 : 10);
            setZoomFactor(factor / 100.);
            revalidate();
        }
        return factor;
    }

    /**
     * Zoom out
     *
     * @return the new zoom factor  (10 == 10%)
     */
    public double zoomOut() {
        // Mirrors zoomIn: it subtracts 50 above 200 % and 10 otherwise, and only when at least 20
        // %. Examples: 250 gives 200, 200 gives 190, and 20 gives 10, after which it stops.
        int factor = (int) ((getZoomFactor() * 100));
        if (factor >= 20) {
            factor -= (factor > 200 ? 50 : 10);
            setZoomFactor(factor / 100.);
            revalidate();
        }
        return factor;
    }

    /**
     * Get the zoom percentage as a string
     *
     * @return a String with the zoom percentage
     */
    public String getZoomLabel() {
        // The percent is truncated, so a factor of 0.755 is shown as " 75 %".
        return " " + String.valueOf((int) ((getZoomFactor() * 100))) + " %";
    }

    /**
     * Hide the tooltip.
     */
    public void hideTooltip() {
        if (tip != null) {
            tip.setVisible(false);
        }
    }

    /**
     * Set editable, which enables the magnetic grid
     *
     * @param editable true to enable the grid
     */
    public void setEditable(boolean editable) {
        // Edit mode 2 marks the view editable, as isEditable tests, and 1 marks it read-only. The
        // grid follows both the stored preference and the mode.
        setEditMode(editable ? 2 : 1);
        setMagneticGridEnabled(showGrid && editable);
        if (editable) {
            addMouseMotionListener(motionListener);
            addKeyListener(keyListener);
        } else {
            removeMouseMotionListener(motionListener);
            removeKeyListener(keyListener);
        }
    }

    /**
     * Whether this map is editable or not
     *
     * @return true is the map is in edit mode
     */
    public boolean isEditable() {
        return getEditMode() == 2;
    }

    /**
     * Enable/disable the grid
     *
     * @param enable true to enable the grid
     */
    public void setGrid(boolean enable) {
        // The preference is always stored but applied at once only in edit mode; otherwise the
        // next setEditable(true) applies it.
        showGrid = enable;
        if (isEditable()) {
            setMagneticGridEnabled(showGrid);
        }
    }

    /**
     * Computes the size of the map.
     *
     * @return the minimum dimension needed
     */
    public Dimension computeSize() {
        // Returns the bottom-right extent of all graph components measured from (0,0). Example:
        // components ending at (300,120) and (180,400) give 300x400. If maxX stays 0, as with no
        // components or none reaching right of x=0, the view's current size is used instead.
        // Double coordinates are truncated to int.
        LxAbstractGraph graph = getGraph();
        int num = graph.getComponentCount();
        double maxX = 0d;
        double maxY = 0d;
        LxComponent element;
        double x;
        double y;
        for (int i = 0; i < num; i++) {
            element = graph.getComponent(i);
            x = element.getX() + element.getWidth();
            y = element.getY() + element.getHeight();
            if (maxX < x) {
                maxX = x;
            }
            if (maxY < y) {
                maxY = y;
            }
        }
        if (maxX == 0d) {
            // Empty map
            maxX = getWidth();
            maxY = getHeight();
        }
        return new Dimension((int) maxX, (int) maxY);
    }

    /**
     * Removes the requested layer and all objects on that layer,
     * and reassigns objects on the layers above it to one layer below.
     *
     * @param layer the layer to be removed
     * @return the updated layers
     */
    public LxLayers removeLayer(final int layer) {
        // Works in three steps. It removes every component on the layer, shifts each higher
        // layer's flag and name down one slot while moving its objects along, then clears the last
        // slot and applies the layers. Example with 4 layers, removing layer 1: its objects are
        // deleted, 2 moves to 1 and 3 to 2, and slot 3 is cleared.
        LxAbstractGraph graph = getGraph();
        int num = graph.getComponentCount();
        LxComponent comp;
        LxLayers layers = new LxLayers(true);
        LxComponent[] objects = graph.getComponents();
        layers.setLayer(layer, true);

        // Iterates over the array taken before removal, so removing components from the graph does
        // not shift the elements being visited.
        for (int i = 0; i < objects.length; i++) {
            comp = objects[i];
            if (comp.getLayer(layer)) {
                graph.remove(comp);
            }
        }

        layers = getLayers();
        num = layers.getLayerCount();
        for (int i = layer; i < num; i++) {
            layers.setLayer(i, layers.getLayer(i + 1));
            layers.setLayerName(i, layers.getLayerName(i + 1));
            reassignObjects(i + 1, i);
        }

        layers.setLayer(num - 1, false);
        layers.setLayerName(num - 1, null);
        setLayers(layers);
        return layers;
    }

    /**
     * Reassign objects from one layer to another.
     *
     * @param orgLayer the original layer number
     * @param newLayer the new layer number
     */
    private void reassignObjects(int orgLayer, int newLayer) {
        // Components on orgLayer are taken off it and put on newLayer; a component already on
        // newLayer simply keeps that membership.
        LxAbstractGraph graph = getGraph();
        int num = graph.getComponentCount();
        LxComponent comp;

        for (int i = 0; i < num; i++) {
            if ((comp = graph.getComponent(i)).getLayer(orgLayer)) {
                comp.setLayer(orgLayer, false);
                comp.setLayer(newLayer, true);
            }
        }
    }

    /**
     * Swap all items and names of two layers
     *
     * @param orgLayer the layer to move
     * @param newLayer the destination layer
     */
    public void moveLayer(int orgLayer, int newLayer) {
        // Swaps the members and names of two layers, using the slot at index getLayerCount() as
        // scratch. The three moves are ordered so the two groups never merge; swapping 0 and 2
        // moves 0 to scratch, 2 to 0, then scratch to 2. The boolean flags of orgLayer and
        // newLayer are left as they were.
        LxLayers layers = getLayers();
        int tempLayer = layers.getLayerCount();
        String orgLayerName = layers.getLayerName(orgLayer);
        String newLayerName = layers.getLayerName(newLayer);
        layers.setLayer(tempLayer, true);

        reassignObjects(orgLayer, tempLayer); // org -> temp
        reassignObjects(newLayer, orgLayer);  // new -> org
        reassignObjects(tempLayer, newLayer); // temp -> new

        layers.setLayerName(orgLayer, newLayerName);
        layers.setLayerName(newLayer, orgLayerName);

        layers.setLayer(tempLayer, false);
        setLayers(layers);
    }

    /**
     * Change the default cursor. This is the cursor shown in edit mode
     * when the pointer is not over a handle.
     *
     * @param cursor the new default cursor.
     */
    public void setDefaultCursor(Cursor cursor) {
        // defCursor is static, so this changes the cursor for every MapView, not only the
        // receiver.
        defCursor = cursor;
    }

    /**
     * Listens for an object create event and removes the created object from
     * its graph. Also unregisters it self after it has been called.
     */
    public static final LxCreationListener deleteNextCreationListener = new LxCreationListener() {
        // Removes the created element from its own graph, then deregisters itself, so it acts on
        // one creation; a null element leaves it registered for the next one.
        public void elementCreated(LxCreationEvent e) {
            LxElement element = e.getElement();
            if (element != null) {
                element.getGraph().remove(element);
                e.getView().removeInteractiveCreationListener(this);
            }
        }
    };

    /**
     * Unzoomed size set by setOriginalSize and multiplied by the factor in setZoomFactor; both
     * default to 0, so zooming an editable view before setOriginalSize pins its size at 0x0.
     */
    int orgWidth;
    int orgHeight;

    /**
     * Override of createInteractively.
     * Starts an undo edit before the creation.
     */
    public void createInteractively(Class cls) {
        // Opens an undo edit named "object create" on the graph before handing the creation over
        // to the base class.
        getGraph().startUndoEdit("object create");
        super.createInteractively(cls);
    }

    /**
     * Activate/deactivate tooltip display
     *
     * @param enabled whether tooltips are enabled
     */
    public void setTooltipsEnabled(boolean enabled) {
        if (enabled) {
            // Enabling builds a new handler, and with it a new tip, on each call; disabling
            // removes only the handler currently held.
            addMouseMotionListener(tooltipHandler = new TooltipHandler());
        } else if (tooltipHandler != null) {
            removeMouseMotionListener(tooltipHandler);
            tooltipHandler = null;
        }
    }

    /**
     * Override setSize: when in edit mode, the size is kept equal to the preferred size
     *
     * @param width  the new width
     * @param height the new height
     */
    public void setSize(int width, int height) {
        // In edit mode the requested size is ignored and the preferred size is used, which
        // setZoomFactor derives from the original size.
        if (!isEditable()) {
            super.setSize(width, height);
        } else {
            Dimension size = getPreferredSize();
            super.setSize(size.width, size.height);
        }
    }

    /**
     * Sets the original size of this map. This is used for zooming
     *
     * @param width  the new width
     * @param height the new height
     */
    public void setOriginalSize(int width, int height) {
        orgWidth = width;
        orgHeight = height;
    }

    /**
     * Get the original size for this map. This is used for zooming
     *
     * @return the original size.
     */
    public Dimension getOriginalSize() {
        return new Dimension(orgWidth, orgHeight);
    }

    /**
     * Overridden Zoom factor to resize Swing components
     *
     * @param factor the new zoom factor
     */
    public void setZoomFactor(double factor) {
        // Caps the factor at 7.5, the same 750 % ceiling zoomIn stops at. In edit mode the
        // preferred, minimum and maximum sizes are all pinned to the original size times the
        // factor, e.g. 800x600 at 1.5 gives 1200x900, so layout cannot stretch the view. Each
        // LxSwingProxy component then gets updateSwing.
        factor = Math.min(7.5, factor);
        super.setZoomFactor(factor);

        if (isEditable()) {
            Dimension dim = new Dimension((int) (orgWidth * factor), (int) (orgHeight * factor));
            setPreferredSize(dim);
            setMinimumSize(dim);
            setMaximumSize(dim);
        }

        LxComponent[] comps = getGraph().getComponents();
        for (int i = 0; i < comps.length; i++) {
            if (comps[i] instanceof LxSwingProxy) {
                ((LxSwingProxy) comps[i]).updateSwing();
            }
        }
    }

    /**
     * Empty action registered under "noAction" in the constructor and bound to the plain arrow
     * keys.
     */
    private AbstractAction noAction = new AbstractAction() {
        public void actionPerformed(ActionEvent e) {
        }
    };

    /**
     * Adds a navigation ActionListener to the view
     *
     * @param l the listener to add
     */
    public void addActionListener(ActionListener l) {

        // The listener list is created lazily on the first add.
        if (null == listenerList) {
            listenerList = new EventListenerList();
        }

        listenerList.add(ActionListener.class, l);
    }

    /**
     * Removes an ActionListener from the view
     *
     * @param l the listener to remove
     */
    public void removeActionListener(ActionListener l) {
        if (null != listenerList) {
            listenerList.remove(ActionListener.class, l);
        }
    }

    /**
     * Fires a hyperlink command as an ActionEvent
     *
     * @param command the command to fire
     */
    protected void fireActionListener(String command) {
        // Notifies listeners synchronously on the calling thread, with this view as source, id 0
        // and the hyperlink as command; before the first addActionListener nothing is fired.
        if (null != listenerList) {
            ActionListener[] listeners = listenerList.getListeners(ActionListener.class);
            ActionEvent e = new ActionEvent(this, 0, command);
            for (int i = 0; i < listeners.length; ++i) {
                listeners[i].actionPerformed(e);
            }
        }
    }

}
