package no.dravivio.client.appl.welcome;

import no.dravivio.client.appl.mapviewer.MapViewerApplicationContext;

/**
 * Keeps global resources for an instance of this application.
 * The AppContext is an interface to grant or deny access to
 * sensitive resources from application plug-ins.
 */
public class WelcomeApplicationContext extends MapViewerApplicationContext {

	public WelcomeApplicationContext() {
		// Registers this context under the name "Welcome" with Welcome as its window class.
		super("Welcome", Welcome.class);
	}

	// AppContext
	public void initialize() {
		// Resources
		super.initialize();
	}
}
