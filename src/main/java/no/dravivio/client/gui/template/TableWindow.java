package no.dravivio.client.gui.template;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.ArrayList;
import java.util.Map;

import javax.swing.Action;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

import no.dravivio.client.gui.AxxPopupMenu;
import no.dravivio.client.gui.AxxScrollPane;
import no.dravivio.client.gui.action.GUIFactory;
import no.dravivio.client.gui.table.AxxTable;
import no.dravivio.client.gui.table.AxxTableModel;
import no.dravivio.client.gui.table.CustomEditor;
import no.dravivio.client.gui.table.PropertyConstraint;
import no.dravivio.client.gui.table.TableHelper;
import no.dravivio.client.gui.table.TableManager;
import no.dravivio.client.gui.template.cmd.ClearSelectionAction;
import no.dravivio.client.gui.template.cmd.CopyAction;
import no.dravivio.client.gui.template.cmd.CutAction;
import no.dravivio.client.gui.template.cmd.InvertSelectionAction;
import no.dravivio.client.gui.template.cmd.PasteAction;
import no.dravivio.common.Env;
import no.dravivio.common.lang.TranslationManager;

/**
 * A window holding a single table. Its settings are stored under the window id unless setTableId
 * changes it.
 */
public abstract class TableWindow extends CommonWindow implements ISelectOperations, IClipboardOperations
{
    private ArrayList columnList;
    protected AxxTable table = new AxxTable();
    protected AxxScrollPane scrollPane = new AxxScrollPane(table);
    // use the window id to store setup on.
    private String tableId = getId();
    /**
     * -1 means no row limit. Any other value adds the maximum-rows note when nothing is selected.
     */
    private int maxRows = -1;

    private ListSelectionListener selectionListener = new ListSelectionListener()
    {
        public void valueChanged(ListSelectionEvent e)
        {
            showListSelectionInfo();
            // If nothing is selected, disable copy, cut, paste and the selection actions
            if (table.getSelectedRow() == -1)
                appContext.setActionEnabled(new Class[] {CopyAction.class, CutAction.class, PasteAction.class,
                                                    InvertSelectionAction.class, ClearSelectionAction.class}, false);

            else
                appContext.setActionEnabled(new Class[] {CopyAction.class, CutAction.class, PasteAction.class,
                                                    InvertSelectionAction.class, ClearSelectionAction.class}, true);
        }
    };

    protected FocusListener focusListener = new FocusAdapter()
    {
        public void focusGained(FocusEvent e)
        {
            showListSelectionInfo();
        }
    };

    private AxxPopupMenu popup = new AxxPopupMenu(true);

    public void initUI(String[] switches)
    {
        super.initUI(switches);

        appContext.add("table", getTable());
        String[] order = {"Copy", "Paste", "Refresh", "Separator", "SelectAll", "ClearSelection", "InvertSelection"};
        GUIFactory.initPopup(popup, order, switches, appContext);

        add(scrollPane);
        table.getSelectionModel().addListSelectionListener(selectionListener);
        table.addFocusListener(focusListener);
        table.setPopupMenu(popup);
    }

    public void addRenderer(Object id, TableCellRenderer renderer)
    {
        table.addRenderer(id, renderer);
    }

    public void addEditor(Object id, TableCellEditor editor)
    {
        table.addEditor(id, editor);
    }

    public void delete()
    {
        // stop editing even if not editing.
        table.editingStopped(null);
        if (!table.isCellSelection())
        {
            Action a = appContext.getAction("Delete");
            if (a != null && a.isEnabled())
                table.markSelectedRowsAsDeleted();
        }
        else
        {
            // Delete cell values.
            int[] rows = table.getSelectedRows();
            int[] cols = table.getSelectedColumns();
            AxxTableModel model = (AxxTableModel) table.getModel();
            String col;
            Map constraints = table.getConstraints();
            CustomEditor ed = table.getCustomEditor();
            if (constraints != null)
            {
                for (int i = 0; i < rows.length; i++)
                {
                    for (int j = 0; j < cols.length; j++)
                    {
                        if (ed.isCellEditable(rows[i], cols[j]))
                        {
                            col = table.getColumnName(cols[j]);
                            PropertyConstraint pc;
                            if ((pc = (PropertyConstraint) constraints.get(col)) != null)
                            {
                                Object value = PropertyConstraint.getConstraintValue(pc);
                                model.setValueAt(value, col, rows[i]);
                            }
                        }
                    }

                }
            }
            table.clearSelection();
        }
    }

    public void copy()
    {
        table.copy();
    }

    public void cut()
    {

    }

    public void paste()
    {
        table.paste();
    }

    /**
     * Sets the column list to write to, in this <code>TableWindow</code>.
     *
     * @param columnList the list of columns to write to with the TableWindow.
     */
    public void setColumnList(ArrayList columnList)
    {
        this.columnList = columnList;
    }

    /**
     * Sets the column list to write to, in this <code>TableWindow</code>.
     *
     * @param columns a list of columns to set in the table.
     */
    public void setColumnList(String[] columns)
    {
        if (columns != null)
        {
            columnList = new ArrayList();
            for (int i = 0; i < columns.length; i++)
                columnList.add(columns[i]);
        }
        else
        {
            columnList = null;
        }
    }

    public void setModel(TableModel model)
    {
        table.setModel(model);
    }

    public TableModel getModel()
    {
        return table.getModel();
    }

    public AxxTable getTable()
    {
        return table;
    }

    public JScrollPane getScrollPane()
    {
        return scrollPane;
    }


    public void selectAll()
    {
        table.selectAll();
    }


    public void clearSelection()
    {
        table.clearSelection();
    }

    public void invertSelection()
    {
        table.invertSelection();
    }


    /**
     * Stores the table settings and returns the configuration of the window.
     *
     * @return the configuration of the window.
     */
    public Env getConfig()
    {
        // Save configuration of both the table and the config of the class in super...
        TableManager.getInstance().storeTableSettings(tableId, table, true);
        return super.getConfig();
    }

    /**
     * Applies the configuration of the window and reads the table settings,
     * using the column list set by <code>setColumnList()</code> if there is one.
     *
     * @param env the <code>Env</code> instance to resolve from.
     */
    public void setConfig(Env env)
    {
        super.setConfig(env);
        // A column list set beforehand controls which columns are read. Otherwise stored settings,
        // if any, are applied as they are.
        if (columnList != null)
        {
            TableManager.getInstance().readTableSettings(tableId, columnList, table, true);
        }
        else // Only have tableId, so use this one to read configuration from.
        {
            Env columns = TableManager.getInstance().getConfig(tableId);
            if (columns != null)
                TableHelper.setTableSettings(table, columns);
        }
    }

    /**
     * Sets max rows for this table. Used to show that only a certain amount of rows are
     * loaded into the table.
     *
     * @param maxRows the maximum number of rows to load into the table.
     */
    public void setMaxRows(int maxRows)
    {
        this.maxRows = maxRows;
    }

    /**
     * Returns max rows this table is allowed to load.
     *
     * @return the maximum number of rows this table will load.
     */
    public int getMaxRows() {
        return maxRows;
    }

    /**
     * Shows the number of selected rows in the status bar.
     */
    public void showListSelectionInfo()
    {
        int num = table.getSelectedRowCount();
        String message = "";
        // The key is chosen by the count: 1 gives the singular, 0 gives the list total with the
        // optional maximum note, and any other count gives the plural key.
        message = TranslationManager.getInstance().getFormattedString("$ITEM_SELECTED", new Object[] {new Integer(num)});
        if (num == 0)
        {
            message = TranslationManager.getInstance().getFormattedString("$ITEMS_IN_LIST", new Object[] {new Integer(table.getRowCount())});
            if (maxRows > -1)
                message += " " + TranslationManager.getInstance().getFormattedString("$MAXIMUM_ROWS", new Object[] {new Integer(maxRows)});
        }
        // Any other count than 0 or 1 uses the plural key.
        else if (num != 1)
        {
            message = TranslationManager.getInstance().getFormattedString("$ITEMS_SELECTED", new Object[] {new Integer(num)});
        }
        setStatusText(message);
    }

    /**
     * Sets the state for the cell selection in the table.
     */
    public void toggleCellSelection()
    {
        table.setCellSelection(!table.isCellSelection());
        // Set window to be focused, which makes this new toggle-value
        // selected in the menu.
        setAppFocus(this);
    }

    /**
     * In case the default id is not unique..
     *
     * @param id the new string id used to store the settings of the table.
     */
    public void setTableId(String id)
    {
        tableId = id;
    }
}
