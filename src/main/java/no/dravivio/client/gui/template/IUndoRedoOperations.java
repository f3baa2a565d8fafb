package no.dravivio.client.gui.template;

import no.dravivio.client.gui.action.AxxUndoManager;

/**
 * Interface to undo and redo latest actions on objects
 * in the current window.
 */
public interface IUndoRedoOperations {

  /**
   * Returns an UndoHandler which manages redo and
   * undo items on components managed by the current window.
   */
  public AxxUndoManager getUndoManager();
}
