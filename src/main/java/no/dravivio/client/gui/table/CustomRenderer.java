package no.dravivio.client.gui.table;

import java.awt.Component;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

import no.dravivio.client.gui.AxxCellEvent;

/**
 * The renderer of all cells of an AxxTable. It picks the renderer registered for the column (by
 * name; in a vertical table by the property name of the row), else the one registered for the
 * class of the value or its nearest superclass or interface, else a plain text renderer. Renderers
 * that take constraints get the constraint of the cell.
 */
public class CustomRenderer implements TableCellRenderer, IAxxCellListener {

    /**
     * The table whose cell events this listens to and whose model, direction and names decide the
     * id and constraint of a cell.
     */
    private AxxTable table;
    /**
     * Ids and classes share this map as keys; adding a renderer again for the same key replaces
     * the earlier one.
     */
    private Map<Object, TableCellRenderer> renderers = new HashMap<Object, TableCellRenderer>();
    private Map<String, PropertyConstraint> constraints;
    /** Whether the table's cell events come here */
    private boolean listening;
    /**
     * Fallback for cells with no renderer by id or by class, which includes every cell whose value
     * is null.
     */
    private AxxTableRenderer defaultRenderer = new AxxTableRenderer() {
    };

    public CustomRenderer(AxxTable table) {
        this.table = table;
    }

    /**
     * Adds a renderer for the column or property with the given id.
     */
    public void addRenderer(Object id, TableCellRenderer renderer) {
        renderers.put(id, renderer);
        listen(renderer);
    }

    /**
     * Adds a renderer for values of the given class.
     */
    public void addRenderer(Class cls, TableCellRenderer renderer) {
        renderers.put(cls, renderer);
        listen(renderer);
    }

    /**
     * Once a renderer that follows the mouse over its cells (a hyperlink) is added, the table's
     * cell events are passed to the renderer of the cell they are about.
     */
    private void listen(TableCellRenderer renderer) {
        // Registers with the table at most once, however many listening renderers are added, and
        // never unregisters.
        if (renderer instanceof IAxxCellListener && !listening) {
            listening = true;
            table.addCellListener(this);
        }
    }

    /**
     * @return the renderer of the event's cell when it follows the mouse, else null
     */
    private IAxxCellListener listener(AxxCellEvent e) {
        int row = e.getRow();
        int column = e.getColumn();
        // Events with no cell (an index of -1, or past the end after rows were removed) are
        // dropped before getValueAt is asked.
        if (row < 0 || column < 0 || row >= table.getRowCount() || column >= table.getColumnCount()) {
            return null;
        }
        // Looked up the same way as for painting, so the event reaches the renderer that drew the
        // cell, with its constraint installed.
        TableCellRenderer r = getRenderer(table, table.getValueAt(row, column), row, column);
        return r instanceof IAxxCellListener ? (IAxxCellListener) r : null;
    }

    public void cellEntered(AxxCellEvent e) {
        IAxxCellListener l = listener(e);
        if (l != null) {
            l.cellEntered(e);
        }
    }

    public void cellExited(AxxCellEvent e) {
        IAxxCellListener l = listener(e);
        if (l != null) {
            l.cellExited(e);
        }
    }

    public void insideCell(AxxCellEvent e) {
        IAxxCellListener l = listener(e);
        if (l != null) {
            l.insideCell(e);
        }
    }

    /**
     * @return the renderer registered for the class or its nearest superclass or interface, or null
     */
    public TableCellRenderer getRenderer(Class cls) {
        return (TableCellRenderer) lookup(renderers, cls);
    }

    public void setConstraints(Map<String, PropertyConstraint> constraints) {
        this.constraints = constraints;
    }

    /**
     * @return the renderer of the cell, with the constraint of the cell installed
     */
    public TableCellRenderer getRenderer(AxxTable table, Object value, int row, int column) {
        // The entry for the id wins over the entry for the class; a null value skips the class
        // lookup.
        TableCellRenderer r = renderers.get(getId(table, row, column));
        if (r == null && value != null) {
            r = (TableCellRenderer) lookup(renderers, value.getClass());
        }
        if (r == null) {
            r = defaultRenderer;
        }
        // Renderers are shared between cells, so the constraint is set on every call; a cell
        // without constraint gets null.
        if (r instanceof IAxxTableCellConstraints) {
            ((IAxxTableCellConstraints) r).setRendererConstraints(getConstraint(table, constraints, row, column));
        }
        return r;
    }

    public Component getTableCellRendererComponent(JTable t, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        TableCellRenderer r = getRenderer(table, value, row, column);
        return r.getTableCellRendererComponent(t, value, isSelected, hasFocus, row, column);
    }

    /**
     * The id of a cell: the column name, or in a vertical table the property name of the row.
     */
    static Object getId(AxxTable table, int row, int column) {
        // Column 0 of the model holds the property names, so the id of a vertical cell depends on
        // the row only.
        if (table.getDirection() == AxxTable.VERTICAL) {
            return table.getModel().getValueAt(row, 0);
        }
        return table.getColumnName(column);
    }

    /**
     * The constraint of a cell: from the table model if it keeps them, else from the map by the
     * id of the cell.
     */
    static PropertyConstraint getConstraint(AxxTable table, Map<String, PropertyConstraint> constraints, int row, int column) {
        TableModel model = table.getModel();
        // Only the column is converted to a model index; rows past the model's count fall back to
        // the map.
        if (model instanceof AxxTableModel && row < model.getRowCount()) {
            return ((AxxTableModel) model).getPropertyConstraint(row, table.convertColumnIndexToModel(column));
        }
        return constraints != null ? constraints.get(getId(table, row, column)) : null;
    }

    /**
     * Finds the entry for the class, its superclasses or their interfaces, nearest first.
     */
    static Object lookup(Map map, Class cls) {
        // For C extends B implements I, with B implementing J, the order is C, I, B, J, Object;
        // superinterfaces of interfaces are not searched.
        for (Class c = cls; c != null; c = c.getSuperclass()) {
            Object o = map.get(c);
            if (o != null) {
                return o;
            }
            Class[] interfaces = c.getInterfaces();
            for (int i = 0; i < interfaces.length; i++) {
                o = map.get(interfaces[i]);
                if (o != null) {
                    return o;
                }
            }
        }
        return null;
    }
}
