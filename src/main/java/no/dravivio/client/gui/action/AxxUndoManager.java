/*
 * Extends the Swing undo manager so that the edits arriving between startUndoEdit and
 * finishUndoEdit are grouped into one AxxUndoEdit, which is then undone and redone as a unit.
 * addEdit wraps the first edit of such a run in a new group named by startUndoEdit and pushes that
 * group. Later edits of the run go into the group, and edits outside a run go to the superclass
 * unchanged. After each change to the stack, the undo and redo actions in the application context
 * get their enabled state, and optionally their names, refreshed. Undo and redo also notify the
 * registered UndoRedoListeners with the edit they acted on.
 */
package no.dravivio.client.gui.action;

import java.util.EventListener;

import javax.swing.event.EventListenerList;
import javax.swing.text.AbstractDocument;
import javax.swing.undo.UndoManager;
import javax.swing.undo.UndoableEdit;

import no.dravivio.client.gui.ApplicationContext;
import no.dravivio.client.gui.template.cmd.RedoAction;
import no.dravivio.client.gui.template.cmd.UndoAction;

public class AxxUndoManager extends UndoManager {

    private ApplicationContext appContext;
    /**
     * When false, or when no context is set, updateActions() leaves the undo and redo actions
     * untouched.
     */
    private boolean updateActions;
    /**
     * Only takes effect while updateActions is on, and decides whether action names are replaced
     * by the presentation names.
     */
    private boolean updateNames;
    /**
     * Presentation name given to the next group that addEdit creates.
     */
    private String eventName;

    /**
     * True from startUndoEdit until finishUndoEdit when joining is allowed, and routes incoming
     * edits into lastEdit.
     */
    protected boolean join;
    /**
     * Group currently collecting edits; null when no run is open or the first edit of the run has
     * not arrived yet.
     */
    protected AxxUndoEdit lastEdit;

    private EventListenerList listenerList = new EventListenerList();
    /**
     * While true, addEdit drops every edit without recording it and without refreshing actions.
     */
    private boolean ignore;
    /**
     * Copied into join at each startUndoEdit, so a change affects the next run, not one already
     * open.
     */
    private boolean allowJoin = true;

    public AxxUndoManager(boolean updateActions) {
        this(null, updateActions, true);
    }

    public AxxUndoManager(ApplicationContext appContext, boolean updateActions) {
        this(appContext, updateActions, true);
    }

    public AxxUndoManager(ApplicationContext appContext, boolean updateActions, boolean updateNames) {
        this.appContext = appContext;
        this.updateActions = updateActions;
        this.updateNames = updateNames;
    }

    public void setAppContext(ApplicationContext appContext) {
        this.appContext = appContext;
        updateActions();
    }

    public void undo() {
        // Ends any open group before undoing, so that later edits cannot be joined into a group
        // that has just been undone.
        finishUndoEdit();
        // Captured before super.undo() moves the position, so listeners receive the edit that was
        // actually undone.
        UndoableEdit edit = editToBeUndone();
        super.undo();
        updateActions();
        fireUndoHappened(edit);
    }

    public void redo() {
        // Taken before super.redo() for the same reason as in undo(); unlike undo(), this does not
        // end an open group.
        UndoableEdit edit = editToBeRedone();
        super.redo();
        updateActions();
        fireRedoHappened(edit);
    }

    /**
     * Either action may be missing from the context, and each one is updated independently.
     */
    private void updateActions() {
        if (updateActions && appContext != null) {
            AxxAction undoAction = appContext.getAction(UndoAction.class);
            AxxAction redoAction = appContext.getAction(RedoAction.class);

            if (undoAction != null) {
                undoAction.setEnabled(canUndo());
            }
            if (redoAction != null) {
                redoAction.setEnabled(canRedo());
            }

            if (updateNames) {
                if (undoAction != null) {
                    undoAction.setName(getUndoPresentationName());
                }
                if (redoAction != null) {
                    redoAction.setName(getRedoPresentationName());
                }
            }
        }
    }

    public void setUpdateActionsEnabled(boolean enabled) {
        this.updateActions = enabled;
        updateActions();
    }

    public void discardAllEdits() {
        // Ends an open group first so that lastEdit does not keep pointing at an edit that has
        // been discarded.
        finishUndoEdit();
        super.discardAllEdits();
        updateActions();
    }

    /**
     * Only arms the run; nothing reaches the stack until the first edit arrives in addEdit.
     */
    public void startUndoEdit(String name) {
        this.join = allowJoin;
        this.eventName = name;
    }

    /**
     * After this, the next edit is recorded on its own, or it starts a fresh group if
     * startUndoEdit is called again.
     */
    public void finishUndoEdit() {
        if (lastEdit != null) {
            lastEdit.end();
            lastEdit = null;
        }
        join = false;
    }

    /**
     * Returns true for ignored and joined edits; only an edit passed straight to the superclass
     * can report false.
     */
    public boolean addEdit(UndoableEdit anEdit) {
        boolean result = true;
        if (!ignore) {
            if (join) {
                if (lastEdit == null) {
                    // The first edit of a run is cast to a document event, so a run must start
                    // with an AbstractDocument edit or a ClassCastException follows; its offset,
                    // length and type seed the group.
                    AbstractDocument.DefaultDocumentEvent edit = (AbstractDocument.DefaultDocumentEvent)anEdit;
                    lastEdit = new AxxUndoEdit(edit.getOffset(), edit.getLength(), edit.getType(), eventName);
                    lastEdit.addEdit(anEdit);
                    // The group is pushed once, and the following edits of the run are added to it
                    // in place.
                    super.addEdit(lastEdit);
                } else {
                    lastEdit.addEdit(anEdit);
                }
            } else {
                result = super.addEdit(anEdit);
            }
            updateActions();
        }

        return result;
    }

    public void addUndoRedoListener(UndoRedoListener l) {
        listenerList.add(UndoRedoListener.class, l);
    }

    public void removeUndoRedoListener(UndoRedoListener l) {
        listenerList.remove(UndoRedoListener.class, l);
    }

    protected void fireUndoHappened(UndoableEdit edit) {
        EventListener[] listeners = listenerList.getListeners(UndoRedoListener.class);
        for (int i = 0; i < listeners.length; i++) {
            ((UndoRedoListener) listeners[i]).undoHappened(edit);
        }
    }

    protected void fireRedoHappened(UndoableEdit edit) {
        EventListener[] listeners = listenerList.getListeners(UndoRedoListener.class);
        for (int i = 0; i < listeners.length; i++) {
            ((UndoRedoListener) listeners[i]).redoHappened(edit);
        }
    }

    /**
     * Removes the last edit from the undo queue.
     */
    public void removeLastEdit() {
        // trimEdits takes inclusive bounds, so (num-1, num-1) removes only the last entry of the
        // list, which may be an undone edit waiting for redo.
        int num = edits.size();
        if (num>0) {
            trimEdits(num-1, num-1);
            updateActions();
        }
    }

    /**
     * Removes the next redo
     */
    public void removeNextRedo() {
        // The edit is killed with die() but stays in the list, and the action refresh then
        // reflects whatever canRedo reports.
        UndoableEdit edit = editToBeRedone();
        if (edit!=null) {
            edit.die();
        }
        updateActions();
    }

    /**
     * Checks wether an undoable edit is in the stack
     * @param edit the edit to check for */
    public boolean contains(UndoableEdit edit) {
        // Only top-level entries are checked, so an edit that was joined into a group is not
        // found; its group is.
        return edits.contains(edit);
    }

    public void setIgnoreEvents(boolean ignore) {
        this.ignore = ignore;
    }

    public void setAllowJoin(boolean allow) {
        allowJoin = allow;
    }
}
