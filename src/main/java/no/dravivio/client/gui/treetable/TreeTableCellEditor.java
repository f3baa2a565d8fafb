package no.dravivio.client.gui.treetable;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.table.TableCellEditor;

/**
 * Editor of the tree column of an AxxTreeTable: mouse events on the column are passed on to the
 * tree, so its nodes open and close; the cell itself is never edited.
 */
public class TreeTableCellEditor extends AbstractCellEditor implements TableCellEditor {

    private JTree tree;
    private AxxTreeTable table;

    public TreeTableCellEditor(JTree tree, AxxTreeTable table) {
        this.tree = tree;
        this.table = table;
    }

    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        return tree;
    }

    /**
     * Passes a mouse event on the tree column to the tree, moved into the tree's coordinates.
     * @return false, the tree column is not edited
     */
    public boolean isCellEditable(EventObject e) {
        if (e instanceof MouseEvent) {
            MouseEvent me = (MouseEvent) e;
            for (int col = table.getColumnCount() - 1; col >= 0; col--) {
                if (table.getColumnClass(col) == TreeTableModel.class) {
                    MouseEvent newEvent = new MouseEvent(tree, me.getID(), me.getWhen(), me.getModifiers(),
                        me.getX() - table.getCellRect(0, col, true).x, me.getY(), me.getClickCount(), me.isPopupTrigger());
                    tree.dispatchEvent(newEvent);
                    break;
                }
            }
        }
        return false;
    }

    public Object getCellEditorValue() {
        return null;
    }
}
