/*
 * Builds a registry that maps XML element tags to class names by reading FormElements.xml, first
 * the shared file and then a per-system overlay. It also turns string properties of form nodes
 * into GridBagLayout values such as weights, insets, anchor, fill and grid cell. Other helpers
 * walk the Swing parent chain to reach the enclosing AxxFormContainer and its model. The
 * comma-separated "target" property of a node is resolved to ITargetable receivers, and
 * invokeTargets passes events to them. getVisibilityHandlers collects the IDynamicFormUI elements
 * found in a component subtree.
 */
package no.dravivio.client.gui.forms;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JComponent;

import no.dravivio.client.appl.formviewer.FormViewerConstants;
import no.dravivio.client.gui.DesktopWindow;
import no.dravivio.client.util.MgtUtil;
import no.dravivio.common.Env;
import no.dravivio.common.Logger;
import no.dravivio.common.ResourceRepository;
import no.dravivio.common.lang.TranslationManager;
import no.dravivio.common.xml.AxxXmlReaderErrorHandler;
import no.dravivio.mgt.MOID;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * Utility methods for XML based forms.
 *
 */
public class FormUtil implements FormViewerConstants
{
    /**
     * Tag-to-class-name map for the "class" attribute; each name must be assignable to
     * AxxFormNode.
     */
    public static Map getNodes()
    {
        return getConfig("class", AxxFormNode.class);
    }

    /**
     * Tag-to-class-name map for the "component" attribute; each name must be assignable to
     * IFormRenderer.
     */
    public static Map getComponents()
    {
        return getConfig("component", IFormRenderer.class);
    }

    /**
     * Each "item" element adds its "tag" attribute as the key and the class name from the chosen
     * attribute as the value. Both files feed the same map, so a tag in the overlay replaces the
     * shared entry. If anything fails, the error is logged and the map is returned with whatever
     * it held at that point.
     */
    private static Map getConfig(final String attr, final Class iface)
    {
        final Map map = new HashMap();
        try {
            final XMLReader reader = XMLReaderFactory.createXMLReader();
            reader.setContentHandler(new DefaultHandler() {
                public void startElement(String uri, String localName, String tag, Attributes attributes)
                    throws SAXException
                {
                    // The raw qualified name is compared, so a prefixed element such as "x:item"
                    // is ignored.
                    if (tag.equals("item")) {
                        try {
                            final String eTag = attributes.getValue("tag");
                            final String data = attributes.getValue(attr);
                            // Loading the class only checks its type; the map stores the name
                            // string and not the Class.
                            final Class cls   = Class.forName(data);
                            if (iface.isAssignableFrom(cls)) {
                                map.put(eTag, data);
                            } else {
                                Logger.getLogger().error("Element "+eTag+" is not of type "+data);
                            }
                        } catch (Throwable t) {
                            // Catching inside the handler means one bad item is logged and parsing
                            // goes on with the rest.
                            Logger.getLogger().error("Unable to add element "+tag, t);
                        }
                    }
                }
            });
            // The root path is joined to file names with no separator added, so a configured value
            // must end with "/".
            String rootDir = Env.getInstance().getString("FormUtil.FormElementsRoot");
            if (rootDir == null) {
                rootDir = "../res/config/";
            }
            String filename = rootDir+"FormElements.xml";
            reader.setErrorHandler(new AxxXmlReaderErrorHandler(filename));
            InputStream is = ResourceRepository.getInstance().getResourceInputStream(filename);
            reader.parse(new InputSource(is));
            is.close();
            // The per-system overlay is optional; any failure here, including a missing file, is
            // swallowed without logging.
            try {
                final String product = MgtUtil.getSystemId();
                final String file = rootDir+product+"/FormElements.xml";
                is = ResourceRepository.getInstance().getResourceInputStream(file);
                reader.parse(new InputSource(is));
                is.close();
            } catch (Throwable t) {
            }
        } catch (Throwable t) {
            Logger.getLogger().error("Unable to read form elements", t);
        }
        return map;
    }

    /**
     * The "weight" property is read as "x,y" weights, for example "0.5,1" gives (0.5, 1.0). A
     * single "0.3" gives (0.3, 0.0) because the second weight stays at zero. With no property, def
     * is returned, or (0, 0) when def is null. Non-numeric text throws NumberFormatException to
     * the caller, and the array holds at most two entries.
     */
    public static Point2D.Double getWeights(AxxFormNode node, Point2D.Double def)
    {
        final String value = (String)node.getProperty("weight");
        double weights[] = new double[2];
        if (value != null) {
            final String[] set = value.split(",");
            for (int i=0; i<set.length; i++) {
                if (set[i] != null) {
                    weights[i] = Double.parseDouble(set[i]);
                }
            }
        } else if (def != null) {
            return def;
        }
        return new Point2D.Double(weights[0], weights[1]);
    }

    /**
     * Never throws: for example "12" gives 12, while "abc" or null gives def.
     */
    public static int getInt(final String value, int def)
    {
        if (value != null) {
            try {
                return Integer.parseInt(value);
            } catch (Throwable t) {
                return def;
            }
        }
        return def;
    }

    /**
     * The result has one slot per comma-separated entry in value, so its length can differ from
     * def. For example "3,4" with def {1,2,5} gives {3,4}. If any entry fails to parse, the whole
     * def is returned.
     */
    public static int[] getInts(final String value, int[] def)
    {
        if (value != null) {
            try {
                final String[] set = value.split(",");
                final int[] ints = new int[set.length];
                final int len = Math.min(ints.length, def.length);
                for (int i=0; i<len; i++) {
                    ints[i] = def[i];
                }
                for (int i=0; i<set.length; i++) {
                    if (set[i] != null) {
                        ints[i] = Integer.parseInt(set[i]);
                    }
                }
                return ints;
            } catch (Throwable t) {
                return def;
            }
        }
        return def;
    }

    /**
     * Entries run top, left, bottom, right. Missing trailing entries fall back to 0,0,10,10, so
     * "5" gives Insets(5,0,10,10). An empty string counts as absent and returns def when def is
     * given.
     */
    public static Insets getInsets(AxxFormNode node, Insets def)
    {
        final String value = (String)node.getProperty("insets");
        int[] insets = {0,0,10,10};
        if (value != null && value.length() > 0) {
            final String[] set = value.split(",");
            for (int i=0; i<set.length; i++) {
                if (set[i] != null) {
                    insets[i] = Integer.parseInt(set[i]);
                }
            }
        } else if (def != null) {
            return def;
        }
        return new Insets(insets[0], insets[1], insets[2], insets[3]);
    }

    /**
     * Only exact lowercase compass names match; any other text, such as "North", returns def.
     */
    public static int getAnchor(AxxFormNode node, int def)
    {
        final String anchor = (String)node.getProperty("anchor");
        if (anchor != null) {
            if (anchor.equals("northwest")) {
                return GridBagConstraints.NORTHWEST;
            } else if (anchor.equals("north")) {
                return GridBagConstraints.NORTH;
            } else if (anchor.equals("northeast")) {
                return GridBagConstraints.NORTHEAST;
            } else if (anchor.equals("east")) {
                return GridBagConstraints.EAST;
            } else if (anchor.equals("southeast")) {
                return GridBagConstraints.SOUTHEAST;
            } else if (anchor.equals("south")) {
                return GridBagConstraints.SOUTH;
            } else if (anchor.equals("southwest")) {
                return GridBagConstraints.SOUTHWEST;
            } else if (anchor.equals("west")) {
                return GridBagConstraints.WEST;
            } else if (anchor.equals("center")) {
                return GridBagConstraints.CENTER;
            }
        }
        return def;
    }

    /**
     * Only exact lowercase names match; an unknown value returns def.
     */
    public static int getFill(AxxFormNode node, int def)
    {
        final String fill = (String)node.getProperty("fill");
        if (fill != null) {
            if (fill.equals("horizontal")) {
                return GridBagConstraints.HORIZONTAL;
            } else if (fill.equals("vertical")) {
                return GridBagConstraints.VERTICAL;
            } else if (fill.equals("both")) {
                return GridBagConstraints.BOTH;
            } else if (fill.equals("none")) {
                return GridBagConstraints.NONE;
            }
        }
        return def;
    }

    /**
     * The Rectangle carries grid cell values rather than pixels: x and y default to 0, and width
     * and height default to 1 cell.
     */
    public static Rectangle getGrid(AxxFormNode node)
    {
        final int x = getInt((String)node.getProperty("x"), 0);
        final int y = getInt((String)node.getProperty("y"), 0);
        final int w = getInt((String)node.getProperty("width"), 1);
        final int h = getInt((String)node.getProperty("height"), 1);
        return new Rectangle(x, y, w, h);
    }

    /**
     * A non-Boolean object is converted through toString. Boolean.valueOf returns the shared
     * Boolean.TRUE instance for "true" in any letter case, which is why == works here. A null
     * argument throws inside the try and yields false.
     */
    public static boolean getBoolean(Object bool)
    {
        try {
            if (bool instanceof Boolean) {
                return ((Boolean)bool).booleanValue();
            } else {
                return Boolean.valueOf(bool.toString()) == Boolean.TRUE;
            }
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * The element must itself be a JComponent, and so must every ancestor below the form
     * container, because each parent is cast. Returns null when no AxxFormContainer is reached.
     */
    public static AxxFormModel getRootModel(IFormElement element)
    {
        JComponent comp = (JComponent)element;
        while (comp != null) {
            if (comp instanceof AxxFormContainer) {
                return ((AxxFormContainer)comp).getModel();
            } else {
                comp = (JComponent)comp.getParent();
            }
        }
        return null;
    }

    /**
     * Unlike getRootModel this works with plain AWT components, so any container type can lie on
     * the path; returns null at the top of the tree.
     */
    public static AxxFormContainer getFormContainer(Component comp)
    {
        while (comp != null && !(comp instanceof AxxFormContainer)) {
            comp = comp.getParent();
        }
        return (comp instanceof AxxFormContainer) ? (AxxFormContainer)comp : null;
    }

    /**
     * The form's element for a target is preferred, and the target node itself is used only when
     * that element is not ITargetable. The first id that resolves to neither ends the call with an
     * empty array, which discards targets already found. Ids are not trimmed, so "a, b" looks up "
     * b".
     */
    public static ITargetable[] getTargets(AxxFormContainer form, AxxFormNode node)
    {
        String ids = (String)node.getProperty("target");
        if (ids != null) {
            String[] targets = ids.split(",");
            ArrayList list = new ArrayList();
            final AxxFormModel model = node.getModel();
            for (int i=0; i<targets.length; i++) {
                AxxFormNode target = model.getNode(targets[i]);
                IFormElement element = (form != null) ? form.getElement(target) : null;
                if (element instanceof ITargetable) {
                    list.add(element);
                } else if (target instanceof ITargetable) {
                    list.add(target);
                } else {
                    if (target == null) {
                        DesktopWindow.getDesktopWindow(form).showErrorDialog(TranslationManager.getInstance().getString("$FormViewer.TARGET_DOES_NOT_EXIST"));
                    } else if (form != null) {
                        // The invalid-target dialog appears only when a form is given; otherwise
                        // the call still returns an empty array, but without a message.
                        DesktopWindow.getDesktopWindow(form).showErrorDialog(TranslationManager.getInstance().getFormattedString("$FormViewer.INVALID_TARGET", new String[]{targets[i]}));
                    }
                    return new ITargetable[0];
                }
            }
            return (ITargetable[])list.toArray(new ITargetable[0]);
        }
        return new ITargetable[0];
    }

    /**
     * Get the component (associated with the node) specified by the id.
     * @param form Identifies the (target) window to be used
     * @param id   The (unique) target identifier
     * @return The component corresponding to the target id
     */
    public static JComponent getComponent(AxxFormContainer form, String id)
    {
        JComponent comp = null;
        final AxxFormModel model = form.getModel();
        final AxxFormNode node = model.getNode(id);
        if (node != null) {
            final IFormElement element = form.getElement(node);
            comp = element.getFormComponent(null, model, node, node.getValue());
        }
        return comp;
    }

    /**
     * Returns one component per node matching the object id and element id, in the order the model
     * gives them; an empty node array gives an empty result.
     */
    public static JComponent[] getComponent(AxxFormContainer form, String id, MOID moid)
    {
        final AxxFormModel model = form.getModel();
        final AxxFormNode[] nodes = model.getNodes(moid, id);
        final JComponent[] comps = new JComponent[nodes.length];
        for (int i=0; i<nodes.length; i++) {
            final AxxFormNode node = nodes[i];
            final IFormElement element = form.getElement(node);
            comps[i] = element.getFormComponent(null, model, node, node.getValue());
        }
        return comps;
    }

    /**
     * Because getTargets returns nothing when any id is bad, a single wrong id in the list means
     * no target receives the event.
     */
    public static void invokeTargets(AxxFormContainer form, AxxFormNode node, Object value)
    {
        final ITargetable[] target = getTargets(form, node);
        for (int i=0; i<target.length; i++) {
            target[i].handleEvent(node, value);
        }
    }

    /**
     * Checks whether any node's target list names one of the node's ancestors; the node's own id
     * is not checked. For example, a node inside a panel "p1" counts as targeted if some node has
     * target "x,p1".
     */
    public static boolean isTargeted(AxxFormModel model, AxxFormNode node)
    {
        final AxxFormNode[] nodes = model.getAllNodes();
        final String[] ids = getParentIDs(node);
        for (int k=0; k<ids.length; k++) {
            for (int i=0; i<nodes.length; i++) {
                final String value = (String)nodes[i].getProperty("target");
                if (value != null) {
                    final String[] targets = value.split(",");
                    for (int j=0; j<targets.length; j++) {
                        if (targets[j].equals(ids[k])) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * The nearest parent comes first; the node itself and ancestors without an id are left out.
     */
    private static String[] getParentIDs(AxxFormNode node)
    {
        final ArrayList list = new ArrayList();
        node = node.getParent();
        while (node != null) {
            String id = node.getId();
            if (id != null) {
                list.add(id);
            }
            node = node.getParent();
        }
        return (String[])list.toArray(new String[0]);
    }

    /**
     * Returns an empty array when form is null; otherwise the order is depth-first, with each
     * component placed before its children.
     */
    public static IDynamicFormUI[] getVisibilityHandlers(AxxFormContainer form, Component comp)
    {
        final ArrayList list = new ArrayList();
        if (form != null) {
            FormUtil.getVisibilityHandlers(form, comp, list);
        }
        return (IDynamicFormUI[])list.toArray(new IDynamicFormUI[0]);
    }

    private static void getVisibilityHandlers(AxxFormContainer form, Component comp, ArrayList list)
    {
        // Looks up the element by Swing component here, not by form node.
        final IFormElement element = form.getElement(comp);
        if (element instanceof IDynamicFormUI) {
            list.add(element);
        }
        if (comp instanceof Container) {
            Component[] children = ((Container)comp).getComponents();
            for (int i=0; i<children.length; i++) {
                FormUtil.getVisibilityHandlers(form, children[i], list);
            }
        }
    }
}
