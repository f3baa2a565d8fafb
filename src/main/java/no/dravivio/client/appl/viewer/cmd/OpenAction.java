/*
 * Command that reads an address from its OpenParam and asks the application's Viewer to open it.
 * The params passed to execute must be an OpenParam, or the cast fails.
 */
package no.dravivio.client.appl.viewer.cmd;

import no.dravivio.client.appl.viewer.Viewer;
import no.dravivio.client.gui.action.AxxAction;
import no.dravivio.client.gui.action.AxxParam;
import no.dravivio.client.gui.action.AxxResult;
import no.dravivio.common.val.AxxString;

/**
 * Opens an address in the viewer.
 */
public class OpenAction extends AxxAction {

	public OpenAction() {
		super("Open", "Open", null, "View any type of data", null, ' ');
	}

	public AxxResult execute(AxxParam params) {
		// The viewer is looked up by class in the application context.
		Viewer app = appContext.get(Viewer.class);
		
		String address = ((OpenParam)params).address.value();
		app.open(address);

		return null;
	}

	public static class OpenParam extends AxxParam {
		public AxxString address = AxxString.create("", null, "The address to open");
	}
}
