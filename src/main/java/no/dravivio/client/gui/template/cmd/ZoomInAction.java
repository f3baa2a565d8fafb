/*
 * Zoom-in command. It looks up the IZoomable in the application context and calls zoomIn once per
 * invocation, leaving the step size and upper bound to that implementation.
 */
package no.dravivio.client.gui.template.cmd;

import no.dravivio.client.gui.IZoomable;
import no.dravivio.client.gui.action.AxxAction;
import no.dravivio.client.gui.action.AxxParam;
import no.dravivio.client.gui.action.AxxResult;
import no.dravivio.client.lang.CommonConstants;

public class ZoomInAction extends AxxAction implements CommonConstants {
	public ZoomInAction() {
		super("ZoomIn", "$ZOOM_IN", "ZoomIn.png", "$ZOOM_IN_DESCR", null, "$ZOOM_IN_MNEMONIC");
	}

	@Override
	public AxxResult execute(AxxParam params) {
		final IZoomable zoom = appContext.get(IZoomable.class);
		// Each call makes one step.
		zoom.zoomIn();
		return OK;
	}
}
