/*
 * Shows filter fields as rows of a two-column table (field name, value) in a split pane, with the
 * possible-values UI on the right. Values come in through setValues and are changed by typing in a
 * cell (single values only), by addValue from the possible-values UI, by the operator buttons or
 * by Clear. Each change goes through model.setValueAt, so the model listener reports single-row
 * updates to the FilterRowListeners as rowEdited. Lists are never changed in place: setValues,
 * getValues and every edit work on new ArrayList copies, so the caller's lists stay as they were.
 */
package no.dravivio.client.gui.filter;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import no.dravivio.client.gui.table.AxxTable;
import no.dravivio.client.gui.table.AxxTableModel;
import no.dravivio.client.gui.table.AxxTableRenderer;
import no.dravivio.client.gui.table.AxxTableStringCell;
import no.dravivio.common.OrderedMap;
import no.dravivio.common.val.AxxEnum;

/**
 * Filter page showing the fields and their values in a table, with the possible values of the
 * selected field beside it. A field value is either a single value, typed in the table, or a
 * list of values and operators ("OR", "AND", "!", "&gt;", "&lt;", "&gt;=", "&lt;="), built with the
 * possible values and, in advanced mode, the operator buttons.
 */
public class TableFilterPanel extends JPanel implements IFilterPage {

    private static final String NAME = "Field";
    private static final String VALUE = "Value";
    private static final String[] OPERATORS = {"OR", "AND", "!", ">", "<", ">=", "<="};

    /** Only single values are typed in the table */
    private AxxTableModel model = new AxxTableModel() {
        public boolean isCellEditable(int row, int column) {
            // Rows holding a list are not editable, so the string editor never replaces a list;
            // lists change only through addValue, addOperator and Clear.
            return VALUE.equals(getColumnName(column)) && !(getRow(row).get(VALUE) instanceof List);
        }
    };
    private AxxTable table = new AxxTable();
    private JPanel valuesPanel = new JPanel(new BorderLayout());
    private JPanel operators = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 2));
    /**
     * Notified in the order they were added, by both the selection listener and the model listener
     * below.
     */
    private List<FilterRowListener> listeners = new ArrayList<FilterRowListener>();

    public TableFilterPanel() {
        super(new BorderLayout());
        model.addColumn(NAME);
        model.addColumn(VALUE);
        table.setModel(model);
        table.setAllowSorting(false);
        table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.addRenderer(VALUE, new AxxTableRenderer() {
            protected void setValue(Object value) {
                // Lists are rendered as spaced text, e.g. ["a", "OR", "b"] shows as "a OR b";
                // single values render unchanged.
                super.setValue(value instanceof List ? format((List) value) : value);
            }
        });
        table.addEditor(VALUE, new AxxTableStringCell());

        table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                String id = getSelectedId();
                // Adjusting events and an empty selection are skipped, so rowSelected fires once
                // per settled selection of a row.
                if (!e.getValueIsAdjusting() && id != null) {
                    for (int i = 0; i < listeners.size(); i++) {
                        listeners.get(i).rowSelected(id);
                    }
                }
            }
        });
        model.addTableModelListener(new TableModelListener() {
            public void tableChanged(TableModelEvent e) {
                // Only an update of one existing row counts as an edit; a first row of -1 (the
                // header row) and events spanning several rows are not reported, and the bound
                // check keeps getRow from reading a row that is gone.
                if (e.getType() == TableModelEvent.UPDATE && e.getFirstRow() >= 0 && e.getFirstRow() == e.getLastRow()
                    && e.getFirstRow() < model.getRowCount()) {
                    String id = (String) model.getRow(e.getFirstRow()).get(NAME);
                    for (int i = 0; i < listeners.size(); i++) {
                        listeners.get(i).rowEdited(id);
                    }
                }
            }
        });

        JButton clear = new JButton("Clear");
        clear.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                int row = table.getSelectedRow();
                if (row >= 0) {
                    // Editing is cancelled first so an open cell editor cannot write its text back
                    // over the cleared value.
                    table.editingCanceled(null);
                    Object value = model.getRow(row).get(VALUE);
                    // Clear keeps the kind of value: a list becomes an empty list, so the row
                    // stays a list built with the buttons, while a single value becomes null.
                    model.setValueAt(value instanceof List ? new ArrayList() : null, VALUE, row);
                }
            }
        });
        for (int i = 0; i < OPERATORS.length; i++) {
            final String op = OPERATORS[i];
            JButton button = new JButton(op);
            button.setMargin(new java.awt.Insets(1, 4, 1, 4));
            button.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    addOperator(op);
                }
            });
            operators.add(button);
        }
        // Hidden until setAdvancedQuery(true).
        operators.setVisible(false);

        JPanel left = new JPanel(new BorderLayout());
        left.add(new JScrollPane(table), BorderLayout.CENTER);
        JPanel buttons = new JPanel(new BorderLayout());
        buttons.add(operators, BorderLayout.CENTER);
        JPanel clearPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 2, 2));
        clearPanel.add(clear);
        buttons.add(clearPanel, BorderLayout.EAST);
        left.add(buttons, BorderLayout.SOUTH);
        valuesPanel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));
        JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, left, valuesPanel);
        split.setResizeWeight(0.6);
        split.setBorder(null);
        add(split, BorderLayout.CENTER);
    }

    public AxxTable getTable() {
        return table;
    }

    public void addFilterRowListener(FilterRowListener l) {
        listeners.add(l);
    }

    public void addSelectionListener(ListSelectionListener l) {
        table.getSelectionModel().addListSelectionListener(l);
    }

    /**
     * @return the field of the selected row, or null
     */
    public String getSelectedId() {
        int row = table.getSelectedRow();
        return row >= 0 ? (String) model.getRow(row).get(NAME) : null;
    }

    /**
     * Shows the operator buttons for the value lists.
     */
    public void setAdvancedQuery(boolean advanced) {
        operators.setVisible(advanced);
    }

    /**
     * Shows the possible values of the selected field.
     */
    public void setPossibleValuesUI(IPossibleValueUI ui) {
        valuesPanel.removeAll();
        if (ui != null) {
            // The UI receives this page so that the values it picks are passed to addValue.
            valuesPanel.add(ui.getComponent(this), BorderLayout.CENTER);
        }
        valuesPanel.revalidate();
        valuesPanel.repaint();
    }

    /**
     * Adds the value to the selected field: appended to a list (after "OR" unless an operator
     * comes last), else in place of the value.
     */
    public void addValue(Object value) {
        int row = table.getSelectedRow();
        if (row < 0) {
            return;
        }
        // Cancels any open edit so the typed text is dropped rather than written over the value
        // added below.
        table.editingCanceled(null);
        Object old = model.getRow(row).get(VALUE);
        if (old instanceof List) {
            List list = new ArrayList((List) old);
            // "OR" is inserted only between a value and the new one: ["a"] plus "b" gives ["a",
            // "OR", "b"], ["a", "AND"] plus "b" gives ["a", "AND", "b"], and an empty list plus
            // "b" gives ["b"].
            if (!list.isEmpty() && !isOperator(list.get(list.size() - 1))) {
                list.add("OR");
            }
            list.add(value);
            // A new list is set instead of changing the old one, so the edit passes through
            // setValueAt and is reported as rowEdited.
            model.setValueAt(list, VALUE, row);
        } else {
            model.setValueAt(value, VALUE, row);
        }
    }

    /**
     * Appends the operator to the list of the selected field.
     */
    private void addOperator(String op) {
        int row = table.getSelectedRow();
        // Operators go only into list values; rows with a single value, and no selection, leave
        // the model unchanged.
        if (row >= 0 && model.getRow(row).get(VALUE) instanceof List) {
            List list = new ArrayList((List) model.getRow(row).get(VALUE));
            list.add(op);
            model.setValueAt(list, VALUE, row);
        }
    }

    private static boolean isOperator(Object o) {
        for (int i = 0; i < OPERATORS.length; i++) {
            if (OPERATORS[i].equals(o)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The text of a value list: values and operators separated by spaces.
     */
    private static String format(List list) {
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < list.size(); i++) {
            Object o = list.get(i);
            if (i > 0) buf.append(' ');
            // Enumeration values show their label; other values use String.valueOf, so a null
            // element shows as "null".
            buf.append(o instanceof AxxEnum ? ((AxxEnum) o).getLabel() : String.valueOf(o));
        }
        return buf.toString();
    }

    public Map getValues() {
        // Unlike the other methods, this one commits an open edit rather than cancelling it, so
        // text still being typed is included in the result.
        table.editingStopped(null);
        OrderedMap values = new OrderedMap();
        for (int i = 0; i < model.getRowCount(); i++) {
            Map row = model.getRow(i);
            Object value = row.get(VALUE);
            // Keys follow row order; lists are copied so later edits in the panel do not alter the
            // returned map.
            values.put(row.get(NAME), value instanceof List ? new ArrayList((List) value) : value);
        }
        return values;
    }

    /**
     * Shows the fields in the order of the map; lists are copied, so the map is not changed.
     */
    public void setValues(Map values) {
        // An open edit is cancelled before the rows are replaced, so it cannot be written into the
        // new rows.
        table.editingCanceled(null);
        model.removeAll();
        // A null map leaves the table with no rows.
        if (values != null) {
            Iterator iter = values.keySet().iterator();
            while (iter.hasNext()) {
                Object name = iter.next();
                Object value = values.get(name);
                OrderedMap row = new OrderedMap();
                row.put(NAME, name);
                row.put(VALUE, value instanceof List ? new ArrayList((List) value) : value);
                model.add(row);
            }
        }
    }
}
