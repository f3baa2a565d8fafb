package no.dravivio.mgt.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;

import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.MOID;

/**
 * Node represents a single entity in the tree. 
 * It knows any children nodes.
 **/
public class TreeNode extends AttributeList
{
    
	public static final String  A_ID = "Id";
	public static final String  A_OBJECT = "Object";
	public static final String  A_AVAIL     = "Available";
	public static final String  A_SELECTED  = "Selected";
	public static final String  A_CHILDREN  = "Children";
	public static final String  A_ISLEAF    = "IsLeaf";
	public static final String  A_ENABLED   = "Enabled";

    /**
     * Set the user object of this node.
     * @param obj the new object whose to-string method
     * is used to display this node
     */
    public void setObject(Object obj) 
    {
    	set(A_OBJECT, obj);
    }
    
    /**
     * Get the wrapped object.
     * @return the wrapped object
     */
    public Object getObject() 
    {
		return getValue(A_OBJECT);
    }
    
    /**
     * Set the id of this node.
     * @param id the new id
     */
    public void setId(MOID id) 
    {
        set(A_ID, id);
    }
    
	/**
	 * Get the id.
	 * @return tree node's id
	 */
	public MOID getId() 
	{
	    return (MOID)getValue(A_ID);
	}

	/**
	 * Set if this node is available. For example, a node representing a folder will
	 * have this set to false.
	 * @param f available
	 */
	public void setAvailable(boolean f) 
	{
	    set(A_AVAIL, new Boolean(f));
	}
	
    /**
     * Is this node available.
     * @return if this node is available.
     */
    public boolean isAvailable() 
    {
	    return getBool(A_AVAIL);
    }

    /**
     * Is this node/child supported by configuration
     * @param isSupported true/false to determine if this node is supported
     */
    public void setEnabled(boolean isSupported) 
    {
        set(A_ENABLED, Boolean.valueOf(isSupported));
    }

	/**
	 * Is this node enabled.
	 * @return if this node is enabled; true if not set.
	 */
	public boolean isEnabled() 
	{
		final Boolean isEnabled = (Boolean)getValue(A_ENABLED);
		
		// Unset means enabled, unlike the other flags, which read unset as false through getBool.
		return isEnabled == null ? true : isEnabled.booleanValue();
	}

	/**
	 * Reads a Boolean attribute, treating a missing value as false.
	 */
	private boolean getBool(String s) 
	{
	    boolean rc = false;
	    Boolean f = (Boolean)getValue(s);
	    if (null != f)
		rc = f.booleanValue();
	    return rc;
	}

	/**
	 * Was this node selected.
	 * @return true if it was selected, else false.
	 */
	public boolean isSelected() 
	{
	    return getBool(A_SELECTED);
	}
	
	/**
	 * This method is used to detect if partial selection occurs.
	 * @return true if at least one descendant is selected, else false
	 */
	public boolean hasSelectedDescendants() 
	{
	    boolean result = false;
	    // Recurses through the whole subtree and stops at the first selected node found.
	    List children = getChildren();
	    for (Iterator iter = children.iterator(); iter.hasNext();) 
	    {
	        TreeNode node = (TreeNode)iter.next();
	        if (node.isSelected() || node.hasSelectedDescendants()) 
	        {
	            result = true;
	            break;
	        }
	    }
	    return result;
	}

	/**
	 * Set this node selected or not.
	 * @param f true if it was selected, else false.
	 */
	public void setSelected(boolean f) 
	{
	    set(A_SELECTED, new Boolean(f));
	}
	
	/**
	 * Mark whether this node is a leaf.
	 * Leaf means that this node has no children.
	 * 
	 * @param f true indicates leaf, false indicates non-leaf node
	 */
	public void setLeaf(boolean f) 
	{
	    set(A_ISLEAF, new Boolean(f));
	}
	
	/**
	 * Whether this node is marked as a leaf.
	 * Leaf means that this node has no children.
	 * 
	 * @return true if this node is marked as a leaf, else false
	 */
	public boolean isLeaf() 
	{
	    return getBool(A_ISLEAF);
	}

	/**
	 * Get all the children of this node.
	 * @return list of all children nodes
	 */
	public List getChildren() 
	{
	    List children = (List)getValue(A_CHILDREN);
	    if (children == null)
	    {
	        // The shared empty list is immutable, so callers must add through addChild rather than
	        // getChildren().add.
	        children = Collections.EMPTY_LIST;
	    }
	    return     children;
	}

	/**
	 * Initialize the children to this list.
	 */
	public void setChildren(List l) 
	{
		set(A_CHILDREN, l);
	}
	
	/**
	 * Add one child.
	 */
	public void addChild(TreeNode child) 
	{
		// The raw value is read here, not through getChildren, so an unset list is created and
		// stored before the child is added.
		List children = (List)getValue(A_CHILDREN);
		if (children == null) {
			children = new ArrayList();
			set(A_CHILDREN, children);
		}
		children.add(child);
	}


    /**
     * Make an iterator which iterates this node and all its descendants.
     * @return depth first iterator starting at this node
     */
    public Iterator getDepthFirstIterator() {
        // The iteration includes this node itself as the first element.
        return new DepthFirstIterator(this);
    }
    
    @Override
    public String toString() 
    {
    	StringBuffer sb = new StringBuffer();
    	String   indent = "";
    	treeToString(sb, indent);
    	return sb.toString();
    }
    
    private void treeToString(StringBuffer sb, String indent) 
    {
    	sb.append(indent);
    	printNodeDetail(sb);
    	sb.append("\n");
    	
		Iterator children = getChildren().iterator();
    	if (children.hasNext()) 
    	{
    		// Each level adds two spaces, so a grandchild line starts with four.
    		String newIndent = indent + "  ";
    		while (children.hasNext()) 
    		{
    			TreeNode child = (TreeNode)children.next();
    			child.treeToString(sb, newIndent);
    		}
    	}
    }
    
    /**
     * Override if you want more detail
     * @param sb buffer to append the node detail to
     */
    protected void printNodeDetail(StringBuffer sb) 
    {
    	sb.append("Id:" + getId() + " Selected:" + isSelected());
    }

    /**
     * This class iterates over a tree of Nodes.
     * It iterates depth first, e.g. first parent then all children of parent
     */
    final class DepthFirstIterator implements Iterator {
        
        /**
         * Holds nodes still to be visited. The top of the stack is the next node returned.
         */
        protected Stack stack = new Stack();
        
        /**
         * Initialize the stack with the root node. 
         * @param rootNode the node to start from
         */
        public DepthFirstIterator(TreeNode rootNode) {
            stack.push(rootNode);
        }
        
        /**
         * This iterator is empty if the stack is empty.
         * @return if there are more elements in the iterator.
         * @see java.util.Iterator#hasNext()
         */
        public boolean hasNext() {
            // Calling next() on an empty stack throws EmptyStackException from Stack.pop rather
            // than NoSuchElementException.
            return !stack.isEmpty();
        }
        
        /**
         * Extract the topmost node, push all the nodes children and
         * return the topmost node.
         * @see java.util.Iterator#next()
         */
        public Object next() {
            // A parent is always returned before any of its descendants.
            TreeNode node = (TreeNode)stack.pop();
            // addAll pushes children in list order, so the last child is popped first. Siblings
            // therefore come out in reverse order, e.g. children [a,b,c] yield c's subtree, then
            // b's, then a's.
            stack.addAll(node.getChildren());
            return node;
        }
        
        /**
         * Throw UnsupportedOperationException.
         * @see java.util.Iterator#remove()
         */
        public void remove() {
            // The iterator only reads the tree. Structure changes go through setChildren or
            // addChild.
            throw new UnsupportedOperationException();
        }
    }

}
