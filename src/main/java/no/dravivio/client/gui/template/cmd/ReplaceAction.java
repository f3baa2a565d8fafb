/*
 * Replace command on control H, with labels taken from the text editor's keys. It asks the
 * registered IFindOperations to open its replace dialog and returns OK at once.
 */
package no.dravivio.client.gui.template.cmd;

import no.dravivio.client.appl.tedit.TextEditorConstants;
import no.dravivio.client.gui.action.AxxAction;
import no.dravivio.client.gui.action.AxxParam;
import no.dravivio.client.gui.action.AxxResult;
import no.dravivio.client.gui.template.IFindOperations;

public class ReplaceAction extends AxxAction implements TextEditorConstants {
	private static final long	serialVersionUID	= -5758582674607560052L;

	public ReplaceAction() {
		super("Replace", "$TextEditor.REPLACE", "Replace.gif", "$TextEditor.REPLACE_DESCR", "control H",
				"$TextEditor.REPLACE_MNEMONIC");
	}

	@Override
	public AxxResult execute(AxxParam param) {
		final IFindOperations ops = appContext.get(IFindOperations.class);
		// Only the dialog is opened here; the search and replace work happens inside it after
		// execute has returned.
		ops.openReplaceDialog();
		return OK;
	}
}
