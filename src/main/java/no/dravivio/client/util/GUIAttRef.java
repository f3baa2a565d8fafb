package no.dravivio.client.util;

import java.util.HashMap;
import java.util.Map;

import no.dravivio.client.gui.ApplicationContext;
import no.dravivio.client.gui.forms.AxxFormModel;
import no.dravivio.client.gui.forms.AxxFormNode;
import no.dravivio.client.gui.forms.nodes.Attribute;
import no.dravivio.client.gui.forms.nodes.Table;
import no.dravivio.client.gui.table.PropertyConstraint;
import no.dravivio.common.ICleanUp;
import no.dravivio.mgt.AttRef;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.TableRef;

/**
 * <p>Title: GUIAttRef</p>
 * <p>Description: Represents a materialized AttRef. The GUIAttRef is
 * backed by an <code>AxxFormModel</code> meaning it is possible to
 * browse it as a <code>JTree</code> using an <code>AxxFormTreeModel</code>.
 * Supports both attributes and tables.</p>
 */
public class GUIAttRef extends AttRef implements ICleanUp, Comparable {
    /** True if the GUIAttRef models a table. */
    protected boolean isTable;
    /** The backing AxxFormModel. */
    protected AxxFormModel model = new AxxFormModel();
    /** Index used for quick access to individual nodes. */
    protected HashMap<String, AxxFormNode> index;
    /** Is true if this GUIAttRef has gotten initial values from it's model. */
    protected boolean fetched;
    /**
     * Set by resolveContext so the model's context is resolved only once per instance.
     */
    protected boolean resolved;

    /**
     * Default constructor.
     * <p>The GUIAttRef has to be initialized with an AttRef from which
     * the AxxFormModel will be instantiated.</p>
     */
    public GUIAttRef() {
        this(null);
    }

    /**
     * Constructor.
     * <p>The GUIAttRef has to be initialized with an AttRef from which
     * the AxxFormModel will be instantiated.</p>
     * @param ref The AttRef from which the GUIAttRef backing model will be instantiated.
     */
    public GUIAttRef(AttRef ref) {
        super(ref != null ? ref.getMoid() : null);
        // The root node takes the reference's MOID; with no reference it stays unset until
        // setMoid.
        if(ref != null) model.getRoot().setMOID(ref.getMoid());
        index = new HashMap<String, AxxFormNode>();
        // A TableRef makes every node added later a Table node instead of an Attribute.
        if(ref instanceof TableRef) {
            isTable = true;
        }
    }

    /**
     * Add the specified id (nfc key of an attribute or table) to this
     * GUIAttRef. 
     * @param id The id of the Table or Attribute to add.
     */
    public void add(String id) {
        AxxFormNode node = index.get(id);
        // Adding an existing id again neither creates a duplicate node nor changes its value.
        if(node == null) {
            if(isTable) {
                node = new Table();
            }
            else {
                node = new Attribute();
            }
            node.setId(id);
            model.add(model.getRoot(), node);
            index.put(id, node);
        }
    }

    /**
     * Add the specified id (nfc key of an attribute or table) to this
     * GUIAttRef. 
     * @param id The id of the Table or Attribute to add.
     * @param value The GUI value for the added node.
     */
    public void add(String id, Object value) {
        AxxFormNode node = index.get(id);
        if(node == null) {
            add(id);
            node = index.get(id);
        }
        // Unlike set, this does not flag the node as edited.
        node.setValue(value);
    }

    /**
     * Gets the GUI value of the node with the specified id.
     * @param id The id of the node from which to get the value.
     * @return The GUI value with the specefid id or null if not found.
     */
    public Object get(String id) {
        AxxFormNode node = index.get(id);
        if(node != null) {
            return node.getValue();
        }
        return null;
    }

    /**
     * Get the MOID for the node with the specified id.
     * @param id The id of the node.
     * @return The MOID of the node with the specified id.
     */
    public MOID getMOID(String id) {
        AxxFormNode node = index.get(id);
        if(node != null) {
            return node.getMOID();
        }
        return null;
    }

    /**
     * Set the GUI value of the node with the specified id.
     * @param id The id of the node which value will be set.
     */
    public void set(String id, Object value) {
        AxxFormNode node = index.get(id);
        if(node == null) {
            add(id);
            node = index.get(id);
        }
        node.setValue(value);
        // The edited flag is what isEdited reports for the node.
        node.setEdited(true);

    }

    /**
     * Fetches the model using the specified ApplicationContext.
     * @param appContext The ApplicationContext representing the transaction.
     * @throws Exception
     */
    public void fetch(ApplicationContext appContext) throws Exception {
        model.fetch(appContext);
        // The flag is set only after model.fetch returns; if it throws, isFetched stays false.
        fetched = true;
    }

    /**
     * Returns true if the underlying model is fetched.
     * @return True if the underlying model is fetched.
     */
    public boolean isFetched() {
        return fetched;
    }

    /**
     * Returns true if the GUI value of the node with the specified id is edited.
     * @param id The id of the node.
     * @return True if the node with the specified id is edited.
     */
    public boolean isEdited(String id) {
        AxxFormNode node = index.get(id);
        if(node != null) {
            return node.isEdited();
        }
        return false;
    }

    /**
     * Commit the model using the specified ApplicationContext.
     * @param appContext The ApplicationContext representing the transaction. 
     * @throws Exception
     */
    public void commit(ApplicationContext appContext) throws Exception {
        model.commit(appContext);
    }

    /**
     * Return the PropertyConstraint of the node with the specified id.
     * @param id The id of the node.
     * @return The PropertyConstraint of the node with the specified id or null if not found.
     */
    public PropertyConstraint getPropertyConstraint(String id) {
        AxxFormNode node = index.get(id);
        if(node != null) {
            return node.getPropertyConstraint();
        }
        return null;
    }

    /**
     * Resolves the context in the model, unless it is already resolved.
     * @throws Exception
     */
    public void resolveContext() throws Exception {
        if(!resolved) {
            model.resolveContext();
            resolved = true;
        }
    }

    /**
     * Sets the MOID of this AttRef and its model.
     * @param moid The new MOID.
     */
    @Override
    public void setMoid(MOID moid) {
        super.setMoid(moid);
        // super.setMoid may run while this object is still being built, before model is assigned,
        // hence the null check.
        if(model != null) {
            model.getRoot().setMOID(moid);
        }
    }

    /**
     * Implements <code>ICleanUp</code>. Removes references to this
     * Objects etc to enable the garbage collector to release the memory allocated.
     * @see no.dravivio.common.ICleanUp
     */
    public void cleanUp() {
        model.cleanUp();
        // index and model are emptied together so that no id points to a node removed from the
        // model.
        model.removeAll();
        index.clear();
    }

    /**
     * Returns the business rules for this GUIAttRef.
     * @return The business rules for this GUIAttRef.
     */
    public Map getBusinessRules() {
        return model.getBusinessRules();
    }

    /**
     * Determines if the model is representing a table.
     * @return True if the model is representing a table.
     */
    public boolean isTable() {
        // Looks at the model's nodes, not the isTable field: true only when the root has just one
        // child and it is a Table.
        AxxFormNode nodes[] = model.getRoot().getChildren();
        return nodes.length == 1 && nodes[0] instanceof Table;
    }

    public int compareTo(Object o) {
        if (o == null) return -1;
        // Unequal references are ordered by MOID, a missing MOID first, as equals compares them.
        if (equals(o)) return 0;
        MOID moid = ((AttRef) o).getMoid();
        if (getMoid() == null || moid == null) return getMoid() == null ? -1 : 1;
        return getMoid().compareTo(moid);
    }
}
