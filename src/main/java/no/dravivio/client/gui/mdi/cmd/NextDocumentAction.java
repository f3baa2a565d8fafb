/*
 * Command that moves the MDI window's selection to the following document, wrapping to the first
 * after the last. The window supplies the current document and the shared document list model
 * supplies the order, so both must be registered in the application context.
 */
package no.dravivio.client.gui.mdi.cmd;

import no.dravivio.client.gui.ApplicationContext;
import no.dravivio.client.gui.action.AxxAction;
import no.dravivio.client.gui.action.AxxParam;
import no.dravivio.client.gui.action.AxxResult;
import no.dravivio.client.gui.mdi.DocumentListModel;
import no.dravivio.client.gui.mdi.MDIWindow;
import no.dravivio.client.gui.sdi.IDocument;

public class NextDocumentAction extends AxxAction {
	
	public NextDocumentAction() {
		super("NextDocument","Next Document","Selects the next document in the list", "control tab",'N');
	}
	
	public AxxResult execute(AxxParam param) {
		// The static helper lets callers holding only an application context cycle documents.
		nextDocument(appContext);
		return OK;	
	}
	
	/**
	 * Selects the next document in the list.
	 * @param appContext
	 */
	public static void nextDocument(ApplicationContext appContext) {
		MDIWindow window = appContext.get(MDIWindow.class);
		DocumentListModel model = appContext.get(DocumentListModel.class);
		
		int num = model.getSize();
		IDocument current = window.getDocument();
		int index = model.indexOf(current);
		// With three documents, index 0 or 1 selects index+1; index 2 fails 2 < 2 and wraps to
		// element 0.
		if (index < num-1) {
			window.selectDocument((IDocument)model.getElementAt(index+1));
		}
		else {
			window.selectDocument((IDocument)model.getElementAt(0));
		}
		
	}

}
