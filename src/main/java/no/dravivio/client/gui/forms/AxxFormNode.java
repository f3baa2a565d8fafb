package no.dravivio.client.gui.forms;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.event.EventListenerList;

import no.dravivio.client.gui.table.PropertyConstraint;
import no.dravivio.common.IContextProvider;
import no.dravivio.common.Logger;
import no.dravivio.common.val.AxxEnum;
import no.dravivio.common.val.AxxStringEnum;
import no.dravivio.mgt.MOID;

/**
 * Node in a <code>AxxFormModel</code>. All form elements has to
 * be represented as sub classes to <code>AxxFormNode</code>.
 */
public class AxxFormNode implements IContextProvider, Cloneable {

    private String id;
	private String tag;
	private boolean edited;
    private Map<String, Object> properties;
    private PropertyConstraint pc;
    private List<AxxFormNode> children;
    private AxxFormNode parent;
    private Object value;
    private MOID moid;
    private EventListenerList listenerList;
    private AxxFormModel model;

    /**
     * Constructs an <code>AxxFormNode</code>.
     */
	public AxxFormNode() {
		this(null, null);
	}
	
    /**
     * Constructs an <code>AxxFormNode</code>.
     * @param tag the XML tag for this node
     * @param properties node properties
     */
	public AxxFormNode(String tag, Map<String, ? extends Object> properties) {
        // Property change events fired while setting properties reach no one, because no listener
        // can be registered yet.
        setTag(tag);
        setProperties(properties);
	}
	
    /**
     * Sets the XML tag of this node.
     * @param tag the XML tag
     */
	public void setTag(String tag) {
        this.tag = tag;
    }
	
    /**
     * Gets the properties of this node.
     * @return a <code>Map</code> containing the properties
     */
    public Map<String, Object> getProperties() {
        return properties;
    }

    /**
     * Sets the properties of this node.
     * @param newProperties a Map containing the properties
     */
	void setProperties(Map<String, ? extends Object> newProperties) {
        // The map is created lazily so the constructor can call this before any properties exist;
        // later calls merge into the existing map and never clear it.
        if (properties == null) {
            properties = new HashMap<String, Object>();
        }
        if (newProperties != null) {
	        Iterator<String> iter = newProperties.keySet().iterator();    
	        while (iter.hasNext()) {
	            String key = iter.next();
	            // Each entry goes through setProperty, so every key fires a property change event
	            // and replaces any earlier value.
	            setProperty(key, newProperties.get(key));
	        }
        }
    }
    
	/**
	 * Adds a child <code>AxxFormNode</code> to this node.
	 * @param node the child node to add
	 */
	void add(AxxFormNode node) {
	    if (children == null) {
	        children = new Vector<AxxFormNode>();
	    }
	    // The parent link is set before the child is stored; a node added to a second parent keeps
	    // only the last parent but remains in the first list.
	    node.setParent(this);
        children.add(node);
	}
	
	/**
	 * Removes a child node.
	 * @param node the child node to remove
	 */
	public void remove(AxxFormNode node) {
	    if (children != null) {
	        // Removal does not clear the child's parent reference.
	        children.remove(node);
	    }
	}
	
	/**
	 * Removes all child nodes.
	 */
	public void removeAll() {
	    if (children != null) {
	        children.clear();
	    }
	}
	
	/**
	 * Returns the number of children.
	 * @return the number of children
	 */
	public int getChildrenCount() {
	    if (children != null) {
	        return children.size();
	    } else {
	        return 0;
	    }
	}
	
	/**
	 * Returns a array of this nodes children.
	 * @return a array of this nodes children
	 */
	public AxxFormNode[] getChildren() {
	    AxxFormNode[] array = new AxxFormNode[getChildrenCount()];
	    for (int i = 0; i < array.length; i++) {
	        // Safe to index children here because a non-zero count implies the list exists.
	        array[i] = children.get(i);
	    }
	    return array;
	}
	
	/**
	 * Returns a child node.
	 * @param index the index of the requested node
	 * @return a child node
	 */
	public AxxFormNode getChild(int index) {
	    if (children == null) {
	        // Matches the exception type a caller would get for a bad index on an empty node.
	        throw new ArrayIndexOutOfBoundsException(index);
	    }
	    return children.get(index);
	}
	
    /**
     * Gets the value of a property.
     * @param name the name of the property
     * @return the property value 
     */
    public Object getProperty(String name) {
        // Returns null both for a missing key and for a key stored with a null value.
        return properties.get(name);
    }

    /**
     * Sets a property. 
     * @param name the name of the property
     * @param value the new property value
     */
    public void setProperty(String name, Object value) {
    	Object oldValue = properties.get(name);
        properties.put(name, value);
        firePropertyChange(name, oldValue, value); 
    }

    /**
     * Removes a property.
     * @param name the name of the property to remove
     * @return value of the old property
     */
    Object removeProperty(String name) {
        return properties.remove(name);
    }

    /**
     * Gets the tag name for this node.
     * @return the tag name for this node
     */
    public String getTag() {
        return tag;
    }

    /**
     * Gets the edited state of this node.
     * @return the edited state of this node
     */
	public boolean isEdited() {
		return edited;
	}

	/**
	 * Sets the edited state of this node.
	 * @param edited the new edited state 
	 */
	public void setEdited(boolean edited) {
		boolean oldValue = this.edited;
		// Boxed for the event's Object parameters; the event fires even when the state is
		// unchanged, unlike PropertyChangeSupport which skips equal values.
		Boolean b = oldValue;
		this.edited = edited;
        firePropertyChange("edited", b, edited);
	}
	
    /**
     * Sets this nodes value.
     * @param value this nodes value
     */
    public void setValue(Object value) {
        Object oldValue = this.value;
        this.value = value;
        // Fires on every call, including when the new value equals the old one.
        firePropertyChange("value", oldValue, value);
    }
    
    /**
     * Gets this node value.
     * @return this nodes value
     */
    public Object getValue() {
        return value;
    }

	/**
	 * Returns true if this node has child nodes.
	 * @return true if this node has child nodes
	 */
    public boolean hasChildren() {
        return children != null && children.size() > 0;
    }

	/**
	 * Returns the parent node of this node.
	 * @return the parent node of this node
	 */
    public AxxFormNode getParent() {
    	return parent;
    }

    /**
     * Sets the parent of this node.
     * @param parent the parent of this node
     */
    private void setParent(AxxFormNode parent) {
        this.parent = parent;
    }
    
	/**
	 * Gets the <code>PropertyConstraint</code> for this node.
	 * @return the constraint for this node
	 */
    public PropertyConstraint getPropertyConstraint() {
    	return pc;
    }
    
	/**
	 * Sets the <code>PropertyConstraint</code> for this node.
	 * @param pc a constraint for this node
	 */
    public void setPropertyConstraint(PropertyConstraint pc) {
    	this.pc = pc;
    }
    
    /**
     * Fetches the model for this node. Sub classes containing a value (managed object)
     * must override this method.
     * @param formModel the form model that this node belongs to
     * @throws Exception if the fetch could not be done
     */
    public boolean fetch(AxxFormModel formModel) throws Exception {
        // Default has nothing to fetch and reports success.
        return true;
    }
    
    /**
     * Commit the model for this node. Sub classes containing a model must override
     * this method.
     * @param formModel the form model that this node belongs to
     * @throws Exception if the commit could not be done
     */
    public boolean commit(AxxFormModel formModel) throws Exception {
        // Default has nothing to commit and reports success.
        return true;
    }
    
    /**
     * Commits a edit action in the GUI for this node. Sub classes with GUI 
     * must override this method if they need to control the commit.
     */
    public void commitEdit() {}
    
    /**
     * Gets the <code>MOID</code> associated with this node.
     * @return the <code>MOID</code> associated with this node
     */
    public MOID getMOID() {
        return moid;
    }
    
    /**
     * Sets the <code>MOID</code> associated with this node.
     */
    public void setMOID(MOID moid) {
        this.moid = moid;
    }

    /**
     * Adds a <code>PropertyChangeListener</code>.
	 * @param l a property change listener
     */
    public void addPropertyChangeListener(PropertyChangeListener l) {
        if (listenerList == null) {
            listenerList = new EventListenerList();
        }
        listenerList.add(PropertyChangeListener.class, l);
    }
    
	/**
	 * Removes a <code>PropertyChangeListener</code>.
	 * @param l a property change listener to remove
	 */
    public void removePropertyChangeListener(PropertyChangeListener l) {
        if (listenerList != null) {
            listenerList.remove(PropertyChangeListener.class, l);
        }
    }
    
    /**
     * Fires an <code>PropertyChangeEvent</code>.
     * @param name the name of the property that is changed
     * @param oldValue the last value of the property
     * @param newValue the new value of the property
     */
    protected void firePropertyChange(String name, Object oldValue, Object newValue) {
        // No list means no listener was ever added, so no event object is created.
        if (listenerList != null) {
					PropertyChangeEvent e = new PropertyChangeEvent(this, name, oldValue, newValue);
					// getListeners returns a snapshot array, so listeners may add or remove
					// themselves while being notified.
					PropertyChangeListener[] listeners = listenerList.getListeners(PropertyChangeListener.class);
					for (int i = 0; i < listeners.length; i++) {
                        listeners[i].propertyChange(e);
                    }
        }
    }
    
    /**
     * Sets the parent <code>AxxFormModel</code>.
     * @param model the form model that this node belongs to
     */
    protected void setModel(AxxFormModel model) {
        this.model = model;
    }
    
    /**
     * Gets the parent <code>AxxFormModel</code>.
     * @return the form model that this node belongs to
     */
    public AxxFormModel getModel() {
        return model;
    }
    
    /**
     * Gets a string representation of this node.
     * @return a string representation of this node
     */
    public String toString() {
        StringBuffer buf = new StringBuffer(tag + 
            "[" + (id != null ? "id=\"" + id + "\"" : ""));
        Iterator<String> iter = getProperties().keySet().iterator();
        while (iter.hasNext()) {
            String name = iter.next();
            buf.append(name + "=\"" + getProperty(name) + "\"");
            if (iter.hasNext()) {
                buf.append(", ");
            }
        }
        buf.append("]");
        return buf.toString();
    }
    
    /* (non-Javadoc)
	 * @see no.dravivio.common.IContextProvider#getContext(java.lang.String)
	 */
	public String getContext(String contextId) {
		// Null, empty and "value" all select the node's current value; "moid" is reserved and
		// hides any property with that name.
		if (contextId != null && contextId.length() != 0 && !contextId.equals("value")) {
			if (contextId.equals("moid")) {
				return moid != null ? moid.toString() : null;
			}
			Object property = getProperty(contextId);
			return property != null ? property.toString() : null;
		}
		//Current value
		if (value instanceof AxxEnum) {
			// Enum values report their label rather than toString().
			return ((AxxEnum) value).getLabel();
		} else if (value instanceof AxxStringEnum) {
			return ((AxxStringEnum) value).getLabel();
		}
		return value != null ? value.toString() : null;
	}
	
    /* (non-Javadoc)
     * @see java.lang.Object#clone()
     */
    @SuppressWarnings("rawtypes")
	public Object clone() throws CloneNotSupportedException {
        AxxFormNode node = (AxxFormNode) super.clone();

        // Clone children:
        AxxFormNode[] childNodes = getChildren();
        // The shallow copy shares the children list; it is reset so the clone gets its own list of
        // cloned children, each with the clone as parent.
        node.children = null;
        for (AxxFormNode child : childNodes) {
            node.add((AxxFormNode) child.clone());
        }
        
        // Clone properties:
        node.properties = new HashMap<String, Object>(properties);
        
        // Listeners and owning model are not carried over, so a clone fires to no one and belongs
        // to no model until setModel is called.
        node.listenerList = null; // Will be created when needed
        // The parent field still points at the original's parent; only cloned children are
        // re-parented.
        node.model = null;
        
        // Cloneable values are cloned through reflection:
        if ((node.value instanceof Cloneable)) {
            try {
                Class cls = value.getClass();
                // Object.clone is protected, so only values with a public clone method succeed;
                // otherwise the error is logged and the value stays shared.
                Method method = cls.getMethod("clone", (Class[]) null);
                node.value = method.invoke(value, (Object[]) null);
            } catch (Exception e) {
            	Logger.getLogger().error("Unable to clone node value", e);
            }
        }
        
        return node;
    }

    /**
     * Gets the id of this node.
     * @return id of this node
     */
    public String getId() {
        return id;
    }

    /**
     * Sets the id of this node.
     * @param id the id of this node
     */
    public void setId(String id) {
        this.id = id;
    }
	
}
