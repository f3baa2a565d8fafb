/*
 * Receives nodes dropped on a tree together with the node they landed on.
 */
package no.dravivio.client.gui.tree;

import javax.swing.tree.TreeNode;

public interface TreeDropListener {
  public void drop(TreeNode target,TreeNode[] dropped);
}
