/*
 * A DefaultTreeModel whose default root is an AxxTreeNode, with helpers that insert, remove, find
 * and relabel nodes and fire the matching model events so attached trees update. Expansion and
 * collapse are forwarded to the node itself through treeExpanded and treeCollapsed, which lets
 * node subclasses load children lazily. Node lookup walks the tree depth first and matches with
 * the nodes' own equals.
 */
package no.dravivio.client.gui.tree;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;

import no.dravivio.client.gui.AxxTree;

public class AxxTreeModel extends DefaultTreeModel {
 
  
  
  public AxxTreeModel() {
    super(new AxxTreeNode());
  }

  public AxxTreeModel(TreeNode tn) {
    super(tn);
  }

  public void add(DefaultMutableTreeNode parent,DefaultMutableTreeNode child) {
    // The count before adding is the index the appended child gets.
    int num = parent.getChildCount();
    parent.add(child);
    // When the root gains its first child, reload fires a structure change for the whole tree
    // before the insert event is sent.
    if((parent == root) && (root.getChildCount() == 1)) {
      reload();
    }
    fireTreeNodesInserted(parent,parent.getPath(),new int[] {num},new Object[] {child});
  }

  /**
   * The child goes before the first existing child whose text sorts after its own, so equal names
   * land after the existing ones. Example: children "a" and "c", new child "b" stops the loop at i
   * = 1; if no child sorts after it, i equals the count and the child is appended.
   */
  public void addSorted(DefaultMutableTreeNode parent,DefaultMutableTreeNode child) {
    int i = 0;
    int num = parent.getChildCount();
    String name = child.toString();

    for(i = 0; i < num; i++) {
      if((parent.getChildAt(i).toString().compareTo(name)) > 0) {
        break;
      }
    }
    parent.insert(child,i);

    if((parent == root) && (root.getChildCount() == 1)) {
      reload();
    }
    fireTreeNodesInserted(parent,parent.getPath(),new int[] {i},new Object[] {child});
  }

  public void removeAllChildren(DefaultMutableTreeNode parent) {
    int num = parent.getChildCount();
    for(int i = 0; i < num; i++) {
      // Index 0 is removed each time because every removal shifts the remaining children down;
      // each removal fires its own remove event.
      removeNodeFromParent((MutableTreeNode) parent.getChildAt(0));
    }
  }

  public void treeExpanded(AxxTree tree,AxxTreeNode node) {
    node.nodeExpanded(tree,this);
  }

  public void treeCollapsed(AxxTree tree,AxxTreeNode node) {
    node.nodeCollapsed(tree,this);
  }

  /**
   * Returns the first match in depth-first pre-order below the root, or null; the root itself is
   * never compared.
   */
  public AxxTreeNode getNode(Object object) {
    return(AxxTreeNode) getNode((TreeNode) getRoot(),object);
  }

  private TreeNode getNode(TreeNode parent,Object object) {
    TreeNode tmp;
    int num = parent.getChildCount();
    for(int i = 0; i < num; i++) {
      tmp = parent.getChildAt(i);
      if(tmp.equals(object)) {
        return tmp;
      } else if((tmp = getNode(tmp,object)) != null) {
        return tmp;
      }
    }
    return null;
  }

  /**
   * Parent path and the node's index are taken before the label changes, then a nodes-changed
   * event is fired; any exception thrown while firing it is discarded.
   */
  public void setNodeLabel(AxxTreeNode node,String label) {
    Object[] path;
    AxxTreeNode parent;
    int index;

    parent = (AxxTreeNode) node.getParent();
    path = (parent != null) ? parent.getPath() : node.getPath();
    index = getIndexOfChild(parent,node);
    node.setLabel(label);
    try {
      fireTreeNodesChanged(parent,path,new int[] {index},new Object[] {node});
    } catch(Throwable t) {
    }
  }
}
