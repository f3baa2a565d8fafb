/*
 * Zoom-out command. It looks up the IZoomable in the application context and calls zoomOut once
 * per invocation, leaving the step size and lower bound to that implementation.
 */
package no.dravivio.client.gui.template.cmd;

import no.dravivio.client.gui.IZoomable;
import no.dravivio.client.gui.action.AxxAction;
import no.dravivio.client.gui.action.AxxParam;
import no.dravivio.client.gui.action.AxxResult;
import no.dravivio.client.lang.CommonConstants;

public class ZoomOutAction extends AxxAction implements CommonConstants {
	public ZoomOutAction() {
		super("ZoomOut", "$ZOOM_OUT", "ZoomOut.png", "$ZOOM_OUT_DESCR", null, "$ZOOM_OUT_MNEMONIC");
	}

	@Override
	public AxxResult execute(AxxParam params) {
		final IZoomable zoom = appContext.get(IZoomable.class);
		// Each call makes one step.
		zoom.zoomOut();
		return OK;
	}
}
