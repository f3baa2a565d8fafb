package no.dravivio.client.gui.filter;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;

import no.dravivio.client.gui.table.AxxTable;
import no.dravivio.client.gui.table.PropertyConstraint;
import no.dravivio.common.Env;
import no.dravivio.common.val.AxxEnumConstraint;

/**
 * The default possible values of a filter field: the values of the enumeration constraint of the
 * field in the filtered table, else the different values the table has in the field, else values
 * set with setValues. A value is added to the field by a double click or with Add; Add takes the
 * typed text instead when there is some (as a number if it is one).
 */
public class PossibleValuesConstraints implements IPossibleValueUI {

    private DefaultListModel listModel = new DefaultListModel();
    private JList list = new JList(listModel);
    private JTextField text = new JTextField();
    private JButton add = new JButton("Add");
    private JPanel panel = new JPanel(new BorderLayout(0, 3));
    private TableFilterPanel page;

    public PossibleValuesConstraints() {
        list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        panel.add(new JScrollPane(list), BorderLayout.CENTER);
        JPanel entry = new JPanel(new BorderLayout(3, 0));
        entry.add(text, BorderLayout.CENTER);
        entry.add(add, BorderLayout.EAST);
        panel.add(entry, BorderLayout.SOUTH);

        list.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                // Only a double click on a selected entry adds it.
                if (e.getClickCount() == 2 && list.getSelectedValue() != null) {
                    addValue(list.getSelectedValue());
                }
            }
        });
        ActionListener addListener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                String typed = text.getText().trim();
                // Typed text takes precedence over the list selection; it is cleared once added,
                // so the next Add takes the selection again.
                if (typed.length() > 0) {
                    addValue(toValue(typed));
                    text.setText("");
                } else if (list.getSelectedValue() != null) {
                    addValue(list.getSelectedValue());
                }
            }
        };
        add.addActionListener(addListener);
        // Enter in the text field acts like Add.
        text.addActionListener(addListener);
    }

    public void init(Env config) {
        Object table = config.getObject("table");
        String rowId = config.getString("rowId");
        // Without a table or a field name, no values are offered.
        setValues(table instanceof AxxTable && rowId != null ? getValues((AxxTable) table, rowId) : null);
    }

    /**
     * Offers the given values; null offers none.
     */
    public void setValues(Object[] values) {
        listModel.clear();
        if (values != null) {
            for (int i = 0; i < values.length; i++) {
                listModel.addElement(values[i]);
            }
        }
    }

    public JComponent getComponent(TableFilterPanel page) {
        // Picked values go to this page; before a page is given, they are dropped.
        this.page = page;
        return panel;
    }

    private void addValue(Object value) {
        if (page != null) {
            page.addValue(value);
        }
    }

    /**
     * Typed whole numbers are numbers, other text is text.
     */
    private static Object toValue(String typed) {
        try {
            // A whole number becomes a Long: "42" and "-7" become numbers, while "4.2" and "42a"
            // stay text.
            return Long.valueOf(typed);
        } catch (NumberFormatException e) {
            return typed;
        }
    }

    /**
     * The enumeration values of the field, or the different values of the field in the table,
     * in the order of their text.
     */
    private static Object[] getValues(AxxTable table, String rowId) {
        Map constraints = table.getConstraints();
        PropertyConstraint pc = constraints != null ? (PropertyConstraint) constraints.get(rowId) : null;
        // An enumeration constraint takes precedence over whatever values the table holds.
        if (pc != null && pc.getConstraint() instanceof AxxEnumConstraint) {
            return ((AxxEnumConstraint) pc.getConstraint()).getAxxValueSet();
        }
        // Keyed by text, so values with the same text collapse into one, and the result is in text
        // order, e.g. "10" before "9".
        Map<String, Object> values = new TreeMap<String, Object>();
        int col = -1;
        // No break, so if names repeat the last matching column is used.
        for (int i = 0; i < table.getModel().getColumnCount(); i++) {
            if (rowId.equals(table.getModel().getColumnName(i))) {
                col = i;
            }
        }
        if (col >= 0) {
            for (int row = 0; row < table.getModel().getRowCount(); row++) {
                Object value = table.getModel().getValueAt(row, col);
                // Null cells offer nothing.
                if (value != null) {
                    values.put(value.toString(), value);
                }
            }
        }
        // Empty when the field has no column or holds only nulls.
        return values.values().toArray();
    }
}
