/*
 * Zoom command labelled as no zoom. It calls zoom with a fixed argument of 3 on the IZoomable held
 * by the application context and returns OK.
 */
package no.dravivio.client.gui.template.cmd;

import no.dravivio.client.gui.IZoomable;
import no.dravivio.client.gui.action.AxxAction;
import no.dravivio.client.gui.action.AxxParam;
import no.dravivio.client.gui.action.AxxResult;
import no.dravivio.client.lang.CommonConstants;

public class Zoom100Action extends AxxAction implements CommonConstants {
	public Zoom100Action() {
		super("NoZoom", "$NO_ZOOM", "Zoom100.png", "$NO_ZOOM_DESCR", null, "$NO_ZOOM_MNEMONIC");
	}

	@Override
	public AxxResult execute(AxxParam params) {
		final IZoomable zoom = appContext.get(IZoomable.class);
		// The argument is fixed, so repeated calls give the same result.
		zoom.zoom(3);
		return OK;
	}
}
