package no.dravivio.client.gui.map;

import com.loox.jloox.LxAbstractGroup;
import com.loox.jloox.LxComponent;
import com.loox.jloox.LxContainer;
import com.loox.jloox.LxLayers;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.beans.PropertyChangeEvent;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.xml.parsers.DocumentBuilderFactory;

import no.dravivio.bs.BSLookup;
import no.dravivio.bs.dyndata.DataChangeReport;
import no.dravivio.bs.dyndata.DataSubscription;
import no.dravivio.bs.dyndata.DynamicDataListener;
import no.dravivio.bs.gvp.GraphicalCacheService;
import no.dravivio.bs.gvp.ReadResponse;
import no.dravivio.bs.gvp.SubscriptionFactory;
import no.dravivio.client.appl.mapviewer.MapSubscriptionManager;
import no.dravivio.client.gui.DefaultContextStore;
import no.dravivio.client.gui.DesktopWindow;
import no.dravivio.client.gui.IStatus;
import no.dravivio.client.gui.addressing.Address;
import no.dravivio.client.gui.map.layer.MapLayers;
import no.dravivio.client.util.MOIDContext;
import no.dravivio.client.util.MgtUtil;
import no.dravivio.common.Env;
import no.dravivio.common.Logger;
import no.dravivio.common.OpThread;
import no.dravivio.common.Operation;
import no.dravivio.common.as.ServiceLocator;
import no.dravivio.mgt.MOID;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * A map shown in its own view: reads map documents (from the graphical view provider or from a
 * file), keeps the data subscriptions of its objects and passes their changes to the objects'
 * behaviors. Loading runs on the map's operation thread.
 */
public class AxxMap extends MapGraph {

    /** Property: the hyperlink under the pointer changed (new value: the link or null) */
    public static final String HYPERLINK = "hyperlink";

    /** Property: attribute edits are pending (new value: Boolean) */
    public static final String ATTRIBUTES_EDITED = "attributesEdited";

    /** Property: a map object changed (new value: the object's PropertyChangeEvent) */
    public static final String MAP_OBJECT_CHANGED = "mapObjectChanged";

    private static final Logger log = Logger.getLogger(AxxMap.class);

    private MapView view = new MapView();
    private MapLayers layers;
    private LxLayers defaultLayers;
    private MapStyle style = new MapStyle();
    private IStatus status;
    private String help;
    private OpThread opThread;
    private MapSubscriptionManager subscriptions;
    private MapTemplateCache templateCache = new MapTemplateCache();

    private MOIDContext moidContext = new MOIDContext();
    private DefaultContextStore context = new DefaultContextStore();

    /** Attribute edits waiting for saveAttributes: a map of attribute values by MOID */
    private HashMap attributes = new HashMap();
    /** Names of the components marked for pending edits */
    private ArrayList marked = new ArrayList();

    /**
     * The last link reported, so HYPERLINK fires only when the link under the pointer changes.
     */
    private String lastHyperlink;

    /**
     * Shows the hyperlink under the pointer while the map is not edited.
     */
    private MouseMotionAdapter hyperlinkHandler = new MouseMotionAdapter() {
        public void mouseMoved(MouseEvent e) {
            if (isEditable()) {
                return;
            }
            MapObject object = getHyperlinkAt(e.getX(), e.getY());
            String link = object != null ? object.getHyperlink() : null;
            // Null-safe comparison: fires on null to link, link to null, and one link to another,
            // but not on moves within the same link.
            if (link == null ? lastHyperlink != null : !link.equals(lastHyperlink)) {
                String old = lastHyperlink;
                lastHyperlink = link;
                // A null cursor makes the view use its parent's cursor.
                view.setCursor(link != null ? Cursor.getPredefinedCursor(Cursor.HAND_CURSOR) : null);
                if (status != null) {
                    status.setStatusText(link != null ? link : "");
                }
                firePropertyChange(HYPERLINK, old, link);
            }
        }
    };

    /**
     * Opens the popup menu of the object under the pointer while the map is not edited.
     */
    private MouseAdapter popupHandler = new MouseAdapter() {
        public void mousePressed(MouseEvent e) {
            // Both press and release are checked, because which of them is the popup trigger
            // differs between platforms.
            showPopup(e);
        }

        public void mouseReleased(MouseEvent e) {
            showPopup(e);
        }

        private void showPopup(MouseEvent e) {
            if (!e.isPopupTrigger() || isEditable()) {
                return;
            }
            // Any object under the pointer qualifies, not only one with a link.
            MapObject object = findObject(e.getX(), e.getY(), false);
            JPopupMenu menu = object != null ? object.getPopupMenu() : null;
            if (menu != null) {
                // The context object is set before the menu shows, so its items resolve "mo."
                // variables for this object.
                setContextObject(object);
                menu.show(view, e.getX(), e.getY());
            }
        }
    };

    /**
     * @param status where the map shows its status texts, may be null
     */
    public AxxMap(IStatus status) {
        this.status = status;
        view.setGraph(this);
        view.setBackground(getBackground());
        view.addMouseMotionListener(hyperlinkHandler);
        view.addMouseListener(popupHandler);
        layers = new MapLayers(this);
        // Registers the MOID context under "mo", so "mo." variables resolve against the context
        // object.
        context.addContext("mo", moidContext);
    }

    public MapView getView() {
        return view;
    }

    public MapLayers getLayers() {
        return layers;
    }

    /**
     * The layers a new or reset map starts with.
     */
    public void setDefaultLayers(LxLayers layers) {
        defaultLayers = layers;
    }

    public LxLayers getDefaultLayers() {
        return defaultLayers;
    }

    public MapStyle getStyle() {
        return style;
    }

    public void setStatus(IStatus status) {
        this.status = status;
    }

    /** @return the help of the map, or null if it has none */
    public String getHelp() {
        return help;
    }

    /**
     * The operation thread loading this map, started on first use. It keeps more than one
     * operation waiting, since the viewer queues the help of a page after its reading.
     */
    public synchronized OpThread getOpThread() {
        // Synchronized so that two callers can't start two threads.
        if (opThread == null) {
            opThread = new OpThread(getClass().getName(), 10);
            opThread.start();
        }
        return opThread;
    }

    /**
     * Sets the size of the drawing at zoom 1.
     */
    public void setSize(double width, double height) {
        // The size is truncated to whole pixels, so 100.9 becomes 100. Re-applying the current
        // zoom lets the view take the new drawing size.
        view.setOriginalSize((int) width, (int) height);
        view.setZoomFactor(view.getZoomFactor());
    }

    public void setSize(int width, int height) {
        setSize((double) width, (double) height);
    }

    // ---- context ----------------------------------------------------------------------------

    /**
     * Sets the object the context resolves "mo." variables for.
     */
    public void setContextObject(MapObject object) {
        moidContext.setMOID(object != null ? object.getMOID() : null);
    }

    /**
     * @return the context for resolving the tooltips and hyperlinks of the context object
     */
    public DefaultContextStore getContext() {
        return context;
    }

    // ---- finding objects ----------------------------------------------------------------------

    /**
     * @return the object with a tooltip at the view point: the innermost one of the component and
     * the groups around it
     */
    public MapObject getTooltipInGroup(LxComponent comp, int x, int y) {
        if (comp == null) {
            return null;
        }
        return findObject(comp, x, y, false, true);
    }

    /**
     * @return the object with a hyperlink at the view point, or null
     */
    public MapObject getHyperlinkAt(int x, int y) {
        return findObject(x, y, true);
    }

    private MapObject findObject(int x, int y, boolean hyperlink) {
        LxComponent comp = view.getLxComponentAt(x, y);
        return comp != null ? findObject(comp, x, y, hyperlink, false) : null;
    }

    /**
     * Goes from the innermost component at the view point out through its groups and returns the
     * first object having what is asked for; with neither asked for, the first object.
     */
    private MapObject findObject(LxComponent comp, int x, int y, boolean hyperlink, boolean tooltip) {
        if (comp instanceof MapGroup) {
            double zoom = view.getZoomFactor();
            // Group contents are in drawing coordinates, so the view point is divided by the zoom;
            // x 300 at zoom 2 gives 150.
            LxComponent inner = ((MapGroup) comp).getComponentAt((int) (x / zoom), (int) (y / zoom));
            if (inner != null) {
                comp = inner;
            }
        }
        MapModel model = getModel();
        // The walk stops at the map itself or at a parent that is not an LxComponent, so only
        // objects inside the map are found.
        for (Object c = comp; c instanceof LxComponent && c != this; c = ((LxComponent) c).getParent()) {
            MapObject object = model.get((LxComponent) c);
            if (object != null && (!hyperlink || object.getHyperlink() != null) && (!tooltip || object.getTooltip() != null)) {
                return object;
            }
        }
        return null;
    }

    /**
     * @return the point of the view where the text is shown
     */
    public Point2D.Double getViewLocation(MapText text) {
        double x = text.getX();
        double y = text.getY();
        // Parent offsets are added up to the map, then scaled. For example, text at x 10 in a
        // group at x 100 shows at x 220 at zoom 2.
        for (LxContainer parent = text.getParent(); parent instanceof LxComponent; parent = ((LxComponent) parent).getParent()) {
            x += ((LxComponent) parent).getX();
            y += ((LxComponent) parent).getY();
        }
        double zoom = view.getZoomFactor();
        return new Point2D.Double(x * zoom, y * zoom);
    }

    public void fireMapObjectChanged(PropertyChangeEvent e) {
        // The old value is null, so the event always fires, even when the same event is passed
        // twice.
        firePropertyChange(MAP_OBJECT_CHANGED, null, e);
    }

    // ---- reading maps -------------------------------------------------------------------------

    /**
     * Reads the map document, throwing when it can't be read, and queues its showing on the
     * operation thread; its data subscriptions are made when subscribe is set. The object of the
     * "moid" parameter fills the map's variables.
     */
    public void open(final Address address, final boolean subscribe) throws Exception {
        MOID moid = null;
        try {
            // An address without an object is only logged; the map still opens.
            moid = address.getMOID();
        } catch (Exception e) {
            log.warn("No object for map " + address, e);
        }
        // In the craft a map that names no object is a map of the equipment (its %RID% and the
        // like), as for the features in MapViewer.
        if (moid == null && MgtUtil.isCraft()) {
            moid = (MOID) Env.getInstance().getObject("EQUIPMENT.MOID");
        }
        // A final copy is needed for the queued operation.
        final MOID object = moid;
        // An image is read before it is shown, as a map is, so that a missing one is refused.
        if (GraphicalCacheService.DS_IMAGE.equals(address.getProtocol())
                && ((GraphicalCacheService) ServiceLocator.getInstance().lookup("GraphicalCacheService", true))
                        .get(GraphicalCacheService.DS_IMAGE, address.getPath()) == null) {
            // Thrown on the caller's thread, before anything is queued.
            throw new IllegalArgumentException("No image " + address);
        }
        // Loading runs on the caller's thread, so a missing map throws from open; only the showing
        // is queued. A null response tells read to show an image.
        final ReadResponse response = GraphicalCacheService.DS_IMAGE.equals(address.getProtocol()) ? null : load(address, moid);
        getOpThread().addOp(new Operation() {
            public Object execute() {
                try {
                    // Failures on the operation thread can't reach the caller. They are logged and
                    // shown in the map's window when it has one.
                    read(address, response, object, subscribe);
                } catch (Throwable t) {
                    log.error("Unable to open map " + address, t);
                    DesktopWindow window = DesktopWindow.getDesktopWindow(view);
                    if (window != null) {
                        window.showExceptionDialog("Unable to open map " + address, t);
                    }
                }
                return null;
            }
        });
    }

    private ReadResponse load(Address address, MOID moid) throws Exception {
        // A file dropped on the viewer comes as its absolute path; any other address without a
        // protocol (the home and error maps of the settings) names a map of the repository.
        if ("file".equals(address.getProtocol()) || address.getProtocol() == null && new File(address.getPath()).isAbsolute()) {
            return new ReadResponse(address.getPath(), DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(address.getPath())), null);
        }
        String id = address.getProtocol() != null ? address.getProtocol() + "://" + address.getPath() : address.getPath();
        ReadResponse response = BSLookup.getGVPMBean().loadMap(id, moid);
        if (response == null) {
            throw new IllegalArgumentException("No map " + id);
        }
        return response;
    }

    /**
     * Shows the map read, or the image of an image address (no response).
     */
    private void read(final Address address, ReadResponse response, MOID moid, boolean subscribe) throws Exception {
        if (response == null) {
            showImage(address);
            return;
        }
        Document document = response.getModel();
        DataSubscription subscription = response.getDataSubscription();

        // The old subscriptions, submaps' included, end before the components are replaced.
        unsubscribe();
        // Components change on the event thread, and this thread waits for it, so the new model
        // exists before the snapshot below. An exception in run comes back to this thread and
        // fails the read.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                try {
                    setDocument(document);
                } catch (Exception e) {
                    throw new IllegalStateException(e.toString(), e);
                }
            }
        });

        if (subscribe) {
            if (subscription == null) {
                // A response without a subscription gets one built from the document for the
                // object.
                subscription = new SubscriptionFactory().getDataSubcriptions(document, moid);
            }
            // Objects are looked up by their names at this point; the source ids of the reports
            // must match these names.
            subscribe(subscription, moid, this, snapshot(getModel()), null);
        }

        // FILE_READ fires later on the event thread, only after the document is shown and the
        // subscriptions are made.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                firePropertyChange(FILE_READ, null, address);
            }
        });
    }

    /**
     * Shows an image of the repository (image://...) as a map holding just the image.
     */
    private void showImage(final Address address) throws Exception {
        // A malformed address throws before anything is changed.
        final URL url = new URL(address.getProtocol() + "://" + address.getPath());
        unsubscribe();
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                // Pending attribute edits and their markers belong to the old map and are dropped.
                clearAttributes();
                layers.reset();
                removeAll();
                MapImage image = new MapImage(url);
                // A 20 pixel margin on every side: an image of 200 × 100 gives a map of 240 × 140.
                image.setLocation(20, 20);
                add(image);
                setSize(image.getWidth() + 40, image.getHeight() + 40);
                // A fresh model with no objects, since an image has none.
                setModel(new MapModel(AxxMap.this));
                setName(address.getPath());
                setModified(false);
            }
        });
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                firePropertyChange(FILE_READ, null, address);
            }
        });
    }

    /**
     * Shows the map document: its components, objects, size, background, title and help.
     */
    private void setDocument(Document document) throws Exception {
        Element root = document.getDocumentElement();
        clearAttributes();
        layers.reset();

        // Without a mapdata element the drawing is empty.
        String data = "";
        NodeList mapData = root.getElementsByTagName("mapdata");
        if (mapData.getLength() > 0) {
            data = mapData.item(0).getTextContent();
        }
        getModel().removeAll();
        readFromJLX(new ByteArrayInputStream(data.getBytes()));
        // Templates are found after the components are read. The search recurses into groups, but
        // not into a template that gets loaded.
        loadTemplates(getComponents());

        String background = root.getAttribute("background");
        if (background.length() > 0) {
            // A missing attribute reads as empty and keeps the background. The value is a decimal
            // int with alpha in its top byte; -16777216 is opaque black.
            setBackground(new Color(Integer.parseInt(background), true));
        }
        String width = root.getAttribute("width");
        String height = root.getAttribute("height");
        // The size changes only when both width and height are given.
        if (width.length() > 0 && height.length() > 0) {
            setSize(Double.parseDouble(width), Double.parseDouble(height));
        }
        // An empty help attribute means no help.
        help = root.getAttribute("help").length() > 0 ? root.getAttribute("help") : null;

        setModel(MapModel.createModelFromDOM(root.getElementsByTagName("object"), this));
        setName(root.getAttribute("title"));
        setModified(false);
    }

    private void loadTemplates(LxComponent[] comps) {
        for (int i = 0; i < comps.length; i++) {
            // A template with an empty id is not loaded.
            if (comps[i] instanceof MapTemplate && ((MapTemplate) comps[i]).getTemplateId().length() > 0) {
                ((MapTemplate) comps[i]).loadTemplate();
            } else if (comps[i] instanceof LxAbstractGroup) {
                loadTemplates(((LxAbstractGroup) comps[i]).getComponents());
            }
        }
    }

    /**
     * The components and objects of a map document, read in a graph of their own.
     */
    private MapGraph readGraph(Document document) throws Exception {
        // A separate graph, so reading doesn't touch the map shown.
        MapGraph graph = new MapGraph();
        NodeList mapData = document.getDocumentElement().getElementsByTagName("mapdata");
        String data = mapData.getLength() > 0 ? mapData.item(0).getTextContent() : "";
        graph.readFromJLX(new ByteArrayInputStream(data.getBytes()));
        graph.setModel(MapModel.createModelFromDOM(document.getDocumentElement().getElementsByTagName("object"), graph));
        return graph;
    }

    /**
     * Fills the template group with the components of the template map; their objects join the
     * map's model under unique names.
     */
    public void loadTemplate(Address address, MapTemplate template) throws Exception {
        // Templates are read with no object, keyed by the address string.
        ReadResponse response = templateCache.read(address.toString(), null);
        if (response == null) {
            throw new IllegalArgumentException("No template " + address);
        }
        MapGraph graph = readGraph(response.getModel());
        LxComponent[] comps = graph.getComponents();
        MapModel model = graph.getModel();
        for (int i = 0; i < comps.length; i++) {
            // Each component leaves its graph before it joins the template, since a component has
            // one parent.
            graph.remove(comps[i]);
        }
        template.removeAll(false);
        for (int i = 0; i < comps.length; i++) {
            template.add(comps[i]);
        }
        getModel().add(model);
    }

    /**
     * Queues the loading of a submap for a component: the submap's components are placed at the
     * component's bounds and subscribed for with the component as context, so a new submap for it
     * replaces the old one.
     */
    public void loadSubmapinThread(final Address address, final MOID moid, final LxComponent comp, final Rectangle2D bounds) {
        getOpThread().addOp(new Operation() {
            public Object execute() {
                try {
                    loadSubmap(address, moid, comp, bounds);
                } catch (Throwable t) {
                    log.error("Unable to load submap " + address, t);
                }
                return null;
            }
        });
    }

    private void loadSubmap(Address address, MOID moid, Object context, Rectangle2D bounds) throws Exception {
        ReadResponse response = templateCache.read(address.toString(), moid);
        if (response == null) {
            throw new IllegalArgumentException("No submap " + address);
        }
        final MapGraph graph = readGraph(response.getModel());
        final LxComponent[] comps = graph.getComponents();
        final MapModel model = graph.getModel();

        // The submap's top left corner goes to the top left corner of the bounds.
        double minX = Double.MAX_VALUE;
        double minY = Double.MAX_VALUE;
        for (int i = 0; i < comps.length; i++) {
            minX = Math.min(minX, comps[i].getX());
            minY = Math.min(minY, comps[i].getY());
        }
        // Bounds at (100, 50) and components starting at (10, 20) give a shift of (90, 30).
        final double dx = bounds.getX() - minX;
        final double dy = bounds.getY() - minY;

        // The earlier submap of the same context is unsubscribed, and its components are removed,
        // before the new ones are added.
        if (subscriptions != null) {
            subscriptions.unsubscribe(context);
        }
        // The objects are kept by their ids in the submap before they get unique names here.
        Map objects = snapshot(model);
        // Components move on the event thread, and the subscription waits until they are placed.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                for (int i = 0; i < comps.length; i++) {
                    graph.remove(comps[i]);
                    comps[i].setLocation(comps[i].getX() + dx, comps[i].getY() + dy);
                    add(comps[i]);
                }
            }
        });
        DataSubscription subscription = response.getDataSubscription();
        if (subscription == null) {
            subscription = new SubscriptionFactory().getDataSubcriptions(response.getModel(), moid);
        }
        // Subscribed under the component as context, so the next submap for it replaces this one.
        subscribe(subscription, moid, context, objects, comps);
        getModel().add(model);
    }

    /** The objects of the model by their current names. */
    private static Map snapshot(MapModel model) {
        HashMap objects = new HashMap();
        for (Iterator iter = model.values().iterator(); iter.hasNext();) {
            MapObject object = (MapObject) iter.next();
            // Objects with the same name: the last one wins.
            objects.put(object.getName(), object);
        }
        return objects;
    }

    // ---- data subscriptions -------------------------------------------------------------------

    /**
     * Subscribes to the data of the objects; a change of a source goes to the behavior of the
     * object whose id is the source id.
     */
    private void subscribe(DataSubscription subscription, MOID moid, Object context, final Map objects, LxComponent[] comps) {
        // A subscription without sources creates no manager and no listener.
        if (subscription == null || subscription.size() == 0) {
            return;
        }
        if (subscriptions == null) {
            subscriptions = new MapSubscriptionManager(this);
        }
        subscriptions.subscribe(new DynamicDataListener() {
            public void handleDataChange(final DataChangeReport report) {
                // Reports arrive on the subscription's thread. The object comes from the snapshot,
                // not the current model; reports with unknown source ids are dropped.
                final MapObject object = (MapObject) objects.get(report.getSourceId());
                if (object != null && object.getBehavior() != null) {
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            // The behavior is run on the event thread.
                            object.getBehavior().handleChange(new DynamicMapEvent(AxxMap.this, object, report));
                        }
                    });
                }
            }
        }, subscription, moid, context, comps);
    }

    /**
     * Ends the data subscriptions of the map and its submaps; submap components are removed.
     */
    public void unsubscribe() {
        // The manager is kept, so later subscriptions reuse it.
        if (subscriptions != null) {
            subscriptions.unsubscribe();
        }
    }

    public void cleanUp() {
        // The subscriptions end before the thread stops. Clearing the field lets getOpThread start
        // a new thread on the next use.
        unsubscribe();
        templateCache.flush();
        if (opThread != null) {
            opThread.endThread();
            opThread = null;
        }
    }

    // ---- attribute edits ----------------------------------------------------------------------

    /**
     * Keeps an attribute value of an object for saveAttributes, and marks the component named id.
     * With toggle set, a value already kept is dropped instead.
     */
    public void setAttribute(String id, MOID moid, String name, Object value, boolean toggle) {
        Map attrs = (Map) attributes.get(moid);
        if (attrs == null) {
            attributes.put(moid, attrs = new HashMap());
        }
        LxComponent comp = id != null ? getComponent(id) : null;
        // A toggled name is dropped, and an empty map is removed with it, so attributes.size() > 0
        // holds exactly while an edit is pending.
        if (toggle && attrs.containsKey(name)) {
            attrs.remove(name);
            if (attrs.size() == 0) {
                attributes.remove(moid);
            }
            if (comp instanceof IMapPrimitive) {
                ((IMapPrimitive) comp).restoreForeground();
                marked.remove(comp);
            }
        } else {
            // Setting a name again replaces its value.
            attrs.put(name, value);
            if (comp instanceof IMapPrimitive) {
                ((IMapPrimitive) comp).setForeground(Color.blue);
                marked.add(comp);
            }
        }
        // The old value is null, so listeners hear every edit.
        firePropertyChange(ATTRIBUTES_EDITED, null, Boolean.valueOf(attributes.size() > 0));
    }

    /**
     * Sets the kept attribute values on their objects.
     */
    public void saveAttributes() throws Exception {
        // One call per object. If a call throws, nothing is cleared, so a retry writes every
        // object again, including those already written.
        for (Iterator iter = attributes.keySet().iterator(); iter.hasNext();) {
            MOID moid = (MOID) iter.next();
            MgtUtil.getInstance().setAttributes(moid, (Map) attributes.get(moid));
        }
        clearAttributes();
    }

    private void clearAttributes() {
        attributes.clear();
        // Only IMapPrimitive components are ever added to marked, so the cast holds.
        for (int i = 0; i < marked.size(); i++) {
            ((IMapPrimitive) marked.get(i)).restoreForeground();
        }
        marked.clear();
        firePropertyChange(ATTRIBUTES_EDITED, null, Boolean.FALSE);
    }
}
