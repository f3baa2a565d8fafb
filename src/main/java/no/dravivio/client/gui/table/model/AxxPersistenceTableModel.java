package no.dravivio.client.gui.table.model;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import javax.swing.SwingUtilities;

import no.dravivio.client.gui.ApplicationContext;
import no.dravivio.client.gui.DesktopWindow;
import no.dravivio.client.gui.table.AxxTableRowListener;
import no.dravivio.client.gui.table.AxxUserDataTableModel;
import no.dravivio.client.util.Filter;

/**
 * <p>
 * An AxxPersistenceTableModel is a table model that is capable of storing changes to its data in a
 * persistent store. All create, update and delete changes are stored through calls to registered
 * listener objects. These objects are added and removed from this model using the
 * addRowListener(AxxTableRowListener) and removeRowListener(AxxTableRowListener) methods.
 * </p>
 * <p>
 * The FabricTableModel registers itself as a AxxTableRowListener for its own superclass, and handles
 * the row events.
 * </p>
 */
public class AxxPersistenceTableModel extends AxxUserDataTableModel {
    /**
     * Saves changes one row at a time through AxxTableRowListeners and shows a single combined
     * dialog if anything fails.
     */
    private static final String SET_FAILED = "Set operation failed";
    private static final String DEL_FAILED = "Delete operation failed";
    private static final String ADD_FAILED = "Add operation failed";
    private ArrayList listeners = new ArrayList();
    protected ApplicationContext appContext;

    public AxxPersistenceTableModel() {
        this(null);
    }

    /**
     * Constructs this model with a filter
     * 
     * @param filter
     *            The filter that should be used to retrieve columns from
     */
    public AxxPersistenceTableModel(Filter filter) {
        setFilter(filter);
    }

    /**
     * Adds an AxxTableRowListener. The listener will be called when rows are created, updated, or
     * deleted.
     * 
     * @param l
     *            AxxTableRowListener to add
     */
    public void addRowListener(AxxTableRowListener l) {
        listeners.add(l);
    }

    /**
     * Removes a AxxTableRowListener
     * 
     * @param l
     *            AxxTableRowListener to remove
     * @see #addRowListener(AxxTableRowListener)
     */
    public void removeRowListener(AxxTableRowListener l) {
        listeners.remove(l);
    }

    protected void removeInMap(Map map, ArrayList items) {
        for (int i = items.size() - 1; i >= 0; i--) {
            map.remove(items.get(i));
        }
    }

    /**
     * Saves this model. Uses its values as parameters in creates, updates and deletes through the
     * registered AxxTableRowListeners.
     * 
     * @param app
     *            The current desktop application
     * @return true if successfull, false if not
     * @see #addRowListener(AxxTableRowListener)
     */
    public boolean save(DesktopWindow app) {
        boolean noError = true;
        ArrayList exceptions = new ArrayList();
        boolean addFailed = false;
        boolean delFailed = false;
        boolean setFailed = false;

        ArrayList doneRows = new ArrayList();
        Map editedRows = getEditedRows();

        int soFar = 0;
        int num = editedRows.size();
        // app must not be null; it is dereferenced here, before any of the later null checks.
        appContext = app.getApplicationContext();

        setMonitorAdd(false);
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                app.setStatusProgress(0);
            }
        });

        // Delete and create operations - same procedure
        // as there can be valid create-delete-create sequences
        // Skip double creates
        if (hasAddedRows() || hasDeletedRows()) {
            Iterator iter = getDeleteIterator(getDeletedRows());
            Map addedRows = getAddedRows();
            Map deletedRows = getDeletedRows();

            num += (addedRows.size() + deletedRows.size());

            // Remove doubles from added and edited if in deleted rows
            while (iter.hasNext()) {
                Map row = (Map) iter.next();
                if (addedRows.containsKey(row)) {
                    addedRows.remove(row);
                    // num starts as edits plus adds plus deletes and drops for each skipped row,
                    // so that progress reaches 100.
                    num--;
                }
                if (editedRows.containsKey(row)) {
                    editedRows.remove(row);
                    num--;
                }
                try {
                    // A listener can veto removal from the table by returning false, but the row
                    // still counts as deleted.
                    if (fireRowDeleted(row)) {
                        removeRow(row);
                    }
                    doneRows.add(row);
                    soFar++;
                    final int stprog = (int) (((double) soFar / num) * 100);
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            app.setStatusProgress(stprog);
                        }
                    });
                } catch (Exception e) {
                    exceptions.add(e);
                    delFailed = true;
                }
            }
            // Rows whose delete threw stay in deletedRows.
            removeInMap(deletedRows, doneRows);

            iter = getAddIterator(getAddedRows());
            doneRows.clear();
            Map newRow = null;
            Map row = null;
            while (iter.hasNext()) {
                newRow = null;
                try {
                    row = (Map) iter.next();
                    if (editedRows.containsKey(row)) {
                        editedRows.remove(row);
                        num--;
                    }
                    ArrayList list = fireCreateRow(row);
                    if (list != null) {
                        int listNum = list.size();
                        for (int i = 0; i < listNum; i++) {
                            // Each listener that returns a non-null row replaces the original row.
                            // With several listeners, the first replacement already removes the
                            // original.
                            if ((newRow = (Map) list.get(i)) != null) {
                                removeRow(row);
                                add(newRow);
                                fireRowReplaced(row, newRow);
                            }
                        }
                    }
                    doneRows.add(row);
                    soFar++;
                    final int stprog = (int) (((double) soFar / num) * 100);
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            app.setStatusProgress(stprog);
                        }
                    });
                } catch (Exception e) {
                    // newRow holds this row's replacement, or null, if this create
                    // failed before any replacement.
                    removeRow(newRow);
                    exceptions.add(e);
                    addFailed = true;
                }
            }

            removeInMap(addedRows, doneRows);
            // Removing created rows from editedRows as well keeps them from being set again.
            removeInMap(editedRows, doneRows);
        }

        doneRows.clear();
        Iterator iter = getSetIterator(editedRows);
        while (iter.hasNext()) {
            try {
                Map row = (Map) iter.next();
                fireSetAttributes(row, (Map) editedRows.get(row));
                doneRows.add(row);
                soFar++;
                final int stprog = (int) (((double) soFar / num) * 100);
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        app.setStatusProgress(stprog);
                    }
                });
            } catch (Exception e) {
                exceptions.add(e);
                setFailed = true;
            }
        }
        removeInMap(editedRows, doneRows);

        // Bulk removes and adds are reported with a single full refresh.
        fireTableDataChanged();

        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                app.setStatusProgress(100);
            }
        });

        if (addFailed || delFailed || setFailed) {
            noError = false;
            String msg = "";
            if (addFailed) {
                msg = ADD_FAILED;
            }
            if (delFailed) {
                // The messages for failed kinds are joined with newlines, in the order add,
                // delete, set.
                msg += ((msg.equals("")) ? DEL_FAILED : "\n" + DEL_FAILED);
            }
            if (setFailed) {
                msg += ((msg.equals("")) ? SET_FAILED : "\n" + SET_FAILED);
            }
            if (app != null) {
                app.getApplicationContext().showExceptionDialog(msg,
                        (Throwable[]) exceptions.toArray(new Throwable[0]));
            }
        } else {
            app.setStatusText("$READY");
        }
        setMonitorAdd(true);
        return noError;
    }

    /**
     * <p>
     * Returns an iterator for elements that will be created. Default is the addedRows array, but may be
     * returned differently by overriding this method.
     * </p>
     * 
     * @param map
     *            Map of objects to get iterator for
     * @return An iterator for the elements to be created
     */
    protected Iterator getAddIterator(Map map) {
        return map.keySet().iterator();
    }

    /**
     * <p>
     * Returns an iterator for elements that will be updated. Default is the editedRows array, but may be
     * returned differently by overriding this method.
     * </p>
     * 
     * @param map
     *            Map of objects to get iterator for
     * @return An iterator for the elements to be updated
     */
    protected Iterator getSetIterator(Map map) {
        return map.keySet().iterator();
    }

    /**
     * <p>
     * Returns an iterator for elements that will be deleted. Default is the deletedRows array, but may be
     * returned differently by overriding this method.
     * </p>
     * 
     * @param map
     *            Map of objects to get iterator for
     * @return An iterator for the elements
     */
    protected Iterator getDeleteIterator(Map map) {
        return map.keySet().iterator();
    }

    protected ArrayList fireCreateRow(Map row) throws Exception {
        ArrayList list = new ArrayList();
        int num = listeners.size();
        for (int i = 0; i < num; i++) {
            list.add(((AxxTableRowListener) listeners.get(i)).createRow(row));
        }
        return list;
    }

    protected void fireRowReplaced(Map oldRow, Map newRow) throws Exception {
        int num = listeners.size();
        for (int i = 0; i < num; i++) {
            ((AxxTableRowListener) listeners.get(i)).rowReplaced(oldRow, newRow);
        }
    }

    protected boolean fireRowDeleted(Map row) throws Exception {
        boolean delete = true;
        int num = listeners.size();
        for (int i = 0; i < num; i++) {
            delete = ((AxxTableRowListener) listeners.get(i)).rowDeleted(row);
        }
        return delete;
    }

    protected void fireSetAttributes(Map row, Map attributes) throws Exception {
        int num = listeners.size();
        for (int i = 0; i < num; i++) {
            ((AxxTableRowListener) listeners.get(i)).setAttributes(row, attributes);
        }
    }

}
