/*
 * Toggle command for the content pane. It asks the IContentWindow held by the application context
 * to flip its contents on or off and returns OK.
 */
package no.dravivio.client.gui.template.cmd;

import no.dravivio.client.gui.action.AxxAction;
import no.dravivio.client.gui.action.AxxParam;
import no.dravivio.client.gui.action.AxxResult;
import no.dravivio.client.gui.template.IContentWindow;
import no.dravivio.client.lang.CommonConstants;

public class ToggleContentAction extends AxxAction implements CommonConstants {
	public ToggleContentAction() {
		super("Content", "$CONTENT_PANE", null, "$CONTENT_PANE_DESCR", null, "$CONTENT_PANE_MNEMONIC");
	}

	@Override
	public AxxResult execute(AxxParam param) {
		IContentWindow ops = appContext.get(IContentWindow.class);
		// Each call reverses the current state, so two calls in a row restore it.
		ops.toggleContents();
		return OK;
	}
}
