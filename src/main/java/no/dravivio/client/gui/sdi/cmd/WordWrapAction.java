/*
 * Menu toggle that flips its own state and applies the new state as the word-wrap setting of the
 * desktop window, which execute casts to SDIWindow.
 */
package no.dravivio.client.gui.sdi.cmd;

import no.dravivio.client.appl.tedit.TextEditorConstants;
import no.dravivio.client.gui.action.AxxParam;
import no.dravivio.client.gui.action.AxxResult;
import no.dravivio.client.gui.action.AxxToggleAction;
import no.dravivio.client.gui.sdi.SDIWindow;

/**
 * Toggle word wrap menu action for text editor.
 */
public class WordWrapAction extends AxxToggleAction implements TextEditorConstants {
	private static final long serialVersionUID = -5066412613862139854L;

	public WordWrapAction() {
		super("WordWrap", "$TextEditor.WORD_WRAP", null, "$TextEditor.WORD_WRAP_DESCR", null,
				"$TextEditor.WORD_WRAP_MNEMONIC");
	}

	@Override
	public AxxResult execute(AxxParam param) {
		SDIWindow app = (SDIWindow) appContext.getDesktopWindow();
		// The state is flipped before it is read back, so the window gets the new value; execute
		// always returns null.
		setToggleState(!getToggleState());
		app.setWordWrap(getToggleState());
		return null;
	}

}
