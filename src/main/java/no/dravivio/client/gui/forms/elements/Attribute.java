/*
 * Builds one labelled field of a form: a label placed in the parent grid one column to the left of
 * this panel, plus a renderer or editor chosen by the property constraint's type. The first
 * getFormComponent call runs create, which adds the label to the parent and picks the inner
 * component through createEditorFor or createRendererFor. Later calls only push new values into
 * that component. Editors are wired to the focus and action listeners, which write changed values
 * back to the node, mark it edited and fire the form's targets. setVisible, setEnabled and
 * setForeground keep the label and the inner component in step with the panel.
 */
package no.dravivio.client.gui.forms.elements;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.SystemColor;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.HierarchyBoundsAdapter;
import java.awt.event.HierarchyEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import no.dravivio.client.gui.AxxCheckBox;
import no.dravivio.client.gui.AxxPopupMenu;
import no.dravivio.client.gui.DesktopWindow;
import no.dravivio.client.gui.GUIConstants;
import no.dravivio.client.gui.action.CommandManager;
import no.dravivio.client.gui.forms.AxxFormContainer;
import no.dravivio.client.gui.forms.AxxFormModel;
import no.dravivio.client.gui.forms.AxxFormNode;
import no.dravivio.client.gui.forms.FormGridBagLayout;
import no.dravivio.client.gui.forms.FormUtil;
import no.dravivio.client.gui.forms.IFormEditor;
import no.dravivio.client.gui.forms.IFormElement;
import no.dravivio.client.gui.forms.IFormRenderer;
import no.dravivio.client.gui.table.AxxTableRendererEditor;
import no.dravivio.client.gui.table.PropertyConstraint;
import no.dravivio.client.util.RendererEditorUtil;
import no.dravivio.common.ICleanUp;
import no.dravivio.common.lang.TranslationManager;
import no.dravivio.common.resource.ResourceService;
import no.dravivio.common.val.AxxValue;

/**
 * Panel base for all attributes.
 */
public class Attribute extends JPanel implements IFormElement, IFormEditor, ICleanUp {
    /**
     * Type-to-class mappings shared by all instances, looked up by the constraint's type name; the
     * "editors" map is tried first for editable fields, then this one.
     */
    private static Map renderers = RendererEditorUtil.getMapping("renderers", IFormRenderer.class, false);
    private static Map editors = RendererEditorUtil.getMapping("editors", IFormEditor.class, false);
    private AttributeLabel label;
    protected IFormRenderer renderer;
    private JComponent comp;
    /**
     * Set at the end of the first getFormComponent call, so create and the column sizing listener
     * run only once per instance.
     */
    protected boolean initialized;
    /**
     * One popup menu shared by every attribute label, built lazily on the first Ctrl-release.
     */
    private static AxxPopupMenu menu;
    private AxxFormNode node;

    /**
     * Commits the editor's value when focus leaves it. A null value or one equal to the node's
     * current value is ignored. Otherwise the node is updated, marked edited unless the "track"
     * property is false, and the form's targets are invoked with the new value.
     */
    private FocusListener focusListener = new FocusAdapter() {
        public void focusLost(FocusEvent e) {
            Object value = ((IFormEditor) renderer).getCellEditorValue();
            Object oldValue = node.getValue();
            if (oldValue != value && value != null && !value.equals(oldValue)) {
                node.setValue(value);
                if (isTracked()) {
                    node.setEdited(true);
                }
                FormUtil.invokeTargets(FormUtil.getFormContainer(Attribute.this), node, value);
            }
        }
    };

    /**
     * Same commit rule as the focus listener, but triggered by the editor's own action event, such
     * as Enter in a text field.
     */
    private ActionListener actionListener = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            Object value = ((IFormEditor) renderer).getCellEditorValue();
            Object oldValue = node.getValue();
            if (oldValue != value && value != null && !value.equals(oldValue)) {
                node.setValue(value);
                if (isTracked()) {
                    node.setEdited(true);
                }
                FormUtil.invokeTargets(FormUtil.getFormContainer(Attribute.this), node, value);
            }
        }
    };

    /**
     * Static, so one listener serves all labels; its node field is overwritten on each release,
     * and the Copy item therefore copies the id of the most recently clicked label.
     */
    private static MouseListener mouseListener = new MouseAdapter() {
        private AxxFormNode node;

        public void mouseReleased(MouseEvent e) {
            node = ((AttributeLabel) e.getSource()).getNode();
            if (e.isControlDown()) {
                if (menu == null) {
                    menu = new AxxPopupMenu(false);
                    JMenuItem item = new JMenuItem(TranslationManager.getInstance().getString("$COPY"));
                    item.addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent ae) {
                            // put id on system clip
                            StringSelection stringSelection = new StringSelection(node.getId());
                            Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
                            clipboard.setContents(stringSelection, stringSelection);
                        }
                    });
                    menu.add(item);
                }
                // The menu is shown only for Ctrl-releases, with Shift or Ctrl held.
                if (menu != null && (e.getModifiers() & (InputEvent.SHIFT_MASK | InputEvent.CTRL_MASK)) != 0) {
                    menu.show((Component) e.getSource(), e.getX(), e.getY());
                }
            }
        }
    };

    /**
     * Label that remembers its form node, so the shared static mouse listener can find the node
     * from the event source.
     */
    private class AttributeLabel extends JLabel {
        private AxxFormNode labelNode;

        public AttributeLabel(String name, AxxFormNode node) {
            super(name);
            labelNode = node;
        }

        private AxxFormNode getNode() {
            return labelNode;
        }
    }

    public Attribute() {
        super(new BorderLayout());
        setOpaque(false);
    }

    /**
     * Builds the label and the inner component and adds them to the parent grid and to this panel.
     * Any Throwable while building is caught and replaced by an UnknownElement, so the form still
     * lays out; the tooltip and wrapping below run in both cases.
     */
    protected JComponent create(Container parent, AxxFormModel model, AxxFormNode formNode) {
        try {
            String id = formNode.getId();
            PropertyConstraint pc = formNode.getPropertyConstraint();
            label = new AttributeLabel(id, formNode);
            // The "x" property names the field's column (default 1), and the label goes one column
            // to its left: x="3" puts the label in column 2 while getConstraints puts the field in
            // column 3.
            int x = FormUtil.getInt((String) formNode.getProperty("x"), 1) - 1;
            GridBagConstraints c = new GridBagConstraints(x, GridBagConstraints.RELATIVE, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 5, 10), 0, 0);

            int dot = id.lastIndexOf('.');
            String userLabel = (String) formNode.getProperty("title");
            String icon = (String) formNode.getProperty("icon");
            if (x == 0) {
                x = 1;
            }
            // -2 marks "no y given"; the label then keeps RELATIVE placement, otherwise it takes
            // the same row number as the field.
            int y = FormUtil.getInt((String) formNode.getProperty("y"), -2);
            if (y != -2) {
                c.gridy = y;
            }
            // Only left, top and bottom are taken from the "insets" property; the right inset
            // stays 10 as the gap between label and field.
            String ins = (String) formNode.getProperty("insets");
            if (ins != null) {
                Insets insets = FormUtil.getInsets(formNode, null);
                c.insets.left = insets.left;
                c.insets.top = insets.top;
                c.insets.bottom = insets.bottom;
            }
            parent.add(label, c);
            label.addMouseListener(mouseListener);
            if (userLabel != null) {
                // A title containing '%' refers to context and is resolved against the desktop
                // window, or against the model when no window encloses the parent.
                if (userLabel.indexOf('%') != -1) { // it's within context
                    DesktopWindow app = DesktopWindow.getDesktopWindow(parent);
                    userLabel = CommandManager.resolveContext(userLabel, app != null ? app : model);
                }
                label.setText(TranslationManager.getInstance().getString(userLabel));
            }
            if (icon != null) {
                label.setIcon(ResourceService.getInstance().getImage(icon));
            }
            if (pc != null) {
                boolean editable = pc.isEditable();
                // An "editable" property overrides the constraint and is written back into it, so
                // later checks such as setEnabled see the overridden value.
                Object editableProperty = formNode.getProperty("editable"); // overruling
                if (editableProperty != null) {
                    editable = FormUtil.getBoolean(editableProperty);
                    pc.setEditable(editable);
                }
                Font f = label.getFont();
                if (pc.isEditable()) {
                    label.setFont(f.deriveFont(f.getStyle() | Font.BOLD));
                } else if ((f.getStyle() & Font.BOLD) > 0) {
                    label.setFont(f.deriveFont(f.getStyle() ^ Font.BOLD));
                }
                // Label text falls back in order: title property, the constraint's user label,
                // then the part of the id after the last dot ("order.customer" gives "customer").
                // Without a dot the id set in the constructor remains.
                if (userLabel == null) {
                    userLabel = pc.getUserLabel();
                    if (userLabel != null) {
                        label.setText(userLabel);
                    }
                }
                // An empty label string hides the label while still keeping its grid cell.
                if (userLabel != null && userLabel.equals("")) {
                    label.setVisible(false);
                }
                if (userLabel == null && dot != -1) {
                    label.setText(id.substring(dot + 1));
                }
                if (editable) {
                    comp = createEditorFor(model, formNode, pc);
                } else {
                    comp = createRendererFor(model, formNode, pc);
                }
            } else {
                // Without a property constraint the field shows an empty string renderer.
                comp = new StringRenderer("");
                renderer = (IFormRenderer) comp;
            }
        } catch (Throwable t) {
            comp = new UnknownElement();
            renderer = (IFormRenderer) comp;
        }
        String tip = (String) formNode.getProperty("tooltip");
        if (tip != null) {
            comp.setToolTipText(CommandManager.resolveContext(tip, model));
        }

        // Wrapping the check box on the WEST side of a panel with an empty center label keeps it
        // from being stretched across the cell.
        if (comp instanceof AxxCheckBox) { // keep the check box at its preferred width
            JPanel wrapper = new JPanel(new BorderLayout());
            wrapper.setOpaque(false);
            wrapper.add(comp, BorderLayout.WEST);
            wrapper.add(new JLabel(), BorderLayout.CENTER);
            add(wrapper, BorderLayout.NORTH);
        } else {
            add(comp, BorderLayout.NORTH);
        }

        return this;
    }

    /**
     * The field's grid cell: column from "x" (default 1), row from "y" (default the last row), and
     * all horizontal weight. The left inset is forced to 0 because the label's right inset already
     * provides the gap.
     */
    public Object getConstraints(AxxFormNode formNode) {
        int x = FormUtil.getInt((String) formNode.getProperty("x"), 1);
        int y = FormUtil.getInt((String) formNode.getProperty("y"), FormGridBagLayout.LAST_ROW);
        int fill = FormUtil.getFill(formNode, GridBagConstraints.HORIZONTAL);
        Insets insets = FormUtil.getInsets(formNode, new Insets(0, 0, 5, 0));
        insets.left = 0;
        return new GridBagConstraints(x, y, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, fill, insets, 0, 0);
    }

    /**
     * Instantiates the renderer mapped to the constraint's type, or a plain StringRenderer when
     * none is mapped. A mapped renderer supplies its own form component, while the fallback is
     * itself the component.
     */
    protected JComponent createRendererFor(AxxFormModel model, AxxFormNode formNode, PropertyConstraint pc) throws Exception {
        RendererEditorUtil.Item item = (RendererEditorUtil.Item) renderers.get(pc.getType());
        if (item != null) {
            renderer = (IFormRenderer) item.cls.newInstance();
        } else {
            renderer = new StringRenderer();
        }
        if (renderer instanceof AxxTableRendererEditor) {
            ((AxxTableRendererEditor) renderer).setRendererConstraints(pc);
            if (item != null) {
                ((AxxTableRendererEditor) renderer).setConfig(item.env);
            }
        } else if (renderer instanceof StringRenderer) {
            ((StringRenderer) renderer).setRendererConstraints(pc);
        }
        if (item != null) {
            return renderer.getFormComponent(this, model, formNode, null);
        } else {
            return (JComponent) renderer;
        }
    }

    /**
     * Marks that createEditorFor ran; setEnabled uses it to force non-editable editors off.
     */
    private boolean editor = false;

    /**
     * Fallback order: the mapped editor; for complex or table types a Hyperlink showing the short
     * class name and a table or complex icon; the mapped renderer; and finally a StringRenderer.
     * Only a result that is an IFormEditor gets the commit listeners attached.
     */
    protected JComponent createEditorFor(AxxFormModel model, AxxFormNode formNode, PropertyConstraint pc) throws Exception {
        RendererEditorUtil.Item item = (RendererEditorUtil.Item) editors.get(pc.getType());
        editor = true;
        if (item == null) {
            if (pc.isComplex() || pc.isTable()) {
                // fall back to a Hyperlink as editor
                Hyperlink hyperlink = new Hyperlink();
                String className = pc.getType();
                hyperlink.setText(className.substring(className.lastIndexOf('.') + 1));
                hyperlink.setIcon(
                    pc.isTable() ?
                        ResourceService.getInstance().getImage("sw/TableLink.gif") :
                        ResourceService.getInstance().getImage("sw/ComplexLink.gif")
                );
                renderer = hyperlink;
                return hyperlink;
            } else {
                // fall back to a renderer
                item = (RendererEditorUtil.Item) renderers.get(pc.getType());
                if (item == null) {
                    StringRenderer r = new StringRenderer();
                    renderer = r;
                    return r;
                }
            }
        }

        renderer = (IFormRenderer) item.cls.newInstance();
        if (renderer instanceof AxxTableRendererEditor) {
            ((AxxTableRendererEditor) renderer).setEditorConstraints(pc);
            ((AxxTableRendererEditor) renderer).setConfig(item.env);
        }
        if (renderer instanceof IFormEditor) {
            JComponent c = renderer.getFormComponent(this, model, formNode, null);
            ((IFormEditor) renderer).addActionListener(actionListener);
            c.addFocusListener(focusListener);

            // A "columns" property sets the text field's width, and its minimum size is pinned to
            // that preferred size so the grid layout cannot shrink it below the requested columns.
            final int cols = FormUtil.getInt((String) formNode.getProperty("columns"), -1);
            if (c instanceof JTextField && cols != -1) {
                ((JTextField) c).setColumns(cols);
                // prevent us from getting minimized too much
                ((JTextField) c).setMinimumSize(((JTextField) c).getPreferredSize());
            }
            return c;
        } else {
            return renderer.getFormComponent(this, model, formNode, null);
        }
    }

    /**
     * Stores the node, builds the element on the first call, and passes the value on to the inner
     * renderer or editor. The panel itself is always returned.
     */
    public JComponent getFormComponent(final Component parent, final AxxFormModel model, final AxxFormNode formNode, final Object value) {
        this.node = formNode;
        if (!initialized) {
            create((Container) parent, model, formNode);
        }
        if (renderer instanceof IFormEditor) {
            // only let the editor got value if they differ
            Object oldValue = ((IFormEditor) renderer).getCellEditorValue();
            // An editor receives the value only when it differs from what it holds, by identity
            // and equals; a null value is passed whenever the editor currently holds something
            // else.
            if (oldValue != value && (value != null && !value.equals(oldValue) || value == null)) {
                renderer.getFormComponent(parent, model, formNode, value);
            }
            // perhaps the data type has changed
            if (value instanceof AxxValue && oldValue instanceof AxxValue) {
                // constraint changed
                if (((AxxValue) value).getConstraint() != null && !((AxxValue) value).getConstraint().equals(((AxxValue) oldValue).getConstraint())) {
                    // bolt new renderer/editor
                    renderer.getFormComponent(parent, model, formNode, value);
                }
            }
            // Targets are invoked on a later event-loop pass, so the form container is reachable
            // once the surrounding structure is built; nothing happens if no form container is
            // found.
            if (oldValue != value) {
                // let's trigger targets
                SwingUtilities.invokeLater(new Runnable() {
                    // invoke later, so strucures are complete
                    public void run() {
                        AxxFormContainer form = FormUtil.getFormContainer(parent);
                        if (form != null) {
                            FormUtil.invokeTargets(form, formNode, value);
                        }
                    }
                });
            }
        } else {
            renderer.getFormComponent(parent, model, formNode, value);
        }
        // Edited nodes are shown in the edit color, others in the look-and-feel text field color.
        setForeground(formNode.isEdited() ? GUIConstants.EDIT_COLOR : UIManager.getColor("TextField.foreground"));
        final int cols = FormUtil.getInt((String) formNode.getProperty("columns"), -1);
        // The final width is applied only once the inner component reports a positive preferred
        // height. It is the width of 'm' times "columns": 'm' at 8 pixels with columns "25" gives
        // 200 pixels. The listener then removes itself.
        if (!initialized && cols != -1) { // give it a try until it works
            this.addHierarchyBoundsListener(new HierarchyBoundsAdapter() {
                public void ancestorResized(HierarchyEvent e) {
                    int h = comp.getPreferredSize().height;
                    if (h > 0) {
                        FontMetrics metrics = getFontMetrics(getFont());
                        int w = metrics.charWidth('m');
                        int columnCount = FormUtil.getInt((String) formNode.getProperty("columns"), -1);
                        comp.setPreferredSize(new Dimension(w * columnCount, h));
                        removeHierarchyBoundsListener(this);
                    }
                }
            });
        }
        initialized = true;
        return this;
    }

    /**
     * Outside listeners are not registered; changes reach the node through the internal focus and
     * action listeners instead.
     */
    public void addActionListener(ActionListener l) {
    }

    public void removeActionListener(ActionListener l) {
    }

    /**
     * Delegates to the inner editor; plain renderers have no editor value, so null is returned.
     */
    public Object getCellEditorValue() {
        if (renderer instanceof IFormEditor) {
            return ((IFormEditor) renderer).getCellEditorValue();
        } else {
            return null;
        }
    }

    /**
     * The label lives in the parent container, not in this panel, so it has to be hidden and shown
     * separately.
     */
    public void setVisible(boolean visible) {
        super.setVisible(visible);
        if (label != null) {
            label.setVisible(visible);
        }
    }

    /**
     * An editor whose constraint is not editable stays disabled whatever is requested. Any
     * exception while checking, for example before a node is set, is ignored and the requested
     * state is used.
     */
    public void setEnabled(boolean enabled) {
        try {
            if (editor && !node.getPropertyConstraint().isEditable()) {
                enabled = false;
            }
        } catch (Exception e) {
        }
        super.setEnabled(enabled);
        if (label != null) {
            label.setEnabled(enabled);
            String wholeLabel = label.getText().toLowerCase();
            // For labels whose text starts with <html>, the foreground is switched between the
            // system text and inactive-text colors as well.
            if (wholeLabel.startsWith("<html>")) {
                if (enabled) {
                    label.setForeground(SystemColor.textText);
                } else {
                    label.setForeground(SystemColor.textInactiveText);
                }
            }
        }
        comp.setEnabled(enabled);
    }

    /**
     * The comp and label fields are null until create runs, so each is checked before the color is
     * passed on.
     */
    public void setForeground(Color fg) {
        super.setForeground(fg);
        if (comp != null) {
            comp.setForeground(fg);
        }
        if (label != null) {
            label.setForeground(fg);
        }
    }

    public void requestFocus() {
        if (comp != null) {
            comp.requestFocus();
        }
    }

    public void cleanUp() {
        if (renderer instanceof ICleanUp) {
            ((ICleanUp) renderer).cleanUp();
        }
    }

    public JComponent getComponent() {
        return comp;
    }

    /**
     * Tracking is on by default; only a "track" property that parses as false turns it off.
     */
    private boolean isTracked() {
        String track = (String) node.getProperty("track");
        if (track != null && !FormUtil.getBoolean(track)) {
            return false;
        }
        return true;
    }
}
