package no.dravivio.client.gui.treetable;

import java.util.Iterator;
import java.util.Vector;

import javax.swing.event.EventListenerList;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreePath;

/**
 * Base of the tree table models whose nodes are TreeTableRows under the root "Root". The top
 * rows are kept in data; the columns are the keys of the rows, in the order they were first met,
 * and the first column holds the tree.
 */
public abstract class AbstractTreeTableModel implements TreeTableModel {

    /** The root node */
    protected static final String ROOT = "Root";

    /** The rows under the root */
    protected Vector data = new Vector();

    /** The column names */
    protected Vector columns = new Vector();

    private EventListenerList listenerList = new EventListenerList();

    /**
     * Adds a row, with its children, under the root; keys of the row not yet columns become
     * columns.
     */
    public void add(TreeTableRow row) {
        data.add(row);
        Iterator iter = row.keySet().iterator();
        while (iter.hasNext()) {
            Object key = iter.next();
            if (!columns.contains(key)) {
                columns.add(key);
            }
        }
        fireTreeStructureChanged();
    }

    public Object getRoot() {
        return ROOT;
    }

    public boolean isLeaf(Object node) {
        return getChildCount(node) == 0;
    }

    public int getIndexOfChild(Object parent, Object child) {
        int num = getChildCount(parent);
        for (int i = 0; i < num; i++) {
            if (getChild(parent, i) == child) {
                return i;
            }
        }
        return -1;
    }

    public int getColumnCount() {
        return columns.size();
    }

    public String getColumnName(int column) {
        return column < columns.size() ? String.valueOf(columns.get(column)) : null;
    }

    /**
     * The first column holds the tree.
     */
    public Class getColumnClass(int column) {
        return column == 0 ? TreeTableModel.class : Object.class;
    }

    /**
     * @return the value of the row in the column
     */
    public Object getValueAt(TreeTableRow row, int column) {
        return row.get(getColumnName(column));
    }

    /**
     * Only the tree column takes events, to open and close its nodes.
     */
    public boolean isCellEditable(Object node, int column) {
        return getColumnClass(column) == TreeTableModel.class;
    }

    public void setValueAt(Object value, Object node, int column) {
        if (node instanceof TreeTableRow) {
            ((TreeTableRow) node).put(getColumnName(column), value);
        }
    }

    /**
     * The tree itself is not edited.
     */
    public void valueForPathChanged(TreePath path, Object newValue) {
    }

    public void addTreeModelListener(TreeModelListener l) {
        listenerList.add(TreeModelListener.class, l);
    }

    public void removeTreeModelListener(TreeModelListener l) {
        listenerList.remove(TreeModelListener.class, l);
    }

    /**
     * Tells the listeners that the whole tree may have changed.
     */
    protected void fireTreeStructureChanged() {
        TreeModelEvent e = new TreeModelEvent(this, new Object[] {getRoot()});
        TreeModelListener[] listeners = listenerList.getListeners(TreeModelListener.class);
        for (int i = 0; i < listeners.length; i++) {
            listeners[i].treeStructureChanged(e);
        }
    }
}
