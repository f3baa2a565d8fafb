/*
 * A tree node that loads its children in the background the first time it is expanded. Expansion
 * queues a QueryOperation on one OpThread shared by all instances; the operation calls
 * queryChildren off the event thread and then adds each child through the model on the event
 * thread. The cached flag stops later expansions from querying again until refreshChildren clears
 * it on a collapsed node. Subclasses supply children by overriding queryChildren.
 */
package no.dravivio.client.gui.tree;

import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import no.dravivio.client.gui.AxxTree;
import no.dravivio.common.OpThread;
import no.dravivio.common.Operation;
import no.dravivio.common.as.SingletonRegister;

public class CachedTreeNode extends AxxTreeNode {
  protected boolean cached = false; // dont cache if you need to reload on each expansion
  /**
   * One worker thread for every instance, started and registered once when the class loads.
   */
  private static OpThread opThread = new OpThread("CachedTreeNode",9999);

  static {
    opThread.start();
    SingletonRegister.getInstance().add(opThread);
  }
  
  public CachedTreeNode() {
  }

  public CachedTreeNode(String label) {
    super(label);
  }

  public CachedTreeNode(Object userObject) {
    super(userObject);
  }

  // used to query the children asynch but not really thread safe.
  private class QueryOperation extends Operation {
    private AxxTree tree;
    private AxxTreeModel model;
    
    public QueryOperation(AxxTree tree,AxxTreeModel model) {
      this.tree = tree;
      this.model = model;
    }
    
    public Object execute() {
      final AxxTreeNode[] nodes = queryChildren(tree);
      if(nodes != null) {
        SwingUtilities.invokeLater(new Runnable() {
          public void run() {
            for(int i = 0; i < nodes.length; i++) {
              // Children are added through the model one by one on the event thread, each firing
              // its own insert event.
              model.add(CachedTreeNode.this,nodes[i]);
            }
          }
        });
      }
      return null;
    }
  }
  
  public void nodeExpanded(AxxTree source,AxxTreeModel model) {
    if(!cached) {
      // The flag is set before the query is queued, so expanding again while a query is pending
      // queues nothing more.
      cached = true;
      opThread.addOp(new QueryOperation(source,model));
    }
  }

  /*
   * Returns the child nodes to add when the node is expanded;
   * the default implementation has none.
   */
  protected AxxTreeNode[] queryChildren(AxxTree source) {
    return null;
  }

  private AxxTreeNode[] getChildren() {
    AxxTreeNode[] children = new AxxTreeNode[getChildCount()];
    for(int i = 0; i < children.length; i++) {
      children[i] = (AxxTreeNode) getChildAt(i);
    }
    return children;
  }

  /**
   * A collapsed node just drops its children and clears the flag so the next expansion queries
   * afresh; this removal bypasses the model. An expanded node queries on the calling thread and
   * merges by equals: old A, B and new B, C removes A, appends C and keeps the existing B. A null
   * result removes every child through the model.
   */
  public void refreshChildren(AxxTree source,AxxTreeModel model) {
    if(source.isCollapsed(new TreePath(getPath()))) {
      cached = false;
      removeAllChildren();
    } else {
      AxxTreeNode[] oldNodes = getChildren();
      AxxTreeNode[] newNodes = queryChildren(source);
      if(newNodes != null) {
        for(int i = 0; i < oldNodes.length; i++) {
          if(!contains(newNodes,oldNodes[i])) {
            model.removeNodeFromParent(oldNodes[i]);
          }
        }
        for(int i = 0; i < newNodes.length; i++) {
          if(!contains(oldNodes,newNodes[i])) {
            model.add(this,newNodes[i]);
          }
        }
      } else {
        model.removeAllChildren(this);
      }
    }
  }

  /**
   * Linear search using the candidate's equals, which for MOIDTreeNode compares MOIDs.
   */
  private boolean contains(AxxTreeNode[] nodes,AxxTreeNode node) {
    for(int j = 0; j < nodes.length; j++) {
      if(node.equals(nodes[j])) {
        return true;
      }
    }
    return false;
  }
 
  public boolean isCached() {
    return cached;
  }
}
