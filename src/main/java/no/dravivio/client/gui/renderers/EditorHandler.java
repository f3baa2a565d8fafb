/*
 * Chooses a tree cell editor per node by the node's exact class, from editors registered with
 * addEditor, and delegates component creation and the edited value to it. isCellEditable finds the
 * node under the mouse, or the selected node for other events, marks it as the tree's editing node
 * and lets an IAxxTreeCellEditor start editing at once; otherwise the standard click-and-delay
 * rules apply, with a 400 ms timer that starts editing on the selected path. The last looked-up
 * editor is kept in a field, so getCellEditorValue answers for whichever editor was chosen most
 * recently.
 */
package no.dravivio.client.gui.renderers;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.JTree;
import javax.swing.Timer;
import javax.swing.event.CellEditorListener;
import javax.swing.tree.DefaultTreeCellEditor;
import javax.swing.tree.TreeCellEditor;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import no.dravivio.client.gui.AxxTree;

/**
 * DefaultTreeCellEditor handler
 */
public class EditorHandler extends DefaultTreeCellEditor {
    private AxxTree tree;
    private HashMap editors = new HashMap();
    private TreeCellEditor editor;

    public EditorHandler(AxxTree tree) {
        super(tree, null);
        this.tree = tree;
    }

    public void addEditor(Class userObject, TreeCellEditor editor) {
        editors.put(userObject, editor);
    }

    public Component getTreeCellEditorComponent(JTree tree, Object value, boolean isSelected,
                                                boolean expanded, boolean leaf, int row) {
        // Lookup is by exact runtime class, so a subclass of a registered class finds no editor
        // and null is returned.
        editor = (TreeCellEditor) editors.get(value.getClass());
        if (editor != null) {
            return editor.getTreeCellEditorComponent(tree, value, isSelected, expanded, leaf, row);
        }
        return null;
    }

    public Object getCellEditorValue() {
        if (editor != null)
            return editor.getCellEditorValue();
        return null;
    }

    public boolean isCellEditable(EventObject event) {
        int x = 0;
        int y = 0;
        if ((event instanceof MouseEvent) && event.getSource() instanceof JTree) {
            // x and y start as the mouse point in tree coordinates and, when the row has bounds,
            // become relative to that row's top-left corner; for non-mouse events they stay 0.
            lastPath = tree.getPathForLocation(x = ((MouseEvent) event).getX(), y = ((MouseEvent) event).getY());
            int row = tree.getRowForPath(lastPath);
            Rectangle r = tree.getRowBounds(row);
            if (r != null) {
                x -= r.x;
                y -= r.y;
            }
        } else {
            lastPath = tree.getSelectionPath();
        }
        if (lastPath != null) {
            TreeNode currentNode = (TreeNode) lastPath.getLastPathComponent();
            tree.setEditingNode(currentNode);
            boolean isSelectedNode = currentNode.equals(tree.getSelectedNode());
            editor = (TreeCellEditor) editors.get(currentNode.getClass());
            if (editor instanceof IAxxTreeCellEditor) {
                IAxxTreeCellEditor e = (IAxxTreeCellEditor)editor;
                // A true answer skips the default rules entirely; any other editor type, or a
                // false answer, falls through to super.isCellEditable.
                if (e.canEditImmediately(x, y, isSelectedNode))
                    return true;
            }
        }
        return super.isCellEditable(event);
    }

    protected void startTimer() {
        if (timer == null) {
            // Single-shot 400 ms timer, created once and restarted on each call; it edits the
            // selection path current when it fires, not necessarily the path that was clicked.
            timer = new Timer(400, new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    TreePath path = tree.getSelectionPath();
                    if (path != null)
                        tree.startEditingAtPath(path);
                }
            });
            timer.setRepeats(false);
        }
        timer.start();
    }

    public void stopTimer() {
        if (timer != null)
            timer.stop();
    }

    /**
     * Adds a CellEditorListener to all the editors.
     *
     * @param listener the CellEditorListener to add
     */
    public void addCellEditorListener(CellEditorListener listener) {
        // Only editors registered before this call receive the listener; editors added later with
        // addEditor do not.
        Iterator iter = editors.values().iterator();
        while (iter.hasNext()) {
            TreeCellEditor e = (TreeCellEditor) iter.next();
            e.addCellEditorListener(listener);
        }
    }

    /**
     * Removes a CellEditorListener from all the editors.
     *
     * @param listener the CellEditorListener to remove
     */
    public void removeCellEditorListener(CellEditorListener listener) {
        Iterator iter = editors.values().iterator();
        while (iter.hasNext()) {
            TreeCellEditor e = (TreeCellEditor) iter.next();
            e.removeCellEditorListener(listener);
        }
    }
}
