package no.dravivio.client.gui.filter;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.event.ListSelectionListener;

import no.dravivio.client.gui.ComboItemsToolbar;
import no.dravivio.client.gui.DesktopWindow;
import no.dravivio.client.gui.DialogWindow;
import no.dravivio.client.gui.IComboItemsListener;
import no.dravivio.client.gui.action.CommandManager;

/**
 * Dialog editing filter values, by field: a table page of the fields and their values beside the
 * possible values of the selected field, optionally a toolbar of named filters above it and the
 * resulting filter expression below it. Subclasses apply the values in apply.
 */
public class FilterWindow extends DialogWindow {

    /** Toolbar of named filters, once added */
    protected ComboItemsToolbar toolbar;

    /** The page of fields and values */
    protected TableFilterPanel tablePage = new TableFilterPanel();

    /**
     * One possible-values UI is shared by every field; setPossibleValues only refills it.
     */
    private PossibleValuesConstraints possibleValues = new PossibleValuesConstraints();
    private JTextArea expression = new JTextArea(3, 40);
    private JScrollPane expressionPane = new JScrollPane(expression);
    private JPanel top = new JPanel(new BorderLayout());
    private JButton help = new JButton("Help");
    private String helpCmd;

    public FilterWindow(String title, DesktopWindow parent, boolean modal) {
        super(title, parent, modal);
        expression.setEditable(false);
        expression.setLineWrap(true);
        expression.setWrapStyleWord(true);
        expressionPane.setBorder(BorderFactory.createTitledBorder("Expression"));
        // Stays hidden until setShowExpression(true).
        expressionPane.setVisible(false);
        // Hidden until setHelp gives a command, so a click has one to run.
        help.setVisible(false);
        help.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The dialog is passed along with the command.
                CommandManager.getInstance().execute(helpCmd, FilterWindow.this);
            }
        });
        addButtonComponent(help);
        // Installed at once so the values list shows before any field is selected.
        tablePage.setPossibleValuesUI(possibleValues);
        tablePage.addFilterRowListener(new FilterRowListener() {
            // Selection needs nothing here; callers react to it with their own listeners.
            public void rowSelected(String rowId) {
            }

            public void rowEdited(String rowId) {
                // Any edit of a field value marks the dialog changed.
                setModified(true);
            }
        });
    }

    /**
     * Lays out the toolbar, the table page and the expression.
     */
    public void initUI() {
        // The 5 pixel vertical gap separates the toolbar, the page and the expression.
        JPanel panel = new JPanel(new BorderLayout(0, 5));
        panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 0, 5));
        panel.add(top, BorderLayout.NORTH);
        tablePage.setPreferredSize(new Dimension(500, 250));
        panel.add(tablePage, BorderLayout.CENTER);
        panel.add(expressionPane, BorderLayout.SOUTH);
        setContentPane(panel);
    }

    /**
     * Adds the toolbar of named filters, whose changes go to the listener.
     */
    public void addComboToolbar(String name, IComboItemsListener listener) {
        // Each call makes a new toolbar; BorderLayout lays out only the last one added to the
        // centre.
        toolbar = new ComboItemsToolbar("FilterNames", name, listener);
        top.add(toolbar, BorderLayout.CENTER);
    }

    public void addFilterRowListener(FilterRowListener l) {
        tablePage.addFilterRowListener(l);
    }

    public void addSelectionListener(ListSelectionListener l) {
        tablePage.addSelectionListener(l);
    }

    public IFilterPage getCurrentPage() {
        return tablePage;
    }

    /**
     * @return the field of the selected row, or null
     */
    public Object getSelectedId() {
        return tablePage.getSelectedId();
    }

    /**
     * @return the filter values by field
     */
    public Map getValues() {
        return tablePage.getValues();
    }

    public void setValues(Map values) {
        // Values set from outside do not mark the dialog changed.
        setValues(values, false);
    }

    /**
     * Shows the fields with their values.
     * @param modified whether the dialog counts as changed afterwards
     */
    public void setValues(Map values, boolean modified) {
        tablePage.setValues(values);
        // Comes after filling the table, so this flag overrides any edit events the filling fires.
        setModified(modified);
    }

    /**
     * Offers the values for the selected field; null offers none.
     */
    public void setPossibleValues(String[] values) {
        possibleValues.setValues(values);
        // Installed again so the panel is laid out anew around the refilled list.
        tablePage.setPossibleValuesUI(possibleValues);
    }

    /**
     * Shows the operator buttons for building value lists.
     */
    public void setAdvancedQuery(boolean advanced) {
        tablePage.setAdvancedQuery(advanced);
    }

    public void setShowExpression(boolean show) {
        expressionPane.setVisible(show);
    }

    /**
     * Shows the expression made from the values.
     */
    public void setExpression(String expr, Map values) {
        expression.setText(expr);
    }

    /**
     * Sets the command run by the Help button; null hides the button.
     */
    public void setHelp(String cmd) {
        helpCmd = cmd;
        // Visibility follows the command: a button is only visible with a command to run.
        help.setVisible(cmd != null);
    }
}
