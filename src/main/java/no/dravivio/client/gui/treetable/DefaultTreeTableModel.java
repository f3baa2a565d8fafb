/*
 * Supplies the tree structure for the tree-table: a null parent or the "Root" string is the top
 * level, backed by the inherited data collection, and any other parent is a TreeTableRow. Child
 * count and child lookup both go through getChildren, so each call builds a fresh array.
 */
package no.dravivio.client.gui.treetable;

public class DefaultTreeTableModel extends AbstractTreeTableModel {

	/**
	 * @see TreeModel#getChildCount(Object)
	 */
	public int getChildCount(Object parent) {
		return getChildren(parent).length;
	}

	/**
	 * @see TreeModel#getChild(Object, int)
	 */
	public Object getChild(Object parent, int index) {
		return getChildren(parent)[index];
	}

	/*
	 * Abstract
	 */

	protected Object[] getChildren(Object parent) {
		// The "Root" test compares references, so only that exact string object matches, not an
		// equal string; any other non-null parent must be a TreeTableRow or the cast below throws.
		if ("Root" == parent || parent == null) {
			// Special base data
			return data.toArray();
		}

		return ((TreeTableRow) parent).getChildren();
	}

	/*
	 * Custom code
	 */

	public Object getValueAt(Object node, int column) {
		return super.getValueAt((TreeTableRow) node, column);
	}
}
