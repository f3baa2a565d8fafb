/*
 * Action labelled Stop. It looks up the MacroEditor from the application context, calls its stop
 * method and answers OK.
 */
package no.dravivio.client.appl.macroeditor.cmd;

import no.dravivio.client.appl.macroeditor.MacroEditor;
import no.dravivio.client.gui.action.AxxAction;
import no.dravivio.client.gui.action.AxxParam;
import no.dravivio.client.gui.action.AxxResult;

public class StopAction extends AxxAction {
	
	public StopAction() {
		super("Stop", "Stop", "Stop2.gif", "Stops the current macro", null, 'S');
	}
	
	public AxxResult execute(AxxParam param) {
		MacroEditor editor = appContext.get(MacroEditor.class);
		editor.stop();
		
		return OK;
	}
	
}
