package no.dravivio.client.gui.forms;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.event.EventListenerList;

import no.dravivio.client.gui.ApplicationContext;
import no.dravivio.client.gui.addressing.Address;
import no.dravivio.client.gui.forms.nodes.Attribute;
import no.dravivio.client.gui.table.PropertyConstraint;
import no.dravivio.client.macro.AxxMacro;
import no.dravivio.client.util.MgtUtil;
import no.dravivio.common.ICleanUp;
import no.dravivio.common.IContextProvider;
import no.dravivio.common.Logger;
import no.dravivio.common.expr.Expression;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MoAttributeList;
import no.dravivio.mgt.rule.BusinessRuleDefinition;
import no.dravivio.mgt.rule.event.AccessibilityStateChangeEvent;
import no.dravivio.mgt.rule.event.AttributeEditedStateChangeEvent;
import no.dravivio.mgt.rule.event.AttributeStateChangeEvent;
import no.dravivio.mgt.rule.event.AttributeValueChangeEvent;
import no.dravivio.mgt.rule.event.AttributeVisibilityChangeEvent;
import no.dravivio.mgt.rule.inf.IBusinessRule;

/**
 * Model of an XML form: a tree of <code>AxxFormNode</code>s read from the form file of an
 * address, with its script, business rules and validation. Values are fetched from and committed
 * to the managed objects the nodes are bound to.
 * @see AxxFormParser
 * @see AxxFormContainer
 */
public class AxxFormModel implements IContextProvider, no.dravivio.mgt.rule.inf.IContextProvider, ICleanUp {

    private Address address;
    private AxxFormNode root;
    private AxxMacro script;
    private EventListenerList listenerList = new EventListenerList();
    private AxxFormModelContext context = new AxxFormModelContext(this);
    /** Business rules by the MOID (or class name, for form rules) they apply to. */
    private Map<Object, IBusinessRule> rules = new LinkedHashMap<Object, IBusinessRule>();
    private List<IFormCallback> callbacks = new ArrayList<IFormCallback>();
    private ExpressionValidationCallback validation;

    /**
     * Passes every node property change on to the model listeners.
     */
    private PropertyChangeListener nodeListener = new PropertyChangeListener() {
        public void propertyChange(PropertyChangeEvent e) {
            fireNodePropertyChanged(e);
        }
    };

    /**
     * Applies the outcome of a business rule to the nodes of the object it was evaluated for.
     */
    private PropertyChangeListener ruleListener = new PropertyChangeListener() {
        public void propertyChange(PropertyChangeEvent e) {
            // An event whose source is a MOID touches only the nodes with that id bound to that
            // object. Any other source matches the id on every object.
            AxxFormNode[] nodes = getNodes(e.getSource() instanceof MOID ? (MOID) e.getSource() : null,
                e.getPropertyName());
            for (int i = 0; i < nodes.length; i++) {
                AxxFormNode node = nodes[i];
                Object value = e.getNewValue();
                if (e instanceof AttributeValueChangeEvent) {
                    node.setValue(value);
                } else if (e instanceof AttributeVisibilityChangeEvent) {
                    node.setProperty("visible", value);
                } else if (e instanceof AttributeStateChangeEvent) {
                    node.setProperty("enabled", value);
                } else if (e instanceof AccessibilityStateChangeEvent) {
                    PropertyConstraint pc = node.getPropertyConstraint();
                    if (pc != null) {
                        // As in the tables: access 0 and 1 are read-only
                        boolean editable = value instanceof Integer
                            ? ((Integer) value).intValue() > 1 : FormUtil.getBoolean(value);
                        // The constraint is cloned, so other holders of the old one do not see the
                        // change.
                        pc = pc.clone();
                        pc.setEditable(editable);
                        node.setPropertyConstraint(pc);
                        // The "enabled" property is set as well, so the shown component follows
                        // the new access.
                        node.setProperty("enabled", Boolean.valueOf(editable));
                    }
                } else if (e instanceof AttributeEditedStateChangeEvent) {
                    node.setEdited(FormUtil.getBoolean(value));
                }
            }
        }
    };

    /**
     * Constructs an empty <code>AxxFormModel</code>.
     */
    public AxxFormModel() {
        root = new AxxFormNode("form", null);
        root.setModel(this);
        root.addPropertyChangeListener(nodeListener);
    }

    /**
     * Constructs an <code>AxxFormModel</code> from the form file of an address; the nodes are
     * bound to the MOID of the address.
     * @param address the form address, e.g. form://forms/Port.form?moid=...
     * @throws Exception if the form could not be read
     */
    public AxxFormModel(Address address) throws Exception {
        // this() runs first, so the root and its listener exist before the parser adds nodes.
        this();
        this.address = address;
        new AxxFormParser().parseDocument(address.getPath(), this);
        // Binding also reads the constraints. A failure there is logged rather than thrown.
        setMOID(root, address.getMOID());
    }

    public Address getAddress() {
        return address;
    }

    public AxxFormNode getRoot() {
        return root;
    }

    public AxxMacro getScript() {
        return script;
    }

    public void setScript(AxxMacro script) {
        this.script = script;
    }

    /**
     * Adds a node under a parent node of this model.
     */
    public void add(AxxFormNode parent, AxxFormNode node) {
        parent.add(node);
        adopt(node);
        fireNodeEvent(node, true);
    }

    /**
     * Makes a node and the nodes below it, e.g. from an included form, nodes of this model.
     */
    private void adopt(AxxFormNode node) {
        node.setModel(this);
        // The listener is removed before it is added, so a node adopted twice does not report each
        // change twice.
        node.removePropertyChangeListener(nodeListener);
        node.addPropertyChangeListener(nodeListener);
        AxxFormNode[] children = node.getChildren();
        for (int i = 0; i < children.length; i++) {
            adopt(children[i]);
        }
    }

    /**
     * Removes all nodes under the root.
     */
    public void removeAll() {
        AxxFormNode[] nodes = root.getChildren();
        // Events are fired after removal, one for each direct child only. Nodes further down get
        // no event of their own.
        root.removeAll();
        for (int i = 0; i < nodes.length; i++) {
            fireNodeEvent(nodes[i], false);
        }
    }

    /**
     * Returns all nodes of the model, root first, in document order.
     */
    public AxxFormNode[] getAllNodes() {
        List<AxxFormNode> list = new ArrayList<AxxFormNode>();
        list.add(root);
        // collect adds each child before the nodes below it, which gives document order.
        collect(root, list);
        return list.toArray(new AxxFormNode[list.size()]);
    }

    /**
     * Returns all nodes below a node, in document order.
     */
    public AxxFormNode[] getNodes(AxxFormNode node) {
        List<AxxFormNode> list = new ArrayList<AxxFormNode>();
        collect(node, list);
        return list.toArray(new AxxFormNode[list.size()]);
    }

    private void collect(AxxFormNode node, List<AxxFormNode> list) {
        AxxFormNode[] children = node.getChildren();
        for (int i = 0; i < children.length; i++) {
            list.add(children[i]);
            collect(children[i], list);
        }
    }

    /**
     * Returns the first node with the given id, or null.
     */
    public AxxFormNode getNode(String id) {
        AxxFormNode[] nodes = getNodes(id);
        // The first node in document order wins.
        return nodes.length > 0 ? nodes[0] : null;
    }

    /**
     * Returns all nodes with the given id.
     */
    public AxxFormNode[] getNodes(String id) {
        return getNodes(null, id);
    }

    /**
     * Returns the nodes with the given id bound to the given MOID; a null MOID matches any.
     */
    public AxxFormNode[] getNodes(MOID moid, String id) {
        List<AxxFormNode> list = new ArrayList<AxxFormNode>();
        AxxFormNode[] nodes = getAllNodes();
        for (int i = 0; i < nodes.length; i++) {
            // A null id matches no node.
            if (id != null && id.equals(nodes[i].getId())
                && (moid == null || moid.equals(nodes[i].getMOID()))) {
                list.add(nodes[i]);
            }
        }
        return list.toArray(new AxxFormNode[list.size()]);
    }

    /**
     * Returns the nodes with changes not yet committed.
     */
    public AxxFormNode[] getEditedNodes() {
        List<AxxFormNode> list = new ArrayList<AxxFormNode>();
        AxxFormNode[] nodes = getAllNodes();
        for (int i = 0; i < nodes.length; i++) {
            if (nodes[i].isEdited()) {
                list.add(nodes[i]);
            }
        }
        return list.toArray(new AxxFormNode[list.size()]);
    }

    public boolean isEdited() {
        return getEditedNodes().length > 0;
    }

    /**
     * Returns the managed object the form is bound to.
     */
    public MOID getMOID() {
        return root.getMOID();
    }

    /**
     * Binds the whole form to a managed object.
     */
    public void setMOID(MOID moid) {
        setMOID(root, moid);
    }

    /**
     * Binds a node and all nodes below it to a managed object, and gives them the constraints of
     * the attributes they show, so their elements can be created.
     */
    public void setMOID(AxxFormNode node, MOID moid) {
        // bind overwrites the MOID of every node below, including nodes that were bound to other
        // objects.
        bind(node, moid);
        try {
            // A fresh cache is used per call, so each object's constraints are read once per call.
            resolveContext(node, new HashMap<MOID, Map<String, PropertyConstraint>>());
        } catch (Exception e) {
            Logger.getLogger().error("Unable to read the constraints of " + moid, e);
        }
    }

    private void bind(AxxFormNode node, MOID moid) {
        node.setMOID(moid);
        AxxFormNode[] children = node.getChildren();
        for (int i = 0; i < children.length; i++) {
            bind(children[i], moid);
        }
    }

    /**
     * Gives every node of the model the constraint of the attribute it shows; done by setMOID
     * for nodes bound that way.
     * @throws Exception if the constraints could not be read
     */
    public void resolveContext() throws Exception {
        resolveContext(root, new HashMap<MOID, Map<String, PropertyConstraint>>());
    }

    private void resolveContext(AxxFormNode node, Map<MOID, Map<String, PropertyConstraint>> cache)
        throws Exception {
        MOID moid = node.getMOID();
        // Nodes without an object id or without an id get no constraint.
        if (moid != null && moid.getObjectId() != null && node.getId() != null) {
            Map<String, PropertyConstraint> constraints = cache.get(moid);
            if (constraints == null) {
                constraints = MgtUtil.getInstance().getConstraints(moid);
                cache.put(moid, constraints);
            }
            PropertyConstraint pc = constraints.get(node.getId());
            if (pc != null) {
                // Each node gets its own copy, because the rule listener changes a node's
                // constraint.
                node.setPropertyConstraint(pc.clone());
            }
        }
        AxxFormNode[] children = node.getChildren();
        for (int i = 0; i < children.length; i++) {
            resolveContext(children[i], cache);
        }
    }

    /**
     * Fetches the values of all nodes.
     * @param appContext the application fetching
     * @throws Exception if a value could not be read
     */
    public void fetch(ApplicationContext appContext) throws Exception {
        // Order matters here. Values are fetched first, and rules are then loaded and evaluated
        // with those values before listeners are told.
        fetchNodes(root, true);
        loadRules();
        evaluateRules();
        AxxFormModelEvent e = new AxxFormModelEvent(this);
        e.setApplicationContext(appContext);
        AxxFormModelListener[] listeners = listenerList.getListeners(AxxFormModelListener.class);
        for (int i = 0; i < listeners.length; i++) {
            listeners[i].modelFetched(e);
        }
    }

    /**
     * Fetches the values of a node and the nodes below it; failures are logged.
     */
    public void fetchValues(ApplicationContext appContext, AxxFormNode node) {
        try {
            fetchNodes(node, true);
            loadRules();
            evaluateRules();
        } catch (Exception e) {
            Logger.getLogger().error("Unable to fetch form values", e);
        }
    }

    /**
     * Lazy nodes below the node asked for are left for their element to fetch when shown; a
     * fetched node is no longer edited.
     */
    private void fetchNodes(AxxFormNode node, boolean asked) throws Exception {
        // Only the node passed in counts as asked. A lazy node below it is skipped together with
        // its whole subtree.
        if (!asked && FormUtil.getBoolean(node.getProperty("lazy"))) {
            return;
        }
        // The edited flag is cleared only when the node reports a successful fetch.
        if (node.fetch(this)) {
            node.setEdited(false);
        }
        AxxFormNode[] children = node.getChildren();
        for (int i = 0; i < children.length; i++) {
            fetchNodes(children[i], false);
        }
    }

    /**
     * Reads the business rules of every object the form shows.
     */
    private void loadRules() {
        AxxFormNode[] nodes = getAllNodes();
        for (int i = 0; i < nodes.length; i++) {
            MOID moid = nodes[i].getMOID();
            // Each object is asked only once, even when its read fails, because null is stored for
            // it.
            if (moid != null && moid.getObjectId() != null && !rules.containsKey(moid)) {
                IBusinessRule rule = null;
                try {
                    rule = MgtUtil.getInstance().getBusinessRule(moid);
                } catch (Exception e) {
                    Logger.getLogger().error("Unable to read business rules of " + moid, e);
                }
                rules.put(moid, rule);
                if (rule != null) {
                    rule.addPropertyChangeListener(ruleListener);
                }
            }
        }
    }

    /**
     * Commits all nodes; each node decides whether it has anything to commit.
     * @return false if validation stopped the commit or a node failed
     */
    public boolean commit(ApplicationContext appContext) throws Exception {
        return commit(appContext, getAllNodes());
    }

    /**
     * Commits the given nodes. The changed attributes are validated by the form callbacks before
     * anything is stored.
     * @return false if validation stopped the commit or a node failed
     */
    public boolean commit(ApplicationContext appContext, AxxFormNode[] nodes) throws Exception {
        // Edited Attribute nodes with a MOID are grouped per object, in the order first seen. For
        // example, three edited attributes of two objects give two lists.
        Map<MOID, MoAttributeList> changes = new LinkedHashMap<MOID, MoAttributeList>();
        for (int i = 0; i < nodes.length; i++) {
            AxxFormNode node = nodes[i];
            if (node instanceof Attribute && node.isEdited() && node.getMOID() != null) {
                MoAttributeList list = changes.get(node.getMOID());
                if (list == null) {
                    list = new MoAttributeList(node.getMOID());
                    changes.put(node.getMOID(), list);
                }
                list.add(node.getId(), node.getValue());
            }
        }
        MoAttributeList[] array = changes.values().toArray(new MoAttributeList[changes.size()]);
        for (IFormCallback callback : callbacks) {
            // The first callback that fails stops the commit. Nothing is stored, preSave is not
            // called, and edited flags stay set.
            if (!callback.validate(appContext, array)) {
                return false;
            }
        }
        for (IFormCallback callback : callbacks) {
            callback.preSave(appContext, array);
        }
        // Edited flags are cleared after all nodes are committed, as nodes like ConfigureAll read
        // the edits of the others
        boolean ok = true;
        List<AxxFormNode> committed = new ArrayList<AxxFormNode>();
        for (int i = 0; i < nodes.length; i++) {
            // Every node is committed even after one fails. An exception from a node ends the
            // commit without postSave or listener calls.
            if (nodes[i].commit(this)) {
                committed.add(nodes[i]);
            } else {
                ok = false;
            }
        }
        // Nodes that failed keep their edited flag, so a later commit tries them again.
        for (AxxFormNode node : committed) {
            node.setEdited(false);
        }
        // postSave and the listeners run even when some node failed. The return value tells the
        // caller.
        for (IFormCallback callback : callbacks) {
            callback.postSave(appContext, array);
        }
        AxxFormModelEvent e = new AxxFormModelEvent(this);
        e.setApplicationContext(appContext);
        AxxFormModelListener[] listeners = listenerList.getListeners(AxxFormModelListener.class);
        for (int i = 0; i < listeners.length; i++) {
            listeners[i].modelCommited(e);
        }
        return ok;
    }

    /**
     * Adds a rule given in the form file; it applies to all objects of its MBean class.
     */
    public void addBusinessRuleDefinition(BusinessRuleDefinition definition) {
        IBusinessRule rule = definition.createBusinessRule();
        if (rule != null) {
            rule.addPropertyChangeListener(ruleListener);
            // The key is the MBean class name, or the definition itself when there is none. A
            // later definition for the same MBean replaces the earlier one in the map.
            rules.put(definition.getMBean() != null ? definition.getMBean() : definition, rule);
        }
    }

    /**
     * Adds rules of referenced objects (see <code>GUIAttRef</code>).
     */
    public void addBusinessRules(Map rules) {
        Iterator iter = rules.keySet().iterator();
        while (iter.hasNext()) {
            Object key = iter.next();
            IBusinessRule rule = (IBusinessRule) rules.get(key);
            // Keys already present and null rules are left alone.
            if (rule != null && !this.rules.containsKey(key)) {
                rule.addPropertyChangeListener(ruleListener);
                this.rules.put(key, rule);
            }
        }
    }

    public void removeBusinessRules(Map rules) {
        Iterator iter = rules.keySet().iterator();
        while (iter.hasNext()) {
            // Whatever rule is stored under the key is removed, including rules read by loadRules.
            IBusinessRule rule = this.rules.remove(iter.next());
            if (rule != null) {
                rule.removePropertyChangeListener(ruleListener);
            }
        }
    }

    public Map getBusinessRules() {
        return rules;
    }

    /**
     * Evaluates every rule with the current node values of the objects it applies to.
     */
    public void evaluateRules() {
        Object[] contexts = getContexts();
        // The keys are copied, so the map may change while rules run.
        Iterator<Object> iter = new ArrayList<Object>(rules.keySet()).iterator();
        while (iter.hasNext()) {
            Object key = iter.next();
            IBusinessRule rule = rules.get(key);
            if (rule == null) {
                continue;
            }
            for (int i = 0; i < contexts.length; i++) {
                MOID moid = (MOID) contexts[i];
                // Rules of the form file without an MBean class apply to the form's own object
                if (key.equals(moid) || key.equals(moid.getClassname())
                    || (key instanceof BusinessRuleDefinition && moid.equals(root.getMOID()))) {
                    try {
                        rule.evaluate(moid, getAttributes(moid), this, null);
                    } catch (Exception e) {
                        Logger.getLogger().error("Unable to evaluate business rule for " + moid, e);
                    }
                }
            }
        }
    }

    private AttributeList getAttributes(MOID moid) {
        AttributeList list = new AttributeList();
        AxxFormNode[] nodes = getAllNodes();
        for (int i = 0; i < nodes.length; i++) {
            if (moid.equals(nodes[i].getMOID()) && nodes[i].getId() != null) {
                list.add(nodes[i].getId(), nodes[i].getValue());
            }
        }
        return list;
    }

    /**
     * Adds a validation of the attribute values done before commit.
     */
    public void addValidationExpression(Expression when, Expression valid, String warnMsg,
        String infoMsg, String errorMsg) {
        // A single validation callback holds every expression. It is created on first use and
        // added to the callbacks once.
        if (validation == null) {
            validation = new ExpressionValidationCallback();
            callbacks.add(validation);
        }
        validation.addValidationCriteria(when, valid, warnMsg, infoMsg, errorMsg);
    }

    /**
     * The objects the form shows, for business rules.
     */
    public Object[] getContexts() {
        List<MOID> list = new ArrayList<MOID>();
        AxxFormNode[] nodes = getAllNodes();
        for (int i = 0; i < nodes.length; i++) {
            MOID moid = nodes[i].getMOID();
            // Each object is listed once, in document order.
            if (moid != null && !list.contains(moid)) {
                list.add(moid);
            }
        }
        return list.toArray();
    }

    public Object getValue(Object context, String attributename) {
        AxxFormNode[] nodes = getNodes((MOID) context, attributename);
        // This returns the value of the first matching node. A null context matches any object.
        return nodes.length > 0 ? nodes[0].getValue() : null;
    }

    public MOID getMOID(Object context) {
        return (MOID) context;
    }

    /**
     * {@inheritDoc}
     * @see AxxFormModelContext
     */
    public String getContext(String id) {
        return context.getContext(id);
    }

    public void addModelListener(AxxFormModelListener l) {
        listenerList.add(AxxFormModelListener.class, l);
    }

    public void removeModelListener(AxxFormModelListener l) {
        listenerList.remove(AxxFormModelListener.class, l);
    }

    /**
     * Sends a user notification, e.g. "refresh", to the model listeners.
     */
    public void fireNotification(String message) {
        AxxFormModelListener[] listeners = listenerList.getListeners(AxxFormModelListener.class);
        for (int i = 0; i < listeners.length; i++) {
            listeners[i].notificationReceived(message);
        }
    }

    protected void fireNodePropertyChanged(PropertyChangeEvent e) {
        AxxFormModelListener[] listeners = listenerList.getListeners(AxxFormModelListener.class);
        for (int i = 0; i < listeners.length; i++) {
            listeners[i].nodePropertyChanged(e);
        }
    }

    private void fireNodeEvent(AxxFormNode node, boolean added) {
        AxxFormModelEvent e = new AxxFormModelEvent(this, node);
        AxxFormModelListener[] listeners = listenerList.getListeners(AxxFormModelListener.class);
        for (int i = 0; i < listeners.length; i++) {
            if (added) {
                listeners[i].nodeAdded(e);
            } else {
                listeners[i].nodeDeleted(e);
            }
        }
    }

    /**
     * Releases the rules and node resources; the model is not used after this.
     */
    public void cleanUp() {
        // Listeners are removed before the map is cleared, so the rules no longer call back into
        // this model.
        Iterator<IBusinessRule> iter = rules.values().iterator();
        while (iter.hasNext()) {
            IBusinessRule rule = iter.next();
            if (rule != null) {
                rule.removePropertyChangeListener(ruleListener);
            }
        }
        rules.clear();
        AxxFormNode[] nodes = getAllNodes();
        for (int i = 0; i < nodes.length; i++) {
            if (nodes[i] instanceof ICleanUp) {
                ((ICleanUp) nodes[i]).cleanUp();
            }
        }
    }
}
