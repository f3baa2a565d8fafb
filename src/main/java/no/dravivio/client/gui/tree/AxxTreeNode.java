/*
 * A mutable tree node whose display text is an optional label passed through the
 * TranslationManager, falling back to the user object's text. nodeExpanded and nodeCollapsed are
 * empty hooks that AxxTreeModel calls when the node's expansion changes.
 */
package no.dravivio.client.gui.tree;

import javax.swing.tree.DefaultMutableTreeNode;

import no.dravivio.client.gui.AxxTree;
import no.dravivio.common.lang.TranslationManager;

public class AxxTreeNode extends DefaultMutableTreeNode {
  private static final long serialVersionUID = 6326555461607802846L;
  protected String label;

  public AxxTreeNode() {
  }

  public AxxTreeNode(String label) {
    setLabel(label);
  }

  public AxxTreeNode(Object userObject) {
    super(userObject);
  }

  public AxxTreeNode(Object userObject,boolean allowsChildren) {
    super(userObject,allowsChildren);
  }

  /**
   * Rebuilds the child list directly on the node in the given order, without going through a
   * model, so no tree events are fired.
   */
  public void reorderChildren(AxxTreeNode[] orderedNodes) {
    removeAllChildren();
    for(int i = 0; i < orderedNodes.length; i++) {
      add(orderedNodes[i]);
    }
  }

  public void nodeExpanded(AxxTree context, AxxTreeModel model) {
  }

  public void nodeCollapsed(AxxTree context, AxxTreeModel model) {
  }

  public String getLabel() {
    return label;
  }

  public void setLabel(String value) {
    // The stored label is the translation manager's result for the given value, not the value
    // itself.
    label = TranslationManager.getInstance().getString(value);
  }

  public String toString() {
    return((label != null) ? label : super.toString());
  }
}
