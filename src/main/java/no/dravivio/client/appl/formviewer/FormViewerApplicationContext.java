package no.dravivio.client.appl.formviewer;

import no.dravivio.client.appl.formviewer.cmd.RequestFocusAction;
import no.dravivio.client.gui.AppThread;
import no.dravivio.client.gui.cmd.ContextSensitiveHelp;
import no.dravivio.client.gui.forms.cmd.OpenLinkAction;
import no.dravivio.client.gui.forms.cmd.OpenLinkInNewWindowAction;
import no.dravivio.client.gui.template.CommonWindowApplicationContext;

/**
 * Initializes and contains <code>FormViewer</code> actions.
 *
 * @see FormViewer
 */
public class FormViewerApplicationContext extends CommonWindowApplicationContext {
	/** Default actions */
	public static final String[] ACTIONS = new String[] {"Open", "Save", "Recent", "Close", "Stop", "Refresh"};
	
	/**
	 * Default constructor.
	 */
	public FormViewerApplicationContext() {
		super("FormViewer", FormViewer.class);
	}

	/**
	 * Constructor.
	 * @param id ID of this context.
	 * @param cls Class used to instantiate the main window.
	 */
	public FormViewerApplicationContext(String id, Class cls) {
		super(id, cls);
	}

	/**
	 * Initializes <code>FormViewer</code> actions.
	 */
	public void initialize() {
	  addActions(ACTIONS);
	  // These actions are added on top of the named defaults.
	  add(new RequestFocusAction());
	  add(new ContextSensitiveHelp());
	  add(new OpenLinkAction());
	  add(new OpenLinkInNewWindowAction());
	}

	/**
	 * Gets the application thread for this context, creating and starting it
	 * on first use.
	 */
  public AppThread getAppThread() {
		// One thread per context, cached under "AC-AppThread" so later calls reuse it.
		AppThread appThread = (AppThread)get("AC-AppThread");
		if (appThread == null) {
			appThread = new AppThread(getName(), 2, this);
			appThread.start();
			add("AC-AppThread", appThread);
			// Without a desktop window no cleanup is registered, so the thread is not stopped with
			// it.
			if (getDesktopWindow() != null)
				getDesktopWindow().addCleanUp(appThread);
		}
		return appThread;
  }
}
