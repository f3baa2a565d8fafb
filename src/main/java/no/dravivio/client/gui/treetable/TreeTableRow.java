/*
 * Holds one tree-table row as an ordered map of cell values plus an ordered Vector of child rows,
 * which DefaultTreeTableModel reads through getChildren. Values come from a map or from an
 * attribute list's name/value pairs. Children can be appended, inserted at an index, or removed by
 * index or by row.
 */
package no.dravivio.client.gui.treetable;

import java.util.Map;
import java.util.Vector;

import no.dravivio.common.OrderedMap;
import no.dravivio.mgt.Attribute;
import no.dravivio.mgt.AttributeList;

/**
 * Models a row in the table. Contains children.
 */
public class TreeTableRow extends OrderedMap {

	protected Vector children = new Vector();

	public TreeTableRow() {
		// No-argument
	}

	public TreeTableRow(Map map) {
		this(map, null);
	}

	public TreeTableRow(AttributeList list) {
		// Init with data from attribute list
		int num = list.size();
		for (int i = 0; i < num; i++) {
			Attribute attr = list.getAttribute(i);
			put(attr.getName(), attr.getValue());
		}
	}

	/**
	 * A null children array leaves the row without children.
	 */
	public TreeTableRow(Map map, TreeTableRow[] children) {
		super(map);
		if (children != null) {
			addChildren(children);
		}
	}

	public void addChildren(TreeTableRow[] children) {
		for (int i = 0; i < children.length; i++) {
			addChild(children[i]);
		}
	}

	public void addChild(TreeTableRow row) {
		children.add(row);
	}

	public void addChild(int index, TreeTableRow row) {
		children.add(index, row);
	}

	/**
	 * Vector.toArray returns a new array, so changing it leaves the child list alone.
	 */
	public Object[] getChildren() {
		return children.toArray();
	}

	public void removeChild(int index) {
		children.remove(index);
	}

	/**
	 * Vector matches with equals and removes only the first matching row.
	 */
	public void removeChild(TreeTableRow row) {
		children.remove(row);
	}

	public void removeAllChildren() {
		children.removeAllElements();
	}
}
