/*
 * Menu command that fetches the MDI window from the application context and closes only the
 * document it currently shows.
 */
package no.dravivio.client.gui.mdi.cmd;

import no.dravivio.client.gui.action.AxxAction;
import no.dravivio.client.gui.action.AxxParam;
import no.dravivio.client.gui.action.AxxResult;
import no.dravivio.client.gui.mdi.MDIWindow;

public class CloseDocumentAction extends AxxAction {
	
	public CloseDocumentAction() {
		super("CloseDocument","Close","","Closes the current document", null, ' ');
	}
	
	public AxxResult execute(AxxParam param) {
		MDIWindow window = appContext.get(MDIWindow.class);
		// The window decides which document is current; this action holds no state of its own.
		window.closeCurrentDocument();		
		return OK;	
	}

}
