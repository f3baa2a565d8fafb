package no.dravivio.client.gui.renderers;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.JTree;
import javax.swing.tree.TreeCellEditor;
import javax.swing.tree.TreePath;

import no.dravivio.client.gui.tree.AxxTreeModel;
import no.dravivio.client.gui.tree.CheckedMOIDTree;
import no.dravivio.client.gui.tree.CheckedMOIDTreeNode;

/**
 * Editor of a CheckedMOIDTree: a click on the check box of an enabled node toggles the node and
 * its subtree at once, so no editor component stays open.
 */
public class CheckedMOIDTreeNodeEditor extends AbstractCellEditor implements TreeCellEditor {

    /** Width of the check box at the left of the node */
    private static final int CHECK_WIDTH = 15;

    private CheckedMOIDTree tree;
    private CheckedMOIDTreeNodeRenderer renderer = new CheckedMOIDTreeNodeRenderer();
    private Object value;

    public CheckedMOIDTreeNodeEditor(CheckedMOIDTree tree) {
        this.tree = tree;
    }

    /**
     * Toggles the node when its check box is clicked; never starts an edit.
     */
    public boolean isCellEditable(EventObject e) {
        if (e instanceof MouseEvent) {
            MouseEvent me = (MouseEvent) e;
            // Null when the click is below the last row or beside the nodes.
            TreePath path = tree.getPathForLocation(me.getX(), me.getY());
            if (path != null && path.getLastPathComponent() instanceof CheckedMOIDTreeNode) {
                CheckedMOIDTreeNode node = (CheckedMOIDTreeNode) path.getLastPathComponent();
                Rectangle bounds = tree.getPathBounds(path);
                // Only a click left of bounds.x + CHECK_WIDTH toggles; for a node at x = 40 that
                // is x from 40 to 54.
                if (tree.isEnabled() && node.isEnabled() && me.getX() < bounds.x + CHECK_WIDTH) {
                    // The new state is the opposite of the node's own; the whole subtree gets it.
                    node.setChildrenSelected((AxxTreeModel) tree.getModel(), node, !node.isSelected());
                }
            }
        }
        // Always false, so the tree never opens an editor; the toggle above is the whole edit.
        return false;
    }

    public Component getTreeCellEditorComponent(JTree tree, Object value, boolean isSelected, boolean expanded, boolean leaf, int row) {
        this.value = value;
        // Drawn as selected and focused.
        return renderer.getTreeCellRendererComponent(tree, value, true, expanded, leaf, row, true);
    }

    public Object getCellEditorValue() {
        return value;
    }
}
