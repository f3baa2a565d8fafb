/*
 * Undo command on control Z. It mirrors the redo command: it gets the Swing UndoManager from
 * IUndoRedoOperations in the application context, undoes the latest edit, and reports OK.
 */
package no.dravivio.client.gui.template.cmd;

import javax.swing.undo.UndoManager;

import no.dravivio.client.gui.action.AxxAction;
import no.dravivio.client.gui.action.AxxParam;
import no.dravivio.client.gui.action.AxxResult;
import no.dravivio.client.gui.template.IUndoRedoOperations;
import no.dravivio.client.lang.CommonConstants;

public class UndoAction extends AxxAction implements CommonConstants {
	public UndoAction() {
		super("Undo", "$UNDO", "Undo.png", "$UNDO_DESCR", "control Z", "$UNDO_MNEMONIC");
	}

	@Override
	public AxxResult execute(AxxParam param) {
		final IUndoRedoOperations ops = appContext.get(IUndoRedoOperations.class);
		// Sharing this manager with redo is what makes an undone edit available to redo.
		final UndoManager manager = ops.getUndoManager();
		manager.undo();
		return OK;
	}
}
