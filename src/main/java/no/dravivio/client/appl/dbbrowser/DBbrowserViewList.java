/*
 * An editable list that starts cell editing on F2 or on a second single click on an already
 * clicked item, and ignores double clicks for editing. The mouse listener records the last two
 * clicked indexes in oldIndex and newIndex, and the F2 action sets validF2 around its call.
 * editCellAt then reads both to decide whether to place the editor. Each edit that starts also
 * starts a short TimeThread, which cleanUp stops.
 */
package no.dravivio.client.appl.dbbrowser;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.CellEditor;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;

import no.dravivio.client.gui.JListEditable;
import no.dravivio.common.ICleanUp;

/**
 * The view list for the repository browser.
 */

public class DBbrowserViewList extends JListEditable implements ICleanUp {
    
    /**
     * Index of the previously clicked item, or -1 when none is recorded.
     */
    protected int oldIndex = -1;
    /**
     * Index of the most recently clicked item; a click edit starts only when it equals oldIndex
     * and oldIndex is not -1.
     */
    protected int newIndex = -1;
    /**
     * True only while the F2 action runs, so editCellAt can start an edit without a repeated
     * click.
     */
    protected boolean validF2 = false;    
    protected TimeThread timeThread = null;    
    
    /**
     * Constructs a <code>DBbrowserViewList</code> with the specified model
     * for displaying a list of items.
     * @param dataModel the <code>ListModel</code> that provides data to be
     * displayed
     * @see JList#setModel
     */
    public DBbrowserViewList(ListModel dataModel) {
        super(dataModel);
    }
    /**
     * Resets the indexes for this list.
     */
    public void resetIndexes(){
        oldIndex = -1;
        newIndex = -1;
    }
    /**
     * Reset the old index found in the model
     */
    protected void resetOldIndex(){
        oldIndex = -1;
    }
    protected void init() {

        // Worked example: clicking item 3 gives old=-1 and new=3, so no edit; clicking 3 again
        // gives old=3 and new=3, so editing starts. A double click only requests focus.
        mouseListener = new EditableMouseListener() {
            public void adjustFocusAndSelection(MouseEvent e) {
                if (shouldIgnore(e)) {
                    return;
                }
                Point p = e.getPoint();
                int index = locationToIndex(p);
                // locationToIndex returns -1 when no item is found for the point, so such clicks
                // are ignored.
                if (index == -1) {
                    return;
                }
                if (e.getClickCount() == 1) {
                    oldIndex = newIndex;
                    newIndex = index;
                    // When the editor is placed, the click is passed on to the editor component.
                    if (editCellAt(index, e)) {
                        setDispatchComponent(e);
                        repostEvent(e);
                    }
                } else if (isRequestFocusEnabled()) {
                    requestFocus();
                }
            }
        };

        startEditing = new StartEditingAction() {
            public void actionPerformed(ActionEvent e) {
                DBbrowserViewList list = (DBbrowserViewList) e.getSource();
                // Without focus, F2 only ends any running edit and takes focus; it stops if the
                // editor refuses to stop.
                if (!list.hasFocus()) {
                    CellEditor cellEditor = list.getListCellEditor();
                    if (cellEditor != null && !cellEditor.stopCellEditing()) {
                        return;
                    }
                    list.requestFocus();
                    return;
                }
                ListSelectionModel rsm = list.getSelectionModel();
                int anchorRow = rsm.getAnchorSelectionIndex();
                list.setF2EditValid(true);
                list.editCellAt(anchorRow, null);
                Component editorComp = list.getEditorComponent();
                if (editorComp != null) {
                    editorComp.requestFocus();
                }
                // The flag is cleared again so that later mouse-driven calls need a repeated
                // click.
                list.setF2EditValid(false);
            }
        };
        super.init();
    }

    public boolean editCellAt(int index, EventObject e) {
        // An edit that refuses to stop blocks the start of a new one.
        if (editor != null && !editor.stopCellEditing()) {
            return false;
        }
        if (index < 0 || index >= getModel().getSize()) {
            return false;
        }
        if (!isCellEditable(index)) {
            return false;
        }
        // The editor remover is created and registered once, then kept for later edits.
        if (editorRemover == null) {
            KeyboardFocusManager fm = KeyboardFocusManager.getCurrentKeyboardFocusManager();
            editorRemover = new CellEditorRemover(fm);
            fm.addPropertyChangeListener("permanentFocusOwner", editorRemover);
        }
        // edit on F2 or on a second single click on the same item
        if (this.editor != null && (isF2EditValid() || ((newIndex == oldIndex) && oldIndex != -1))) {
            editorComp = this.prepareEditor(index);
            if (editorComp == null) {
                removeEditor();
                return false;
            }
            editorComp.setBounds(getCellBounds(index, index));
            add(editorComp);
            editorComp.validate();
            editingIndex = index;
            editor.addCellEditorListener(this);
            // Only oldIndex is cleared; newIndex stays on the edited item. The next single click
            // on it therefore moves that value into oldIndex and counts as a repeat.
            resetOldIndex();
            // start() runs the one-second sleep on its own thread, so the calling thread
            // is not blocked.
            timeThread = new TimeThread();
            timeThread.start();
            return true;
        }
        return false;
    }
    public void setF2EditValid(boolean valid) {
        validF2 = valid;
    }
    public boolean isF2EditValid() {

        return validF2;

    }
    private class TimeThread extends Thread {
        /**
         * The thread sleeps for one second and then ends.
         */
        public void run() {
            try {
                Thread.sleep(1000); // Wait a second
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
    public void cleanUp() {
        // Only the most recently started thread is referenced, so that is the one stopped.
        if(timeThread!=null) {
            // Thread.stop is deprecated; it ends the last started thread and drops the
            // reference.
            timeThread.stop();
            timeThread=null;
        }
    }
}
