/*
 * Opens a second FormViewer window that shares the model of the viewer's current form window, so
 * both windows show the same data. execute does nothing unless the current window is a FormViewer.
 * The new view gets the same model, a title built from the model's address, and no toolbar or
 * status bar of its own.
 */
package no.dravivio.client.appl.viewer.cmd;

import no.dravivio.client.appl.formviewer.FormViewer;
import no.dravivio.client.appl.viewer.Viewer;
import no.dravivio.client.gui.ApplicationManager;
import no.dravivio.client.gui.DesktopWindow;
import no.dravivio.client.gui.action.AxxAction;
import no.dravivio.client.gui.action.AxxParam;
import no.dravivio.client.gui.action.AxxResult;
import no.dravivio.client.gui.forms.AxxFormModel;

/**
 * Open another view for this viewer (will only work on a FormViewer).
 * <p/>
 * Used to test the MVC architecture.
 * <p/>
 */
public class DuplicateView extends AxxAction {

	public DuplicateView() {
		super("DuplicateView", "Duplicate View", null, "Opens a new view for this viewer so that the model-view-controller principle can be tested", null, 'N');
	}

	public AxxResult execute(AxxParam params) {
		DesktopWindow app = ((Viewer)appContext.getDesktopWindow()).getCurrent();
		
		if (app instanceof FormViewer) {
			AxxFormModel model = ((FormViewer)app).getModel();

			FormViewer view = (FormViewer)ApplicationManager.getInstance().runApplication("FormViewer", "FormViewer.View", null);
			view.setTitle("Another view of "+model.getAddress().getProtocol()+"://"+model.getAddress().getPath());
			view.setModel(model);
			view.getToolbarContainer().getParent().remove(view.getToolbarContainer());	// Only one toolbar
			view.getStatusbar().getParent().remove(view.getStatusbar());	// No status bar
			// Rule evaluation runs last, once the new view holds the shared model and its final
			// layout.
			model.evaluateRules();
		}

		// Returns null in every case.
		return null;
	}
}
