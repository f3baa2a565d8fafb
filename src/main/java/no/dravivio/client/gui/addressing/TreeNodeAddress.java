/*
 * Address for a Swing tree node, built from the default scheme plus the node's text.
 */
package no.dravivio.client.gui.addressing;

import javax.swing.Icon;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

public class TreeNodeAddress extends Address {
  
  private DefaultMutableTreeNode node;
      
  public TreeNodeAddress(Icon icon, DefaultMutableTreeNode node) {
    super(AddressManager.DEFAULT_SCHEME + node.toString(), icon);
    this.node = node;
    
    // Find last parent that has a label.
    TreeNode[] path = node.getPath();
    String lastElement = null;
    // Walks from root to node, so later non-null texts replace earlier ones; if all are null,
    // getLabel falls back to the complete address.
    for (int i = 0; i < path.length; i++) {
      String element = path[i].toString();
      if (element != null) {
        lastElement = element;
      }
    }
    if (lastElement != null) {
      this.setLabel(lastElement);
    }
  }
  
  public DefaultMutableTreeNode getTreeNode() {
    return node;
  }
}
