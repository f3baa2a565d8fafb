/*
 * Abstract scrollable wrapper around an AxxTable that provides the content, selection, clipboard,
 * refresh, edit and XML operations for a window. Most operations delegate to the table, or to its
 * model when that model is an AxxTableModel. A selection listener keeps the window's status text
 * and the clipboard and selection actions in step with the selected rows. setApplicationContext
 * must run before delete or selection handling can use actions, and it also installs the table's
 * popup menu.
 */
package no.dravivio.client.gui.template;

import java.awt.Component;
import java.util.Map;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableModel;

import no.dravivio.client.gui.ApplicationContext;
import no.dravivio.client.gui.AxxPopupMenu;
import no.dravivio.client.gui.AxxScrollPane;
import no.dravivio.client.gui.DesktopWindow;
import no.dravivio.client.gui.Toolbar;
import no.dravivio.client.gui.table.AxxTable;
import no.dravivio.client.gui.table.AxxTableModel;
import no.dravivio.client.gui.table.CustomEditor;
import no.dravivio.client.gui.table.PropertyConstraint;
import no.dravivio.client.gui.table.TableManager;
import no.dravivio.client.gui.template.cmd.AddAction;
import no.dravivio.client.gui.template.cmd.ClearSelectionAction;
import no.dravivio.client.gui.template.cmd.CopyAction;
import no.dravivio.client.gui.template.cmd.DeleteAction;
import no.dravivio.client.gui.template.cmd.InvertSelectionAction;
import no.dravivio.client.gui.template.cmd.PasteAction;
import no.dravivio.client.gui.template.cmd.RefreshAction;
import no.dravivio.client.gui.template.cmd.SelectAllAction;
import no.dravivio.common.Env;
import no.dravivio.common.lang.TranslationManager;
import no.dravivio.common.xml.IXmlOperations;
import no.dravivio.common.xml.XmlTagHandler;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public abstract class ContentTable
extends AxxScrollPane
implements IContentOperations, ISelectOperations, IXmlOperations, IClipboardOperations, IRefreshOperations, IEditOperations {

    protected AxxTable table;
    private String name;
    private String title;
    private Icon icon;

    protected ApplicationContext appContext;

    /**
     * Reacts only to the final event of a selection change, so dragging across rows updates the
     * status once.
     */
    private ListSelectionListener selectionListener = new ListSelectionListener() {
        public void valueChanged(ListSelectionEvent e) {
            if (!e.getValueIsAdjusting()) {
                showInfo();
                handleSelection();
            }
        }
    };

    public ContentTable() {
        this(new AxxTable());
    }

    public ContentTable(AxxTable tbl) {
        super(tbl);
        // The table field is read back from the viewport view rather than taken from tbl.
        table = (AxxTable)getViewport().getView();
        table.setAlternateForeground(true);
        table.getSelectionModel().addListSelectionListener(selectionListener);
        table.setShowCellFocus(true);
    }

    public ContentTable(String name, String title, Icon icon) {
        this(name, title != null ? (title = TranslationManager.getInstance().getString(title)) : title, new AxxTable());
        this.icon = icon;
    }

    public ContentTable(String name, String title, AxxTable table) {
        this(table);
        this.name = name;
        this.title = title != null ? (title = TranslationManager.getInstance().getString(title)) : title;
    }

    /**
     * Re-initialises the scroll pane around the current table and sets the name, the translated
     * title and the icon.
     */
    public void init(String name, String title, Icon icon) {
        super.init(table);
        this.name = name;
        this.title = title != null ? (title = TranslationManager.getInstance().getString(title)) : title;
        this.icon = icon;
    }

    public String getPluginId() {
        return name;
    }

    public Class[] getPluginBindings() {
        return null;
    }

    public String getPluginVersion() {
        return "1.0";
    }

    public void initPlugin() {
    }

    public Icon getIcon() {
        return icon;
    }

    public Icon getSmallIcon() {
        return null;
    }

    public String getTitle() {
        return title;
    }

    public Component getComponent() {
        return this;
    }

    public String getDescription() {
        return "";
    }

    public Toolbar getToolbar() {
        return null;
    }

    /**
     * Table layout is stored by TableManager under the concrete class name. The returned Env is
     * always empty.
     */
    public Env getConfig() {
        TableManager.getInstance().storeTableSettings(getClass().getName(), table, true);
        return new Env();
    }

    /**
     * The Env argument is not read. Settings are loaded from TableManager under the class name.
     */
    public void setConfig(Env config) {
        TableManager.getInstance().readTableSettings(getClass().getName(), null, table, true);
    }

    public Class[] getBindings() {
        return null;
    }

    public String getVersion() {
        return "1.0";
    }

    public void add() {
    }

    public void delete() {
        // Stops any cell edit first, so a pending edit is ended before rows or cells change.
        table.editingStopped(null);

        // In row mode, selected rows are only marked as deleted, and only while the Delete action
        // is enabled.
        if (!table.isCellSelection()) {
            Action deleteAction = appContext.getAction("Delete");
            if (deleteAction != null && deleteAction.isEnabled()) {
                table.markSelectedRowsAsDeleted();
            }
        } else {
            // Reset each selected editable cell to its constraint value
            int rows[] = table.getSelectedRows();
            int cols[] = table.getSelectedColumns();
            AxxTableModel model = (AxxTableModel)table.getModel();
            Map constraints = table.getConstraints();
            CustomEditor ed = table.getCustomEditor();

            if (constraints != null) {

            for (int i = 0; i < rows.length; i++)
                for (int j = 0; j < cols.length; j++) {
                        // Cells that are not editable and columns without a constraint are
                        // skipped, so only editable constrained cells are reset.
                        if (!ed.isCellEditable(rows[i], cols[j]))
                        continue;

                        String col = table.getColumnName(cols[j]);
                        PropertyConstraint pc;
                    if ((pc = (PropertyConstraint)constraints.get(col)) == null) {
                            continue;
                        }

                        Object value = PropertyConstraint.getConstraintValue(pc);
                        // The constraint's value is written by column name and view row index.
                        model.setValueAt(value, col, rows[i]);
                }
            }
            table.clearSelection();
        }
    }

    public void print() {
    }

    /**
     * Only an AxxTableModel is emptied, and any other model is left as it is.
     */
    public void clear() {
        TableModel model = table.getModel();
        if (model instanceof AxxTableModel) {
            ((AxxTableModel)model).removeAll();
        }
    }

    public void copy() {
        table.copy();
    }

    public void paste() {
        table.paste();
    }

    public void selectAll() {
        table.selectAll();
    }

    public void clearSelection() {
        table.clearSelection();
    }

    public void invertSelection() {
        table.invertSelection();
    }

    /**
     * Only an AxxTableModel can report changes. Any other model counts as unedited.
     */
    public boolean isEdited() {
        TableModel model = table.getModel();
        if (model instanceof AxxTableModel) {
            return ((AxxTableModel)model).hasChanges();
        }
        return false;
    }

    public void iconSelected() {
        showInfo();
    }

    /**
     * The status text depends on the selection. With 0 rows selected it shows $ITEMS_IN_LIST and
     * the total row count, for example 12. With 1 it shows $ITEM_SELECTED. With 3 it shows
     * $ITEMS_SELECTED and 3. Nothing happens when the component is not inside a DesktopWindow.
     */
    protected void showInfo() {
        DesktopWindow app = DesktopWindow.getDesktopWindow(this);
        if (app != null) {
            int num = table.getSelectedRowCount();
            String NET_EL = "$ITEM_SELECTED";

            if (num == 0) {
                num = table.getRowCount();
                NET_EL = "$ITEMS_IN_LIST";
            } else if (num != 1) {
                NET_EL = "$ITEMS_SELECTED";
            }
            app.setStatusText(TranslationManager.getInstance().getFormattedString(NET_EL, new Object[] {new Integer(num)}));

        }

    }

    public void stop() {
    }

    public void toggleCellSelection() {
        table
        .setCellSelection(!table.isCellSelection());
    }

    public void refresh() {
    }

    /**
     * Both XML methods delegate to an AxxTableModel and return null for other models.
     */
    public Element getDOM(Document document, String tag) {
        TableModel model = table.getModel();
        if (model instanceof AxxTableModel) {
            return ((AxxTableModel)model).getDOM(document, tag);
        }
        return null;
    }

    public XmlTagHandler getXmlHandler(String tag) {
        TableModel model = table.getModel();
        if (model instanceof AxxTableModel) {
            return ((AxxTableModel)model).getXmlHandler(tag);
        }
        return null;
    }

    /**
     * {@inheritDoc}
     */
    public void setApplicationContext(ApplicationContext context) {
        // Stores the context and builds the table's popup from its copy, paste, add, delete,
        // refresh and selection actions, separated into groups.
        appContext = context;

        AxxPopupMenu popup = new AxxPopupMenu(true);

        popup.add(context.getAction(CopyAction.class));
        popup.add(context.getAction(PasteAction.class));
        popup.addSeparator();
        popup.add(context.getAction(AddAction.class));
        popup.add(context.getAction(DeleteAction.class));
        popup.addSeparator();
        popup.add(context.getAction(RefreshAction.class));
        popup.addSeparator();
        popup.add(context.getAction(SelectAllAction.class));
        popup.add(context.getAction(ClearSelectionAction.class));
        popup.add(context.getAction(InvertSelectionAction.class));
        table.setPopupMenu(popup);

    }

    /**
     * {@inheritDoc}
     */
    public ApplicationContext getApplicationContext() {
        return appContext;
    }

    public void cut() {
    }

    public AxxTable getTable() {
        return table;
    }

    /**
     * Copy, paste, invert selection and clear selection are enabled only while at least one row is
     * selected. If the context or one of these actions is missing, the catch ends the update.
     */
    protected void handleSelection() {
        ApplicationContext context = getApplicationContext();
        try {
            boolean hasRow = table.getSelectedRow() != -1;
            context.getAction(CopyAction.class).setEnabled(hasRow);
            context.getAction(PasteAction.class).setEnabled(hasRow);
            context.getAction(InvertSelectionAction.class).setEnabled(hasRow);
            context.getAction(ClearSelectionAction.class).setEnabled(hasRow);
        } catch (Throwable t) {}

    }
}
