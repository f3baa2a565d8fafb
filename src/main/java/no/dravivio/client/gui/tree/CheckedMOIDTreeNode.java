/*
 * A MOID tree node that carries a checked state and an enabled flag. setChildrenSelected applies
 * one checked value to a node and its whole subtree through the model, so each real change fires a
 * nodes-changed event.
 */
package no.dravivio.client.gui.tree;

import no.dravivio.client.util.GUIMOID;
import no.dravivio.mgt.MOID;

public class CheckedMOIDTreeNode extends MOIDTreeNode {
  private static final long serialVersionUID = -1971371832464146533L;
  private boolean selected, enabled;

  public CheckedMOIDTreeNode(boolean selected,MOID moid,boolean enabled) {
    this(selected,GUIMOID.getInstance(moid),enabled);
  }

  public CheckedMOIDTreeNode(boolean selected,GUIMOID moid,boolean enabled) {
    super(moid);
    this.selected = selected;
    this.enabled = enabled;
  }

  public boolean isEnabled() {
    return enabled;
  }
  
  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }
  
  public boolean isSelected() {
    return selected;
  }

  public void setSelected(boolean selected) {
    this.selected = selected;
  }

  public void setChildrenSelected(AxxTreeModel model,CheckedMOIDTreeNode node,boolean selected) {
    CheckedMOIDTreeNode child;
    int num = node.getChildCount();
    
    // A disabled node or one already in the wanted state is left alone and sends no event, but the
    // loop below still descends into its children, so a disabled parent does not shield its
    // descendants.
    if(node.isEnabled() && (selected != node.isSelected())) {
      node.setSelected(selected);
      model.nodeChanged(node);
    }
    for(int i = 0; i < num; i++) {
      child = (CheckedMOIDTreeNode) model.getChild(node,i);
      setChildrenSelected(model,child,selected);
    }
  }
}
