package no.dravivio.client.gui;

import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragSource;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import no.dravivio.client.gui.tree.AxxTreeModel;
import no.dravivio.client.gui.tree.AxxTreeNode;
import no.dravivio.client.gui.tree.TreeDragGestureListener;

/**
 * Tree of TreeNodes, by default over an AxxTreeModel, which it tells when nodes expand and
 * collapse. It selects by node, has a popup menu and can drag its nodes.
 */
public class AxxTree extends JTree {

    private JPopupMenu popup;
    /**
     * Only stored here; the tree itself never reads it.
     */
    private TreeNode editingNode;

    public AxxTree() {
        this(new AxxTreeModel());
    }

    public AxxTree(TreeModel model) {
        super(model);
        addTreeExpansionListener(new TreeExpansionListener() {
            public void treeExpanded(TreeExpansionEvent e) {
                Object node = e.getPath().getLastPathComponent();
                // Both checks are needed: setModel may install another model class, and the nodes
                // may be other TreeNode classes.
                if (getModel() instanceof AxxTreeModel && node instanceof AxxTreeNode) {
                    ((AxxTreeModel) getModel()).treeExpanded(AxxTree.this, (AxxTreeNode) node);
                }
            }

            public void treeCollapsed(TreeExpansionEvent e) {
                Object node = e.getPath().getLastPathComponent();
                if (getModel() instanceof AxxTreeModel && node instanceof AxxTreeNode) {
                    ((AxxTreeModel) getModel()).treeCollapsed(AxxTree.this, (AxxTreeNode) node);
                }
            }
        });
        addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                // Checked on both press and release, because the popup trigger comes on press on
                // some platforms and on release on others.
                showPopup(e);
            }

            public void mouseReleased(MouseEvent e) {
                showPopup(e);
            }
        });
    }

    private void showPopup(MouseEvent e) {
        if (popup != null && e.isPopupTrigger()) {
            TreePath path = getPathForLocation(e.getX(), e.getY());
            // A popup click on an unselected node selects that node alone. On a selected node, the
            // whole selection is kept so the menu acts on all of it.
            if (path != null && !isPathSelected(path)) {
                setSelectionPath(path);
            }
            // Shown even when the click is off any node; the selection is then left as it was.
            popup.show(this, e.getX(), e.getY());
        }
    }

    public void setPopupMenu(JPopupMenu popup) {
        this.popup = popup;
    }

    /**
     * The node selected last, or null.
     */
    public TreeNode getSelectedNode() {
        TreePath path = getSelectionPath();
        // The cast holds only while the model's nodes are TreeNodes.
        return path != null ? (TreeNode) path.getLastPathComponent() : null;
    }

    /**
     * The selected nodes; empty when nothing is selected.
     */
    public TreeNode[] getSelectedNodes() {
        TreePath[] paths = getSelectionPaths();
        // getSelectionPaths gives null, not an empty array, when nothing is selected.
        if (paths == null) {
            return new TreeNode[0];
        }
        TreeNode[] nodes = new TreeNode[paths.length];
        for (int i = 0; i < paths.length; i++) {
            nodes[i] = (TreeNode) paths[i].getLastPathComponent();
        }
        return nodes;
    }

    /**
     * Selects the node and scrolls it into view; null clears the selection.
     */
    public void setSelectedNode(TreeNode node) {
        if (node == null) {
            clearSelection();
            return;
        }
        // The path is built from parent links, so the node must hang under the model's root to be
        // found.
        TreePath path = pathOf(node);
        setSelectionPath(path);
        scrollPathToVisible(path);
    }

    /**
     * Expands or collapses the node.
     */
    public void setExpandedState(TreeNode node, boolean expanded) {
        // Delegates to JTree's protected overload, which takes a path.
        setExpandedState(pathOf(node), expanded);
    }

    private static TreePath pathOf(TreeNode node) {
        ArrayList<TreeNode> list = new ArrayList<TreeNode>();
        // Each parent is put in front, so the root comes first: C under B under A gives [A, B, C].
        for (TreeNode n = node; n != null; n = n.getParent()) {
            list.add(0, n);
        }
        return new TreePath(list.toArray());
    }

    /**
     * Remembers the node an editor is working on.
     */
    public void setEditingNode(TreeNode node) {
        editingNode = node;
    }

    public TreeNode getEditingNode() {
        return editingNode;
    }

    /**
     * Lets the selected nodes be dragged, if at least one is of the given classes (any, if null).
     */
    public void installDefaultDragHandler(Class[] validNodes) {
        // Offers copy or move; the drop target decides which one takes place.
        DragSource.getDefaultDragSource().createDefaultDragGestureRecognizer(
            this, DnDConstants.ACTION_COPY_OR_MOVE, new TreeDragGestureListener(this, validNodes));
    }

    /**
     * Repaints the selection when the tree gains or loses focus, so it shows whether it has it.
     */
    public void installDefaultFocusListener() {
        addFocusListener(new FocusListener() {
            public void focusGained(FocusEvent e) {
                // The whole tree is repainted because the selection colours depend on focus.
                repaint();
            }

            public void focusLost(FocusEvent e) {
                repaint();
            }
        });
    }
}
