package no.dravivio.client.appl.dbbrowser;

import java.util.Vector;

import javax.swing.Icon;

import no.dravivio.client.gui.AxxTree;
import no.dravivio.client.gui.tree.AxxTreeModel;
import no.dravivio.client.gui.tree.AxxTreeNode;
import no.dravivio.common.ResourceDescriptor;
import no.dravivio.common.resource.ResourceService;

/**
 * Set of tree nodes for the repository browser tree.
 */
public class DBbrowserTreeNode extends AxxTreeNode implements Comparable {

    public static final Icon ICON_BUSY = ResourceService.getInstance().getImage("Busy.gif");
    public static final Icon ICON_ROOT = ResourceService.getInstance().getImage("apps/ManagementTree.gif");
    public static final Icon ICON_NOT_SPECIFIED = ResourceService.getInstance().getImage("Document.gif");
    /**
     * An empty view is spotted by identity in checkDirView but by equals in getDirectoryViewType.
     */
    private static final String DIRVIEW_EMPTY = "_empty_";

    protected Icon icon = null;
      /**
     * Flag indicates wether data of the <code>DBbrowserTreeNode</code> is valid/updated.
     */
    protected boolean valid = false;
     /**
     * Flag indicates wether <code>DBbrowserTreeNode</code> represents a root node.
     */
    protected boolean root = false;
    protected boolean folder = false;
    /**
     * Stays empty until set or copied from the parent on first read.
     */
    protected String dirView = DIRVIEW_EMPTY;

    protected Vector rootData = null;

    protected DBbrowserTreeNode child;

    protected boolean buildingData = false;

    public DBbrowserTreeNode(String label) {
        super(label);
        icon = ICON_NOT_SPECIFIED;
    }

    public DBbrowserTreeNode(String label, Icon icon) {
        super(label);
        if (icon != null) {
            this.icon = icon;
        } else {
            this.icon = ICON_NOT_SPECIFIED;
        }

    }

    public DBbrowserTreeNode(ResourceDescriptor descriptor) {
        super(descriptor);
        icon = ICON_NOT_SPECIFIED;

    }
    public DBbrowserTreeNode(ResourceDescriptor descriptor, Icon icon) {
        super(descriptor);
        if (icon != null) {
            this.icon = icon;
        } else {
            this.icon = ICON_NOT_SPECIFIED;
        }

    }
    /**
     * Checks if this node is still building data/children.
     * @return true if building data, otherwise false
     */
    public boolean isBuildingData() {
        return buildingData;
    }
    /**
     * Returns the label of this node.
     * @return the label (name) of this node
     */
    public String getLabel() {
        if (label == null) {
            // Assumes userObject is not null when no label is set.
            label = userObject.toString();
        }
        return label;
    }
    /**
     * Takes the directory view type from the parent if none is set yet.
     */
    protected void checkDirView() {
        if (dirView == DIRVIEW_EMPTY) {
            DBbrowserTreeNode parent = (DBbrowserTreeNode) this.getParent();
            if (parent != null) {
                // Calls the parent's getter, which can itself take from its parent, so the view
                // type is taken from the nearest ancestor that has one.
                setDirectoryViewType(parent.getDirectoryViewType());
            }
        }
    }
    public Vector getChildren() {
        return children;
    }

    /**
     * Invoked when node is expanded to fill tree with data.
     * @param tree the tree that contains the node
     * @param model the tree model that this node is member of
     */
    public void nodeExpanded(AxxTree tree,AxxTreeModel model) {
        // Skips the fetch when children are already loaded or a load for this node is still
        // running.
        if(!isChildrenValid() && !isBuildingData()) {
            ((DBbrowserTreeModel)model).buildData(this, null);
        }
    }
    
    /**
     * Sets the user object of this node. Only a <code>ResourceDescriptor</code>
     * is passed to the base class; for other objects only the label is
     * updated, and if the node holds a <code>ResourceDescriptor</code>
     * only when this is the root node.
     */
    public void setUserObject(Object userObject) {
        // Assume string if not ResourceDescriptor    
        if (userObject instanceof ResourceDescriptor) {
            super.setUserObject(userObject);
            if (!isRoot()) {
                setLabel(userObject.toString());
            }
        } else {
            Object oldUserObject = this.getUserObject();
            if (oldUserObject instanceof ResourceDescriptor) {
                if (isRoot()) {
                    // When a descriptor is already held, plain values change only the root's
                    // label, so non-root nodes keep the label that came from the descriptor.
                    setLabel(userObject != null ? userObject.toString() : (String) userObject);
                }
            } else {
                setLabel(userObject != null ? userObject.toString() : (String) userObject);
            }
        }

    }
    /**
     * Checks if the children of this node is valid.
     * @return true if valid, otherwise false
     */
    public boolean isChildrenValid() {
        // Only the first child is checked; if it is valid, all children are treated as valid. A
        // node with no children counts as valid.
        if (this.getChildCount() > 0) {
            // Stores the checked child in a field as a side effect.
            child = (DBbrowserTreeNode) this.getChildAt(0);
            if (child != null) {
                if (!child.isValid()) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Returns the data assigned to this node.
     * @return the node data
     */
    public Vector getNodeData() {
        return rootData;
    }

    /**
     * Assigns the rootData...Ready to be filled with dirNodes/resources.
     * @param data the data to assign to this node
     */
    public void setNodeData(Vector data) {
        rootData = data;
    }


    /**
     * Sets the directory view type for this node.
     * @param dirViewType
     */
    public void setDirectoryViewType(String dirViewType) {
        dirView = dirViewType;
    }
    /**
     * Gets the directory view type for this node.
     * @return the directory view type
     */
    public String getDirectoryViewType() {
        if (dirView.equals(DIRVIEW_EMPTY)) {
            checkDirView();
        }
        return dirView;
    }

    /**
     * Marks this node as a valid root node, using the root icon
     * if no icon is set.
     */
    public void initAsRoot() {

        // The constructors never leave icon null, so the root icon is used only after
        // setIcon(null).
        if (icon == null) {
            this.icon = ICON_ROOT;
        }
        root = true;
        valid = true;

    }

    /**
     * Checks if this node is the root node.
     * @return true if this node is the root node, otherwise false.
     */
    public boolean isRoot() {
        return root;
    }

    /**
     * Returns the icon of this node.
     * @return the icon of this node
     */
    public Icon getIcon() {
        return icon;
    }

    public void setIcon(Icon icon) {
        this.icon = icon;
    }

    public void setFolder(boolean value) {
        folder = value;
    }

    public boolean isFolder() {
        return folder;
    }


    /**
     * Sets this node to be building data or not.
     * @param newVal true if building data, otherwise false
     */
    public void setBuildingData(boolean newVal) {
        buildingData = newVal;
    }

    /**
     * Checks if this node is valid.
     * @return true if this node is valid, otherwise false
     */
    public boolean isValid() {
        return valid;
    }

    /**
     * Sets the validity of this node.
     * @param newVal the validity to assign to this node
     */
    public void setValid(boolean newVal) {
        valid = newVal;
    }
    public int compareTo(Object o) {
        // Both nodes must hold ResourceDescriptor user objects or a ClassCastException follows;
        // the order follows the descriptor strings.
        return ((ResourceDescriptor) userObject).toString().compareTo(((ResourceDescriptor) ((DBbrowserTreeNode) o).getUserObject()).toString());
    }

}
