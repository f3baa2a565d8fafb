/*
 * Redo command on control Y. It looks up the undo-redo operations in the application context and
 * asks their Swing UndoManager to redo the most recently undone edit, then always reports OK.
 */
package no.dravivio.client.gui.template.cmd;

import javax.swing.undo.UndoManager;

import no.dravivio.client.gui.action.AxxAction;
import no.dravivio.client.gui.action.AxxParam;
import no.dravivio.client.gui.action.AxxResult;
import no.dravivio.client.gui.template.IUndoRedoOperations;
import no.dravivio.client.lang.CommonConstants;

public class RedoAction extends AxxAction implements CommonConstants {
	public RedoAction() {
		super("Redo", "$REDO", "Redo.png", "$REDO_DESCR", "control Y", "$REDO_MNEMONIC");
	}

	@Override
	public AxxResult execute(AxxParam param) {
		// The UndoManager is owned by whichever component registered IUndoRedoOperations, so redo
		// acts on that component's edit history.
		final IUndoRedoOperations ops = appContext.get(IUndoRedoOperations.class);
		final UndoManager manager = ops.getUndoManager();
		manager.redo();
		return OK;
	}
}
