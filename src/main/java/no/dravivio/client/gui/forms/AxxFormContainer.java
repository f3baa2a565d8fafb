package no.dravivio.client.gui.forms;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import no.dravivio.client.gui.ApplicationContext;
import no.dravivio.common.ICleanUp;
import no.dravivio.common.Logger;

/**
 * Panel showing an <code>AxxFormModel</code>. Each node gets the form element registered for its
 * tag in FormElements.xml; the element's component is added to the component of the parent node
 * with the element's constraints. Node changes are shown as they happen.
 * @see FormUtil#getComponents()
 */
public class AxxFormContainer extends JPanel {

    private AxxFormModel model;
    private ApplicationContext appContext;
    /** The root component of the form being built or shown. */
    private JComponent formComponent;
    /** The root component added to this container. */
    private JComponent shown;
    private Map<AxxFormNode, IFormElement> elements = new LinkedHashMap<AxxFormNode, IFormElement>();
    private Map<AxxFormNode, JComponent> components = new LinkedHashMap<AxxFormNode, JComponent>();
    private Map componentClasses;
    private List<IFormHandler> handlers = new ArrayList<IFormHandler>();

    /**
     * Shows node value, visibility and enabled state changes in the node's element.
     */
    private AxxFormModelListener modelListener = new AxxFormModelAdapter() {
        public void nodePropertyChanged(final PropertyChangeEvent e) {
            final String name = e.getPropertyName();
            if (name.equals("value") || name.equals("visible") || name.equals("enabled")) {
                // Swing components may only be changed on the event dispatch thread. Events from
                // other threads are queued, while events on that thread are applied at once.
                if (SwingUtilities.isEventDispatchThread()) {
                    updateNode((AxxFormNode) e.getSource(), name, e.getNewValue());
                } else {
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            updateNode((AxxFormNode) e.getSource(), name, e.getNewValue());
                        }
                    });
                }
            }
        }
    };

    public AxxFormContainer() {
        super(new BorderLayout());
    }

    /**
     * Changes of nodes that have no element or component are ignored. These are nodes that were
     * never shown, or were removed by removeForm or removeAll.
     */
    private void updateNode(AxxFormNode node, String name, Object value) {
        IFormElement element = elements.get(node);
        JComponent comp = components.get(node);
        if (element == null || comp == null) {
            return;
        }
        if (name.equals("value")) {
            // A value change is handed back to the element, with the component's current parent as
            // the container. The component stored for the node stays the same.
            element.getFormComponent(comp.getParent(), model, node, value);
        } else if (name.equals("enabled")) {
            comp.setEnabled(FormUtil.getBoolean(value));
        } else {
            boolean visible = FormUtil.getBoolean(value);
            DynamicFormUIEvent event = new DynamicFormUIEvent(element);
            // Handlers are told before the component changes, so they still see the old
            // visibility.
            IDynamicFormUI[] handler = FormUtil.getVisibilityHandlers(this, comp);
            for (int i = 0; i < handler.length; i++) {
                if (visible) {
                    handler[i].elementWillBecomeVisible(event);
                } else {
                    handler[i].elementWillBecomeInvisible(event);
                }
            }
            // Elements implementing IFormElementVisibilityChange decide themselves how the
            // component is shown or hidden.
            if (element instanceof IFormElementVisibilityChange) {
                ((IFormElementVisibilityChange) element).setVisible(comp, visible);
            } else {
                comp.setVisible(visible);
            }
        }
    }

    public AxxFormModel getModel() {
        return model;
    }

    public void setModel(AxxFormModel model) {
        setModel(model, true);
    }

    /**
     * Sets the model shown.
     * @param model the form model
     * @param create true to build and show the form at once; otherwise the caller does it with
     * createForm and setFormComponent
     */
    public void setModel(AxxFormModel model, boolean create) {
        // The old model's listener is removed first, so that model no longer updates this
        // container.
        if (this.model != null) {
            this.model.removeModelListener(modelListener);
        }
        this.model = model;
        model.addModelListener(modelListener);
        if (create) {
            // The old handlers and elements are released before the new form is built. With create
            // false, the caller has to do this.
            removeForm();
            setFormComponent(createForm());
        }
    }

    public ApplicationContext getApplicationContext() {
        return appContext;
    }

    public void setApplicationContext(ApplicationContext appContext) {
        this.appContext = appContext;
    }

    /**
     * Builds the components of the model's nodes; may run outside the event thread.
     * @return the root component of the form
     */
    public JComponent createForm() {
        // The tag table is read again on every build.
        componentClasses = FormUtil.getComponents();
        JPanel panel = new JPanel(new FormGridBagLayout());
        panel.setOpaque(false);
        // This is set before any node is created, so the top-level nodes find their container.
        formComponent = panel;
        AxxFormNode root = model.getRoot();
        int num = root.getChildrenCount();
        // The root gets no element. Only the nodes below it are shown.
        for (int i = 0; i < num; i++) {
            createComponent(root.getChild(i));
        }
        return panel;
    }

    /**
     * Creates the element of a node and the nodes below it, and adds its component to the
     * component of the parent node. Nodes with no element for their tag are not shown.
     * @return the component of the node, or null
     */
    public Component createComponent(AxxFormNode node) {
        if (componentClasses == null) {
            componentClasses = FormUtil.getComponents();
        }
        String tag = node.getTag();
        if (tag == null) {
            return null;
        }
        String cls = (String) componentClasses.get(tag);
        if (cls == null && tag.indexOf('.') != -1) {
            // e.g. "swing.JSlider" is shown by the element of "swing"
            cls = (String) componentClasses.get(tag.substring(0, tag.indexOf('.')));
        }
        if (cls == null) {
            return null;
        }
        AxxFormNode parent = node.getParent();
        // Children of the root go into the form panel, and other nodes into their parent's
        // component. If the parent has no component, the node and everything below it are skipped.
        Container container = parent == model.getRoot() ? formComponent : components.get(parent);
        if (container == null) {
            return null;
        }
        IFormElement element;
        try {
            // Element classes need a public no-argument constructor. If one fails, the error is
            // logged and the node is skipped together with the nodes below it.
            element = (IFormElement) Class.forName(cls).newInstance();
        } catch (Exception e) {
            Logger.getLogger().error("Unable to create form element " + cls, e);
            return null;
        }
        JComponent comp = element.getFormComponent(container, model, node, node.getValue());
        // The node is registered before its children are created, so they find this component as
        // their container.
        elements.put(node, element);
        components.put(node, comp);
        // A node's "visible" property is applied only when it is set. Otherwise the component
        // keeps its own default.
        Object visible = node.getProperty("visible");
        if (visible != null) {
            comp.setVisible(FormUtil.getBoolean(visible));
        }
        Object constraints = element.getConstraints(node);
        // Top-level components that bring their own GridBagConstraints keep them.
        if (container == formComponent && !(constraints instanceof GridBagConstraints)) {
            // Pages (named by their title for tab sets and stacks) fill the form, one below the other
            constraints = new GridBagConstraints(0, FormGridBagLayout.NEXT_ROW, 1, 1, 1.0, 1.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0);
        }
        container.add(comp, constraints);
        int num = node.getChildrenCount();
        for (int i = 0; i < num; i++) {
            createComponent(node.getChild(i));
        }
        return comp;
    }

    /**
     * Shows the form component built by createForm and installs the handlers named by the
     * root's "handler" property (comma separated class names of <code>IFormHandler</code>s).
     */
    public void setFormComponent(JComponent comp) {
        if (shown != null) {
            remove(shown);
        }
        formComponent = comp;
        shown = comp;
        add(comp, BorderLayout.CENTER);
        String names = (String) model.getRoot().getProperty("handler");
        if (names != null) {
            // Names are trimmed, so "a.B, c.D" works. A class that fails is logged, and the other
            // handlers are still installed.
            String[] cls = names.split(",");
            for (int i = 0; i < cls.length; i++) {
                try {
                    IFormHandler handler = (IFormHandler) Class.forName(cls[i].trim()).newInstance();
                    handler.installHandler(appContext, this);
                    handlers.add(handler);
                } catch (Exception e) {
                    Logger.getLogger().error("Unable to install form handler " + cls[i], e);
                }
            }
        }
        revalidate();
        repaint();
    }

    /**
     * Removes the form component, its elements and handlers.
     */
    public void removeForm() {
        // Handlers are uninstalled before the elements they may use are cleaned up.
        for (IFormHandler handler : handlers) {
            handler.uninstallHandler(appContext, this);
        }
        handlers.clear();
        for (IFormElement element : elements.values()) {
            if (element instanceof ICleanUp) {
                ((ICleanUp) element).cleanUp();
            }
        }
        elements.clear();
        components.clear();
        if (shown != null) {
            remove(shown);
            shown = null;
        }
        formComponent = null;
        revalidate();
        repaint();
    }

    /**
     * Removes the components of the nodes below the node shown by a component, so they can be
     * created again.
     */
    public void removeAll(Component comp) {
        // If comp belongs to no node, nothing is cleaned up, but comp's children are still
        // removed. comp must be a Container, or the cast below throws ClassCastException.
        AxxFormNode[] nodes = new AxxFormNode[0];
        for (Map.Entry<AxxFormNode, JComponent> entry : components.entrySet()) {
            // This matches the node's component, or the element itself for elements that are
            // components. Only the first match counts.
            if (entry.getValue() == comp || elements.get(entry.getKey()) == comp) {
                // The node itself is not in this array, so it keeps its element and component.
                nodes = model.getNodes(entry.getKey());
                break;
            }
        }
        for (int i = 0; i < nodes.length; i++) {
            IFormElement element = elements.remove(nodes[i]);
            components.remove(nodes[i]);
            if (element instanceof ICleanUp) {
                ((ICleanUp) element).cleanUp();
            }
        }
        ((Container) comp).removeAll();
    }

    /**
     * Returns the element showing a node, or null.
     */
    public IFormElement getElement(AxxFormNode node) {
        return elements.get(node);
    }

    /**
     * Returns the element a component belongs to, or null.
     */
    public IFormElement getElement(Component comp) {
        // Only the component registered for a node matches, not components nested inside it.
        for (Map.Entry<AxxFormNode, JComponent> entry : components.entrySet()) {
            if (entry.getValue() == comp) {
                return elements.get(entry.getKey());
            }
        }
        return null;
    }

    /**
     * Returns the components of all shown nodes.
     */
    public Collection<JComponent> getFormComponents() {
        // The list is a copy in creation order, so changing it does not change this container.
        return new ArrayList<JComponent>(components.values());
    }
}
