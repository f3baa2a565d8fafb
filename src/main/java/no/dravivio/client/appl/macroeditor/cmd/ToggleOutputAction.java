/*
 * Action labelled Output. On each execution it fetches the MacroEditor from the shared application
 * context and delegates to it, always answering OK.
 */
package no.dravivio.client.appl.macroeditor.cmd;

import no.dravivio.client.appl.macroeditor.MacroEditor;
import no.dravivio.client.gui.action.AxxAction;
import no.dravivio.client.gui.action.AxxParam;
import no.dravivio.client.gui.action.AxxResult;

public class ToggleOutputAction extends AxxAction {
	
	public ToggleOutputAction() {
		super("Output", "Output", "Toggles the output pane", "", 'O');
	}
	
	/* Toggles the output pane of the macro editor. */
	public AxxResult execute(AxxParam param) {
		MacroEditor editor = appContext.get(MacroEditor.class);
		editor.toggleOutput();
		
		return OK;
	}
	
}
