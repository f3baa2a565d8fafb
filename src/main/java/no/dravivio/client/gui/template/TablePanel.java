/*
 * Provides a table-backed panel: a scroll pane wraps an AxxTable, and its selection listener
 * refreshes the status-bar count and the enabled state of the shared actions once a selection
 * settles. Subclasses supply the data through setModel and may override getSelect to choose the
 * columns used when table settings are read. The table layout is stored under the class name, or
 * under the id from setTableId, each time the panel is hidden. setApplicationContext has to run
 * before the actions can work, because appContext stays null until then.
 */
package no.dravivio.client.gui.template;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Map;

import javax.swing.Action;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableModel;

import no.dravivio.client.gui.ApplicationContext;
import no.dravivio.client.gui.AxxPopupMenu;
import no.dravivio.client.gui.AxxScrollPane;
import no.dravivio.client.gui.DesktopWindow;
import no.dravivio.client.gui.Toolbar;
import no.dravivio.client.gui.action.AxxAction;
import no.dravivio.client.gui.table.AxxTable;
import no.dravivio.client.gui.table.AxxTableModel;
import no.dravivio.client.gui.table.CustomEditor;
import no.dravivio.client.gui.table.PropertyConstraint;
import no.dravivio.client.gui.table.TableManager;
import no.dravivio.client.gui.table.model.AxxPersistenceTableModel;
import no.dravivio.client.gui.template.cmd.AddAction;
import no.dravivio.client.gui.template.cmd.CellSelectionAction;
import no.dravivio.client.gui.template.cmd.ClearSelectionAction;
import no.dravivio.client.gui.template.cmd.CopyAction;
import no.dravivio.client.gui.template.cmd.CutAction;
import no.dravivio.client.gui.template.cmd.DeleteAction;
import no.dravivio.client.gui.template.cmd.InvertSelectionAction;
import no.dravivio.client.gui.template.cmd.PasteAction;
import no.dravivio.client.gui.template.cmd.RefreshAction;
import no.dravivio.client.gui.template.cmd.SelectAllAction;
import no.dravivio.common.Env;
import no.dravivio.common.lang.TranslationManager;
import no.dravivio.common.xml.XmlTagHandler;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * This class is the super class for all common table panels and any panel
 * with table functionality in your application.
 */
public abstract class TablePanel extends PanelAdapter implements IPanel
{
    protected AxxTable table;
    protected ApplicationContext appContext;
    protected AxxTableModel model;
    private AxxScrollPane scrollPane;
    protected boolean queryInProgress = false;
    protected Object source;
    private String tableId;

    /**
     * Events are ignored while getValueIsAdjusting is true, so dragging across ten rows updates
     * the status text and actions once, on release, rather than ten times.
     */
    private ListSelectionListener selectionListener = new ListSelectionListener()
    {
        public void valueChanged(ListSelectionEvent e)
        {
            if (!e.getValueIsAdjusting())
            {
                showInfo();
                updateOperations();
            }
        }
    };

    public TablePanel()
    {
        table = new AxxTable();
        scrollPane = new AxxScrollPane(table);
        table.setAlternateForeground(true);
        table.getSelectionModel().addListSelectionListener(selectionListener);
    }

    public Component getComponent()
    {
        return scrollPane;
    }

    public Toolbar getToolbar()
    {
        return null;
    }

    public AxxTable getTable()
    {
        return table;
    }

    protected void saveTableSetup()
    {
        // Without setTableId, every instance of the same subclass stores its settings under the
        // same class name and overwrites the others.
        String id = tableId == null ? this.getClass().getName() : tableId;
        TableManager.getInstance().storeTableSettings(id, table, true);
    }

    protected void loadTableSetup()
    {
        String id = tableId == null ? this.getClass().getName() : tableId;
        // The column list comes from getSelect, which is null here. The same id fallback as
        // saveTableSetup keeps reads and writes on one key.
        TableManager.getInstance().readTableSettings(id, getSelect(), table, true);
    }

    /**
     * An empty Env is returned instead of null, so PanelsWindow.getConfig still stores an entry
     * for this panel under its class name.
     */
    public Env getConfig()
    {
        // Don't save anything, but return a new env...
        return new Env();
    }

    public void setConfig(Env config)
    {
        // Don't load anything.
    }

    protected ArrayList getSelect()
    {
        return null;
    }

    public void add()
    {
        // Only a persistence model can add rows; with any other model, or none, nothing happens.
        if (model instanceof AxxPersistenceTableModel)
        {
            ((AxxPersistenceTableModel) model).addTemporaryRow();
            // The temporary row is taken to be the last one. With 4 rows before the add, the count
            // becomes 5 and index 4 is selected.
            int num = model.getRowCount() - 1;
            table.setRowSelectionInterval(num, num);
        }
    }

    public void delete()
    {
        // stop editing even if not editing.
        table.editingStopped(null);
        if (!table.isCellSelection())
        {
            // In row mode, rows are marked only when the context has an enabled "Delete" action.
            // updateOperations enables it only when a row is selected and the panel implements
            // IEditOperations.
            Action a = appContext.getAction("Delete");
            if (a != null && a.isEnabled())
                table.markSelectedRowsAsDeleted();
        }
        else
        {
            // In cell mode nothing is removed. Each selected cell that is editable and whose
            // column has a PropertyConstraint is set to that constraint's value. The local model
            // reads the table's current model, not the field.
            int[] rows = table.getSelectedRows();
            int[] cols = table.getSelectedColumns();
            AxxTableModel model = (AxxTableModel) table.getModel();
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
                            String col = table.getColumnName(cols[j]);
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
            // The selection is cleared even when there are no constraints and no cell changed.
            table.clearSelection();
        }
    }

    public void clear()
    {
        source = null;
        // The model is null until a subclass calls setModel, so this check lets clear run before
        // that.
        if (model != null)
            model.removeAll();
    }

    public void copy()
    {
        table.copy();
    }

    public void cut()
    {
        // Not implemented.
    }

    public void paste()
    {
        table.paste();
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

    public boolean isEdited()
    {
        // Reads the table's current model rather than the field, so any model set straight on the
        // table is checked too.
        TableModel model = table.getModel();
        if (model instanceof AxxTableModel)
        {
            return ((AxxTableModel) model).hasChanges();
        }
        return false;
    }

    public void iconSelected()
    {
        showInfo();
    }

    /**
     * Updates the <code>DesktopWindow</code> with information about the number of rows
     * and number of rows selected.
     */
    protected void showInfo()
    {
        // With no selection it shows the total row count instead: 1 selected gives the singular,
        // 0 selected with 5 rows gives the list count of 5, and any other count the plural key.
        int num = table.getSelectedRowCount();
        DesktopWindow app;
        // The status text is written only when the scroll pane sits inside a DesktopWindow;
        // otherwise the method does nothing.
        if ((app = DesktopWindow.getDesktopWindow(scrollPane)) != null)
        {
            String text = "$ITEM_SELECTED";
            // nothing selected - show number of items instead.
            if (num == 0)
            {
                // With nothing selected, the total is shown instead: 0 selected out of 12 rows
                // gives the list text with 12. One selected gives the singular key, and 3 selected
                // gives the plural key with 3.
                num = table.getRowCount();
                text = "$ITEMS_IN_LIST";
            }
            else if (num != 1)
                text = "$ITEMS_SELECTED";
            app.setStatusText(TranslationManager.getInstance().getFormattedString(text, new Object[] {new Integer(num)}));
        }
    }

    public void stop()
    {
        // Stopping only clears the queryInProgress flag; nothing here interrupts running work.
        queryInProgress = false;
    }

    public void toggleCellSelection()
    {
        table.setCellSelection(!table.isCellSelection());
    }

    public Element getDOM(Document document, String tag) {
        TableModel model = table.getModel();
        if (model instanceof AxxTableModel) {
            return ((AxxTableModel)model).getDOM(document, tag);
        }
        return null;
    }

    public XmlTagHandler getXmlHandler(String tag)
    {
        TableModel model = table.getModel();
        if (model instanceof AxxTableModel) {
            return ((AxxTableModel)model).getXmlHandler(tag);
        }
        return null;
    }

    public void setApplicationContext(ApplicationContext context)
    {
        appContext = context;
        // A new popup is built each time the context is set. The clipboard and edit entries appear
        // only when this panel implements the matching interface, while refresh and the selection
        // entries are always added.
        AxxPopupMenu popup = new AxxPopupMenu(true);
        if (this instanceof IClipboardOperations)
        {
            popup.add(context.getAction(CopyAction.class));
            popup.add(context.getAction(PasteAction.class));
            popup.addSeparator();
        }
        if (this instanceof IEditOperations)
        {
            popup.add(context.getAction(AddAction.class));
            popup.add(context.getAction(DeleteAction.class));
            popup.addSeparator();
        }
        popup.add(context.getAction(RefreshAction.class));
        popup.addSeparator();
        popup.add(context.getAction(SelectAllAction.class));
        popup.add(context.getAction(ClearSelectionAction.class));
        popup.add(context.getAction(InvertSelectionAction.class));
        table.setPopupMenu(popup);
    }

    public void pageWillBecomeVisible(Object newSource)
    {
        this.source = newSource;
    }

    public void pageWillBecomeInvisible()
    {
        // The layout is saved each time PanelsWindow.showPanel switches away from this panel, so
        // column changes survive a switch to another panel.
        saveTableSetup();
    }

    protected AxxTableModel getModel()
    {
        return model;
    }

    protected void setModel(AxxTableModel newModel)
    {
        model = newModel;
        table.setModel(model);
    }

    /**
     * Does nothing before setApplicationContext runs or when the context has no action for the
     * class.
     */
    protected void setEnabled(Class cls, boolean enabled)
    {
        if (appContext != null)
        {
            AxxAction a;
            if ((a = appContext.getAction(cls)) != null)
                a.setEnabled(enabled);
        }
    }


    /**
     * Updates the enabled state of the different operations in
     * a <code>TablePanel</code>, based on whether a row is selected and on
     * the operation interfaces this panel implements. Also applies the
     * state of the cell selection toggle action to the table.
     */
    public void updateOperations()
    {
        // getSelectedRow returns -1 when nothing is selected, which disables every action below.
        // Paste follows the same rule as copy.
        boolean enabled = table.getSelectedRow() != -1;
        setEnabled(DeleteAction.class, enabled && this instanceof IEditOperations);
        setEnabled(CopyAction.class, enabled && this instanceof IClipboardOperations);
        setEnabled(CutAction.class, enabled && this instanceof IClipboardOperations);
        setEnabled(PasteAction.class, enabled && this instanceof IClipboardOperations);
        setEnabled(InvertSelectionAction.class, enabled && this instanceof ISelectOperations);
        setEnabled(ClearSelectionAction.class, enabled && this instanceof ISelectOperations);
        // Set state of toggle cell selection...
        if (appContext != null)
        {
            CellSelectionAction a = (CellSelectionAction) appContext.getAction(CellSelectionAction.class);
            if (a != null)
            {
                // The toggle action's state decides, and the table is brought in line with it, not
                // the other way round. setCellSelection is called only when the two differ.
                boolean cellSelect = a.getToggleState();
                if (table.isCellSelection() != cellSelect)
                    table.setCellSelection(cellSelect);
            }
        }
    }

    public void load(Object source)
    {
        // Doesn't do anything.
    }

    /**
     * In case the class name is not unique. set another ID
     *
     * @param id a new ID to differentiate a panel from another
     * if the classnames are equal.
     */
    public void setTableId(String id)
    {
        // Also used by loadTableSetup, so set it before the settings are first read or saved.
        tableId = id;
    }
}
