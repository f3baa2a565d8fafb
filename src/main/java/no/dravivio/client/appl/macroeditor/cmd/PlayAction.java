/*
 * Action labelled Play. On each execution it looks up the MacroEditor in the shared application
 * context, calls its run method and answers OK.
 */
package no.dravivio.client.appl.macroeditor.cmd;

import no.dravivio.client.appl.macroeditor.MacroEditor;
import no.dravivio.client.gui.action.AxxAction;
import no.dravivio.client.gui.action.AxxParam;
import no.dravivio.client.gui.action.AxxResult;

public class PlayAction extends AxxAction {
	
	public PlayAction() {
		super("Play", "Play", "Play.gif", "Plays the current selected macro", null, ' ');
	}
	
	public AxxResult execute(AxxParam param) {
		MacroEditor editor = appContext.get(MacroEditor.class);
		editor.run();
		
		return OK;
	}
	
}
