/*
 * Menu command that fetches the MDI window from the shared application context and asks it to
 * close every open document.
 */
package no.dravivio.client.gui.mdi.cmd;

import no.dravivio.client.gui.action.AxxAction;
import no.dravivio.client.gui.action.AxxParam;
import no.dravivio.client.gui.action.AxxResult;
import no.dravivio.client.gui.mdi.MDIWindow;

public class CloseAllDocumentsAction extends AxxAction {
	
	public CloseAllDocumentsAction() {
		super("CloseAllDocuments","Close All","","Closes all documents",null,' ');
	}
	
	public AxxResult execute(AxxParam param) {
		MDIWindow window = appContext.get(MDIWindow.class);
		window.closeAllDocuments();		
		// OK is returned unconditionally; nothing from the close call is checked here.
		return OK;	
	}

}
