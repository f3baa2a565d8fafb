package no.dravivio.client.gui.table;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableModel;

/**
 * The editor of all cells of an AxxTable. It picks the editor registered for the column (by name;
 * in a vertical table by the property name of the row), else the one registered for the class of
 * the value (of the property, while the cell has no value, as in a new row), and edits the cell
 * with it. A cell without an editor is not editable, nor is any cell of a table set to not
 * editable.
 */
public class CustomEditor extends AbstractCellEditor implements TableCellEditor {

    private AxxTable table;
    /**
     * Ids and classes are keys of one map.
     */
    private Map<Object, TableCellEditor> editors = new HashMap<Object, TableCellEditor>();
    private Map<String, PropertyConstraint> constraints;
    /** The editor of the cell being edited */
    private TableCellEditor current;

    /**
     * Passes the events of the current editor on to the listeners of this editor (the table).
     */
    private CellEditorListener relay = new CellEditorListener() {
        public void editingStopped(ChangeEvent e) {
            fireEditingStopped();
        }

        public void editingCanceled(ChangeEvent e) {
            fireEditingCanceled();
        }
    };

    public CustomEditor(AxxTable table) {
        this.table = table;
    }

    /**
     * Adds an editor for the column or property with the given id.
     */
    public void addEditor(Object id, TableCellEditor editor) {
        editors.put(id, editor);
    }

    /**
     * Adds an editor for values of the given class.
     */
    public void addEditor(Class cls, TableCellEditor editor) {
        editors.put(cls, editor);
    }

    public void setConstraints(Map<String, PropertyConstraint> constraints) {
        this.constraints = constraints;
    }

    /**
     * @return the editor of the cell with the constraint of the cell installed, or null if the
     * cell has none
     */
    public TableCellEditor getEditor(JTable t, Object value, int row, int column) {
        // The editor of the column or property comes first; the value's class is only the
        // fallback.
        TableCellEditor ed = editors.get(CustomRenderer.getId(table, row, column));
        // Only a non-null value has a class to look up.
        if (ed == null && value != null) {
            ed = (TableCellEditor) CustomRenderer.lookup(editors, value.getClass());
        }
        PropertyConstraint pc = CustomRenderer.getConstraint(table, constraints, row, column);
        // The property type must be a full class name for Class.forName to find it.
        if (ed == null && value == null && pc != null && pc.getType() != null) {
            try {
                ed = (TableCellEditor) CustomRenderer.lookup(editors, Class.forName(pc.getType()));
            } catch (ClassNotFoundException e) {
                // An unknown type leaves the cell without an editor, so it is not editable.
            }
        }
        // Set at every fetch, so an editor shared by cells gets the constraint of this cell; a
        // null pc clears it.
        if (ed instanceof IAxxTableCellConstraints) {
            ((IAxxTableCellConstraints) ed).setEditorConstraints(pc);
        }
        return ed;
    }

    /**
     * A cell is editable when the table is editable, the model lets the cell be edited, the
     * property is editable (tables whose model keeps no constraints) and the cell has an editor.
     */
    public boolean isCellEditable(int row, int column) {
        // Range checked first: rowAtPoint and columnAtPoint give -1 outside the table, and
        // getValueAt would throw.
        if (!table.isEditable() || row < 0 || column < 0 || row >= table.getRowCount() || column >= table.getColumnCount()) {
            return false;
        }
        if (!table.isCellEditable(row, column)) {
            return false;
        }
        TableModel model = table.getModel();
        if (!(model instanceof AxxTableModel) && constraints != null) {
            PropertyConstraint pc = constraints.get(CustomRenderer.getId(table, row, column));
            if (pc != null && !pc.isEditable()) {
                return false;
            }
        }
        // The value is read so an editor by class can be found.
        return getEditor(table, table.getValueAt(row, column), row, column) != null;
    }

    /**
     * A mouse event starts editing of an editable cell after the clicks its editor asks for; other
     * events start it whenever the table is editable (the cell is checked when its editor is
     * fetched).
     */
    public boolean isCellEditable(EventObject e) {
        if (!table.isEditable()) {
            return false;
        }
        if (e instanceof MouseEvent) {
            MouseEvent me = (MouseEvent) e;
            int row = table.rowAtPoint(me.getPoint());
            int column = table.columnAtPoint(me.getPoint());
            if (!isCellEditable(row, column)) {
                return false;
            }
            TableCellEditor ed = getEditor(table, table.getValueAt(row, column), row, column);
            if (ed instanceof IAxxTableCellEditor) {
                // These editors say how many clicks they need; AxxTableRendererEditor asks for 2.
                return me.getClickCount() >= ((IAxxTableCellEditor) ed).getClickCountToStart();
            }
            // Other editors decide themselves; ed is not null here, as isCellEditable checked it.
            return ed.isCellEditable(e);
        }
        return true;
    }

    public Component getTableCellEditorComponent(JTable t, Object value, boolean isSelected, int row, int column) {
        if (current != null) {
            // Detached first, so an earlier editor's events no longer reach the table.
            current.removeCellEditorListener(relay);
        }
        // Editing started by a key or by the program also ends here for a cell not editable.
        current = isCellEditable(row, column) ? getEditor(t, value, row, column) : null;
        if (current == null) {
            // With no component JTable does not start editing.
            return null;
        }
        // Relayed so the table takes a stop or cancel of the inner editor as this editor's own.
        current.addCellEditorListener(relay);
        return current.getTableCellEditorComponent(t, value, isSelected, row, column);
    }

    public Object getCellEditorValue() {
        return current != null ? current.getCellEditorValue() : null;
    }

    public boolean stopCellEditing() {
        // With no editor there is nothing to commit, so stopping succeeds.
        return current == null || current.stopCellEditing();
    }

    public void cancelCellEditing() {
        if (current != null) {
            current.cancelCellEditing();
        } else {
            // Fired here, so the table's listeners still end editing.
            fireEditingCanceled();
        }
    }

    public boolean shouldSelectCell(EventObject e) {
        // With no editor a click just selects the cell.
        return current == null || current.shouldSelectCell(e);
    }
}
