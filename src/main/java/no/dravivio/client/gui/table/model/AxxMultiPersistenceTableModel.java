/*
 * Saves a table model's pending changes by handing batches of deleted, added and edited rows to
 * registered listeners. The iterators that the listeners return decide which rows are removed,
 * updated or replaced in the table. save resets the shared state, drops deleted rows from the
 * added and edited sets, and then runs the delete, create and set passes through processIterator
 * in that order. Each pass removes the rows it processed from its pending map. Progress goes to
 * the desktop window through the Swing event queue, and the collected exceptions are shown in a
 * dialog or logged at the end. stop clears inProgress so the batch loop ends before it takes the
 * next row.
 */
package no.dravivio.client.gui.table.model;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;

import no.dravivio.client.gui.ApplicationContext;
import no.dravivio.client.gui.DesktopWindow;
import no.dravivio.client.gui.table.AxxMultiTableRowListener;
import no.dravivio.client.gui.table.AxxUserDataTableModel;
import no.dravivio.client.util.ConvUtil;
import no.dravivio.client.util.Filter;
import no.dravivio.client.util.GUIMOID;
import no.dravivio.common.AxxIterator;
import no.dravivio.common.Logger;
import no.dravivio.common.msg.AxxRuntimeException;
import no.dravivio.common.msg.ValidationException;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.MOID;

public class AxxMultiPersistenceTableModel extends AxxUserDataTableModel {
    private static final long serialVersionUID = 1L;
    /**
     * Status text key posted when a save with work and a window finishes.
     */
    public static final String READY = "$READY";

    /**
     * Mode selectors passed to processIterator to choose the listener call and the handling of
     * returned rows.
     */
    private static final int DELETE = 0;
    private static final int CREATE = 1;
    private static final int SET = 2;

    /**
     * True only while save runs; processIterator checks it before each row, and stop clears it to
     * end a save early.
     */
    protected boolean inProgress;
    /**
     * When false, the delete pass keeps each confirmed row in the table and fires a row-updated
     * event for it instead of removing it.
     */
    protected boolean deleteRows = true;
    protected ApplicationContext appContext;
    /**
     * Rows per listener call, reloaded from getBatchSize at each save and reused by the create and
     * set passes.
     */
    private int batchSize = 1;
    /**
     * Pending edits keyed by row; the SET pass reads each row's value here as the attribute map to
     * send.
     */
    private Map editedRows;
    /**
     * Errors from the latest save; cleared when a save starts and copied out by getExceptions.
     */
    private List<Exception> exceptions = new ArrayList<Exception>();
    private List<AxxMultiTableRowListener> listeners = new ArrayList<AxxMultiTableRowListener>();
    private DesktopWindow app;
    /**
     * Running count of rows sent so far, carried from pass to pass so the progress percentage
     * keeps rising.
     */
    private int soFar;
    /**
     * Total rows expected in this save, used as the progress denominator; reduced for each
     * duplicate that is removed.
     */
    private int maxNum;

    /**
     * Outcome of one pass. success turns false if any batch threw. processed holds the original
     * rows the listeners confirmed. newRows holds the replacement rows built by the create pass.
     */
    public class Result {
        public boolean success = true;
        public int soFar;
        public List processed = new ArrayList();
        public List newRows = new ArrayList();
    }

    public AxxMultiPersistenceTableModel() {
        this(null);
    }

    /**
     * Constructs this model with a filter
     * 
     * @param filter
     *            The filter that should be used to retrieve columns from
     */
    public AxxMultiPersistenceTableModel(Filter filter) {
        setFilter(filter);
    }

    /**
     * Adds an AxxMultiTableRowListener. The listener will be called when rows are created, updated, or
     * deleted.
     * 
     * @param l
     *            AxxMultiTableRowListener to add
     */
    public void addRowListener(AxxMultiTableRowListener l) {
        listeners.add(l);
    }

    /**
     * Removes a AxxMultiTableRowListener
     * 
     * @param l
     *            AxxMultiTableRowListener to remove
     * @see #addRowListener(AxxMultiTableRowListener)
     */
    public void removeRowListener(AxxMultiTableRowListener l) {
        listeners.remove(l);
    }

    /**
     * Removes each item as a key, walking from the end; items that are not keys are skipped by
     * Map.remove.
     */
    protected void removeInMap(Map<?, ?> map, List<Map<?, ?>> items) {
        for (int i = items.size() - 1; i >= 0; i--) {
            map.remove(items.get(i));
        }
    }

    /**
     * Saves this model. Uses its values as parameters in creates, updates and deletes through the
     * registered AxxMultiTableRowListeners.
     * 
     * @param application
     *            The current desktop application
     * @return true if successfull, false if not
     * @see #addRowListener(AxxMultiTableRowListener)
     */
    public boolean save(DesktopWindow application) {
        Result result = null;
        exceptions.clear();
        editedRows = getEditedRows();
        // The counters are reset on each call because they are fields shared with processIterator
        // and create.
        soFar = 0;
        // The total starts at the edited count and grows below. For example, 3 edited, 2 added and
        // 2 deleted rows with one deleted row also added give 3+2+2-1 = 6.
        maxNum = editedRows.size();
        batchSize = getBatchSize();
        app = application;
        if (app != null) {
            appContext = app.getApplicationContext();
        }

        setMonitorAdd(false);
        // processIterator loops only while this is true, so it must be set before any pass runs.
        inProgress = true;

        // Delete and create operations - same procedure
        // as there can be valid create-delete-create sequences
        // Skip double creates
        if (hasAddedRows() || hasDeletedRows()) {
            Iterator<?> iter = getDeleteIterator(getDeletedRows());
            Map addedRows = getAddedRows();
            Map deletedRows = getDeletedRows();

            maxNum += (addedRows.size() + deletedRows.size());

            // Remove doubles from added and edited if in deleted rows
            while (iter.hasNext()) {
                Map row = (Map) iter.next();
                // A row that is both added and deleted is not created, and a deleted row is not
                // updated; it still stays in the deleted set for the delete pass.
                if (addedRows.containsKey(row)) {
                    addedRows.remove(row);
                    maxNum--;
                }
                if (editedRows.containsKey(row)) {
                    editedRows.remove(row);
                    maxNum--;
                }
            }

            // Delete operations
            result = processIterator(app, getDeleteIterator(getDeletedRows()), DELETE, batchSize, soFar,
                    maxNum);
            // soFar is carried forward from the delete pass so the create pass continues the same
            // progress count.
            soFar = result.soFar;
            // Only rows the listeners confirmed leave deletedRows; rows from a failed batch stay
            // pending for a later save.
            removeInMap(deletedRows, result.processed);

            // Create operations
            result = create(getAddedRows());
            // create also strips added rows from the edited set before it sends them.
            soFar = result.soFar;
        }

        // Set operations
        result = processIterator(app, getSetIterator(editedRows), SET, batchSize, soFar, maxNum);
        // The set pass uses the editedRows captured at the start, minus the rows already removed
        // as deleted or created.
        removeInMap(editedRows, result.processed);
        removeEmptyEditedRows();

        // Set status
        if (maxNum > 0 && app != null) {
            // Posted through invokeLater so it runs on the event thread after the progress updates
            // the passes queued earlier.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    app.setStatusProgress(100);
                    app.setStatusText(READY);
                }
            });
        }

        evaluateBusinessRules();
        setMonitorAdd(true);

        //
        // Report exceptions, if any
        //
        if (exceptions.size() > 0) {
            if (application != null) {
                try {
                    Runnable r = new Runnable() {
                        public void run() {
                            application.getApplicationContext().showExceptionDialog(
                                    null,
                                    exceptions.toArray(new Throwable[exceptions.size()]));
                        }
                    };
                    // invokeAndWait throws an Error when called from the event dispatch thread, so
                    // the dialog call runs directly there.
                    if (SwingUtilities.isEventDispatchThread()) {
                        r.run();
                    } else {
                        // Blocks until the dialog call has returned, so save reports its result
                        // only afterwards.
                        SwingUtilities.invokeAndWait(r);
                    }
                } catch (Exception e) {
                    // InterruptedException or InvocationTargetException from invokeAndWait is
                    // logged rather than thrown.
                    Logger.getLogger().error("Commit failed", e);
                }
            } else {
                // Without a window, each exception is logged, and an AxxRuntimeException's own
                // message replaces the generic one.
                for (int i = 0; i < exceptions.size(); i++) {
                    String msg = "Commit failed";
                    Throwable t = (Throwable) exceptions.get(i);
                    if (t instanceof AxxRuntimeException) {
                        msg = ((AxxRuntimeException) t).getMessage();
                    }
                    Logger.getLogger().error(msg, t);
                }
            }
        }

        // Success is judged from the collected exceptions and not from the Result flags of the
        // passes.
        boolean success = (exceptions.size() == 0);

        inProgress = false;

        // true if all succeeded
        return success;
    }

    /**
     * Groups rows into batches and sends each batch to the listeners for the given mode. A batch
     * is sent when i is a multiple of batchSize or the iterator is empty; with batchSize 3 and 7
     * rows, batches of 3, 3 and 1 go out after rows 3, 6 and 7. The returned iterator is read in
     * next_n chunks, and each element is matched to a batch row by position j. If the listener
     * returns fewer elements than the batch holds, the remaining rows are not marked processed.
     */
    private Result processIterator(DesktopWindow app, Iterator iter, int mode, int batchSize, int soFar,
            int num) {
        Result result = new Result();
        ArrayList batch = new ArrayList();
        result.soFar = soFar;
        int i = 1;
        // After stop, rows already gathered into an unsent batch are not sent and stay pending.
        while (iter.hasNext() && inProgress) {
            batch.add(iter.next());
            if ((i % batchSize) == 0 || !iter.hasNext()) {
                int j = 0;
                try {
                    AxxIterator rIter = null;
                    if (mode == DELETE) {
                        // Only the last listener's iterator is used to confirm the deletions.
                        rIter = fireDeleteRows(batch);
                        while (rIter != null && rIter.hasNext()) {
                            Object[] data = rIter.next_n(batchSize);
                            for (int k = 0; k < data.length; k++) {
                                Map row = (Map) batch.get(j++);
                                result.processed.add(row);
                                if (deleteRows) {
                                    removeRow(row);
                                } else { // Update row
                                    // The row stays in the table, so only its display is
                                    // refreshed.
                                    int index = indexOf(row);
                                    fireTableRowsUpdated(index, index);
                                }
                            }
                        }
                    } else if (mode == CREATE) {
                        rIter = fireCreateRows(batch);
                        while (rIter != null && rIter.hasNext()) {
                            Object[] data = rIter.next_n(batchSize);
                            for (int k = 0; k < data.length; k++) {
                                AttributeList list = (AttributeList) data[k];
                                Map oldRow = (Map) batch.get(j++);
                                // Each returned AttributeList becomes the replacement row, and its
                                // "Id" value supplies the MOID for the new row's user data.
                                Map newRow = ConvUtil.toMap(list);

                                result.processed.add(oldRow);
                                result.newRows.add(newRow);

                                MOID moid = (MOID) newRow.get("Id");
                                // The position is read before removeRow, because removal would
                                // make indexOf fail to find the row; the new row is then inserted
                                // at that same index.
                                int pos = indexOf(oldRow);

                                removeRow(oldRow);
                                add(newRow, GUIMOID.getInstance(moid), pos);
                                fireRowReplaced(oldRow, newRow);
                            }
                        }
                    } else if (mode == SET) {
                        int size = batch.size();
                        // Builds a list of attribute maps parallel to the batch, holding each
                        // row's pending edits from editedRows.
                        ArrayList attrs = new ArrayList(batchSize);
                        for (int k = 0; k < size; k++) {
                            attrs.add(editedRows.get(batch.get(k)));
                        }
                        rIter = fireSetRows(batch, attrs);
                        while (rIter != null && rIter.hasNext()) {
                            Object[] data = rIter.next_n(batchSize);
                            for (int k = 0; k < data.length; k++) {
                                AttributeList list = (AttributeList) data[k];
                                Map oldRow = (Map) batch.get(j++);
                                Map newRow = ConvUtil.toMap(list);

                                result.processed.add(oldRow);

                                // As in the create branch, the index is taken before the old row
                                // is removed so the updated row keeps its place.
                                int pos = indexOf(oldRow);
                                MOID moid = (MOID) newRow.get("Id");

                                removeRow(oldRow);
                                add(newRow, GUIMOID.getInstance(moid), pos);
                                fireRowReplaced(oldRow, newRow);
                            }
                        }
                    }
                    if (rIter != null) {
                        rIter.close();
                    }
                    if (app != null) {
                        // Adds the batch size to soFar and turns it into a percentage. With soFar
                        // 4, a batch of 2 and num 10, soFar becomes 6 and prog becomes 60. The
                        // whole batch is counted even if the listener confirmed fewer rows.
                        int prog = (int) (((double) (soFar += batch.size()) / num) * 100);
                        SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                                app.setStatusProgress(prog);
                            }
                        });
                    }
                } catch (Exception e) {
                    // The whole batch is marked failed, but rows confirmed before the exception
                    // stay in result.processed. A ValidationException is logged only at debug
                    // level.
                    exceptions.add(e);
                    if (e instanceof ValidationException) {
                        if (Logger.getLogger().isDebugEnabled()) {
                            Logger.getLogger().debug("Exception during commit", e);
                        }
                    } else {
                        Logger.getLogger().error("Exception during commit", e);
                    }
                    result.success = false;
                }
                // A fresh list is created rather than clearing the old one, so the list handed to
                // the listeners is not changed afterwards.
                batch = new ArrayList();
            }
            i++;
        }
        // The updated count is returned because soFar is a parameter here and the caller's copy is
        // not changed.
        result.soFar = soFar;
        return result;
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

    /**
     * Every listener receives the same batch in registration order, but only the last one's
     * iterator is returned. With no listeners it returns null and nothing is marked processed.
     */
    protected AxxIterator fireCreateRows(ArrayList rows) throws Exception {
        AxxIterator iter = null;
        int num = listeners.size();
        for (int i = 0; i < num; i++) {
            iter = listeners.get(i).createRows(rows);
        }
        return iter;
    }

    protected void fireRowReplaced(Map oldRow, Map newRow) {
        int num = listeners.size();
        for (int i = 0; i < num; i++) {
            listeners.get(i).rowReplaced(oldRow, newRow);
        }
    }

    /**
     * Same rule as fireCreateRows: the last listener's iterator decides which rows count as
     * deleted.
     */
    protected AxxIterator fireDeleteRows(ArrayList rows) throws Exception {
        AxxIterator iter = null;
        int num = listeners.size();
        for (int i = 0; i < num; i++) {
            iter = listeners.get(i).deleteRows(rows);
        }
        return iter;
    }

    /**
     * rows and attributes are parallel lists; the last listener's iterator confirms the updates.
     */
    protected AxxIterator fireSetRows(ArrayList rows, ArrayList attributes) throws Exception {
        AxxIterator iter = null;
        int num = listeners.size();
        for (int i = 0; i < num; i++) {
            iter = listeners.get(i).setRows(rows, attributes);
        }
        return iter;
    }

    /**
     * Always 1 here, so each row goes in its own listener call unless a subclass overrides this
     * method.
     */
    public int getBatchSize() {
        return 1;
    }

    /**
     * Takes effect at the next row in processIterator; a listener call already running is not
     * interrupted.
     */
    public void stop() {
        inProgress = false;
    }

    protected void setDeleteRows(boolean allowDeletion) {
        deleteRows = allowDeletion;
    }

    /**
     * Removes the rows about to be created from the edited set and lowers maxNum for each one, so
     * they are not also updated. The local editedRows is taken fresh from getEditedRows and
     * shadows the field.
     */
    protected Result create(Map rows) {
        Iterator iter = getAddIterator(rows);
        Map editedRows = getEditedRows();
        while (iter.hasNext()) {
            Map row = (Map) iter.next();
            if (editedRows.containsKey(row)) {
                editedRows.remove(row);
                maxNum--;
            }
        }
        // Create operations
        Result result = processIterator(app, getAddIterator(rows), CREATE, batchSize, soFar, maxNum);
        removeInMap(rows, result.processed);
        return result;
    }

    /**
     * Returns the exceptions from the latest save as a new array.
     */
    public Exception[] getExceptions() {
        return exceptions.toArray(new Exception[exceptions.size()]);
    }
}
