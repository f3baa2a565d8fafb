/*
 * Menu command that creates a new document by handing off to the document operations object
 * registered in the application context.
 */
package no.dravivio.client.gui.mdi.cmd;

import no.dravivio.client.gui.action.AxxAction;
import no.dravivio.client.gui.action.AxxParam;
import no.dravivio.client.gui.action.AxxResult;
import no.dravivio.client.gui.template.IDocumentOperations;

public class NewAction extends AxxAction {
	
	public NewAction() {
		super("New","New","New.gif","New document","control N",'N');
	}
	
	public AxxResult execute(AxxParam param) {
		IDocumentOperations docOps = appContext.get(IDocumentOperations.class);
		// Creation work happens inside the looked-up object, so this action only returns OK.
		docOps.newaction();
		
		return OK;	
	}

}
