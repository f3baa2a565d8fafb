/*
 * Listener contract notified with the UndoableEdit whenever an undo or redo happens.
 */
package no.dravivio.client.gui.action;

import java.util.EventListener;

import javax.swing.undo.UndoableEdit;

public interface UndoRedoListener extends EventListener
{
    public void undoHappened(UndoableEdit edit);

    public void redoHappened(UndoableEdit edit);
}
