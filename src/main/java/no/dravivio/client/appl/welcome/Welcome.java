/*
 * A MapViewer subclass that adds no behaviour of its own; construction and UI setup pass straight
 * to MapViewer.
 */
package no.dravivio.client.appl.welcome;

import no.dravivio.client.appl.mapviewer.MapViewer;

public class Welcome extends MapViewer {

	public Welcome() {
		super();
	}

	// DesktopWindow
	public void initUI(String[] switches) {
		super.initUI(switches);
	}
}
