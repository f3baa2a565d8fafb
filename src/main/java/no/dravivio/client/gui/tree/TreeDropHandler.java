/*
 * Makes an AxxTree a drop target for copy or move drops of tree nodes and hands the dropped nodes,
 * with the node under the pointer, to a TreeDropListener. dragOver records the pointer in x and y,
 * and drop uses that last recorded position to find the closest row. Both are public and reached
 * through the inner listener, so subclasses can override them.
 */
package no.dravivio.client.gui.tree;

import java.awt.Point;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;

import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import no.dravivio.client.gui.AxxTree;

public class TreeDropHandler {
  /**
   * Pointer position in tree coordinates from the latest dragOver.
   */
  protected int x, y;
  protected AxxTree tree;
  protected TreeDropListener listener;

  public TreeDropHandler(AxxTree tree,TreeDropListener listener) {
    this.tree = tree;
    this.listener = listener;
    // Field initialisers run before the constructor body, so dropListener is already set here
    // although it is declared below.
    new DropTarget(tree,DnDConstants.ACTION_COPY_OR_MOVE,dropListener,true);
  }

  private DropTargetListener dropListener = new DropTargetListener() {
    public void dragEnter(DropTargetDragEvent event) {
    }

    public void dragOver(DropTargetDragEvent event) {
      TreeDropHandler.this.dragOver(event);
      // Every position is accepted without checking the offered data flavor.
      event.acceptDrag(DnDConstants.ACTION_COPY_OR_MOVE);
    }

    public void dropActionChanged(DropTargetDragEvent event) {
    }

    public void dragExit(DropTargetEvent event) {
    }

    public void drop(DropTargetDropEvent event) {
      TreeDropHandler.this.drop(event);
    }
  };

  public void dragOver(DropTargetDragEvent event) {
    Point p = event.getLocation();
    x = p.x;
    y = p.y;
  }

  public void drop(DropTargetDropEvent event) {
    Transferable trans = event.getTransferable();
    TreeNode[] nodes;
    TreePath path;
    boolean success = false;

    // The drop is accepted before the data is read; a wrong flavor or a listener failure ends in
    // the catch and leaves success false.
    event.acceptDrop(DnDConstants.ACTION_COPY_OR_MOVE);
    try {
      if((nodes = (TreeNode[]) trans.getTransferData(TreeNodeTransferable.NODE_FLAVOR)) != null) {
        // The closest path is used, so a drop below the last row targets the nearest row.
        path = tree.getClosestPathForLocation(x,y);
        listener.drop((TreeNode) path.getLastPathComponent(),nodes);
        success = true;
      }
    } catch(Throwable t) {
    }
    // The drop is reported successful only when the data was read and the listener completed.
    event.dropComplete(success);
  }
}
