/*
 * Starts dragging the selected nodes of a JTree, wrapped in a TreeNodeTransferable, when a drag
 * gesture is recognised. An optional list of node classes restricts which selections may be
 * dragged, and an optional DragSourceListener receives the drag events.
 */
package no.dravivio.client.gui.tree;

import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSourceListener;

import javax.swing.JTree;
import javax.swing.tree.TreeNode;

import no.dravivio.client.gui.AxxTree;

public class TreeDragGestureListener implements DragGestureListener {
  private JTree tree;
  private DragSourceListener listener;
  /**
   * Null means nodes of any class may be dragged.
   */
  private Class[] validNodes;

  public TreeDragGestureListener(JTree tree) {
    this.tree = tree;
  }

  public TreeDragGestureListener(JTree tree,Class[] validNodes) {
    this(tree);
    this.validNodes = validNodes;
  }
  
  public TreeDragGestureListener(JTree tree,DragSourceListener listener) {
    this.tree = tree;
    this.listener = listener;
  }

  public void dragGestureRecognized(DragGestureEvent event) {
    TreeNode[] nodes;
    tree.cancelEditing();

    // An AxxTree supplies all selected nodes; a plain JTree only its last selected node.
    if(tree instanceof AxxTree) {
      nodes = ((AxxTree) tree).getSelectedNodes();
    } else {
      nodes = new TreeNode[] {(TreeNode) tree.getLastSelectedPathComponent()};
    }
    if(nodes != null && nodes.length > 0 && isValid(nodes)) {
      TreeNodeTransferable trans = new TreeNodeTransferable(nodes);
      if(listener != null) {
        // A null cursor lets the drag source choose its default drag cursor.
        event.startDrag(null,trans,listener);
      } else {
        event.startDrag(null,trans);
      }
    }
  }

  /**
   * One matching node is enough: with validNodes {MOIDTreeNode}, a selection of one MOIDTreeNode
   * and one plain AxxTreeNode is dragged with both nodes included.
   */
  private boolean isValid(TreeNode[] nodes) {
    if(validNodes == null) {
      return true;
    }
    for(int i = 0; i < nodes.length; i++) {
      if(isValid(nodes[i].getClass())) {
        return true;
      }
    }
    return false;
  }

  private boolean isValid(Class node) {
    for(int i = 0; i < validNodes.length; i++) {
      // isAssignableFrom lets subclasses match, so a CheckedMOIDTreeNode passes a MOIDTreeNode
      // entry.
      if(validNodes[i].isAssignableFrom(node)) {
        return true;
      }
    }
    return false;
  }
}
