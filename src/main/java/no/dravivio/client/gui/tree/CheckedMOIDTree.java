/*
 * A tree of checkbox nodes whose check changes are reported to ChangeListeners. It listens to its
 * own model, and every nodes-changed event, such as those sent when
 * CheckedMOIDTreeNode.setChildrenSelected calls nodeChanged, becomes one stateChanged call per
 * changed node. The space key toggles the selected nodes with their subtrees, and
 * CheckedMOIDTreeNodeEditor provides in-place editing. The root is hidden, and getNodes flattens
 * every node below it.
 */
package no.dravivio.client.gui.tree;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.EventListener;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.KeyStroke;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;

import no.dravivio.client.gui.AxxTree;
import no.dravivio.client.gui.renderers.CheckedMOIDTreeNodeEditor;
import no.dravivio.client.gui.renderers.CheckedMOIDTreeNodeRenderer;

public class CheckedMOIDTree extends AxxTree {
  private static final long serialVersionUID = 201831680128949318L;
  
  private TreeModelListener listener = new TreeModelListener() {
    public void treeNodesChanged(TreeModelEvent event) {
      Object[] nodes = event.getChildren();
      // Each changed child is cast, so only CheckedMOIDTreeNode instances may be reported in
      // nodes-changed events.
      for(int i = 0; i < nodes.length; i++) {
        fireStateChanged((CheckedMOIDTreeNode) nodes[i]);
      }
    }
    
    public void treeNodesInserted(TreeModelEvent event) {
    }
    
    public void treeNodesRemoved(TreeModelEvent event) {
    }

    public void treeStructureChanged(TreeModelEvent event) {   
    }
  };

  /**
   * Editing is cancelled first, then each enabled selected node takes the opposite of its own
   * current state, and that value spreads down its subtree. A selected node inside another
   * selected node's subtree is toggled again from its already changed state: with an unchecked
   * parent and child both selected and the parent handled first, the parent checks both and the
   * child then unchecks itself.
   */
  private AbstractAction spaceAction = new AbstractAction() {
    public void actionPerformed(ActionEvent ae) {
      CheckedMOIDTreeNode node;
      TreeNode[] sel = getSelectedNodes();
      AxxTreeModel model = (AxxTreeModel) getModel();
      
      cancelEditing();
      for(int i = 0; i < sel.length; i++) {
        node = (CheckedMOIDTreeNode) sel[i];
        if(node.isEnabled()) {
          node.setChildrenSelected(model,node,!node.isSelected());
        }
      }
    }
  };

  public CheckedMOIDTree() {
    this(new AxxTreeModel());
  }

  public CheckedMOIDTree(AxxTreeModel model) {
    super(model);
    
    model.addTreeModelListener(listener);
    setRootVisible(false);
    setRenderer();
    setCellEditor(new CheckedMOIDTreeNodeEditor(this));
    setEditable(true);
    
    InputMap im = getInputMap(WHEN_FOCUSED);
    ActionMap am = getActionMap();
    KeyStroke ks = KeyStroke.getKeyStroke(KeyEvent.VK_SPACE,0,false);
    // Any existing space binding in the focused input map is replaced by the toggle action.
    im.remove(ks);
    im.put(ks,"AXX_space");
    am.put("AXX_space",spaceAction);
  }

  protected void setRenderer() {
    setCellRenderer(new CheckedMOIDTreeNodeRenderer());
  }
  
  /**
   * Moves the listener from the old model to the new one, so change events come only from the
   * current model.
   */
  public void setModel(TreeModel model) {
    TreeModel prev = getModel();
    if(prev != null) {
      prev.removeTreeModelListener(listener);
    }
    super.setModel(model);
    model.addTreeModelListener(listener);
  }

  public void addChangeListener(ChangeListener listener) {
    // Listeners are kept in the component's own listenerList under the ChangeListener key.
    listenerList.add(ChangeListener.class,listener);
  }

  public void removeChangeListener(ChangeListener listener) {
    listenerList.remove(ChangeListener.class,listener);
  }

  protected void fireStateChanged(CheckedMOIDTreeNode node) {
    EventListener[] list = listenerList.getListeners(ChangeListener.class);
 
    for(int i = 0; i < list.length; i++) {
      ((ChangeListener) list[i]).stateChanged(new ChangeEvent(node));
    }
  }

  private void addChildrenToArrayList(ArrayList nodes,DefaultMutableTreeNode parent) {
    int num = parent.getChildCount();
    CheckedMOIDTreeNode node;
    
    for(int i = 0; i < num; i++) {
      node = (CheckedMOIDTreeNode) parent.getChildAt(i);
      nodes.add(node);
      addChildrenToArrayList(nodes,node);
    }
  }

  /**
   * Returns every node below the root in depth-first pre-order, or an empty array when the root
   * has no children; all nodes must be CheckedMOIDTreeNode because of the cast.
   */
  public CheckedMOIDTreeNode[] getNodes() {
    CheckedMOIDTreeNode[] nodes = null;
    ArrayList list = new ArrayList();
    addChildrenToArrayList(list,(DefaultMutableTreeNode) getModel().getRoot());
    if(list != null) {
      nodes = new CheckedMOIDTreeNode[list.size()];
      for(int i = 0; i < nodes.length; i++) {
        nodes[i] = (CheckedMOIDTreeNode) list.get(i);
      }
    }
    return nodes;
  }
}
