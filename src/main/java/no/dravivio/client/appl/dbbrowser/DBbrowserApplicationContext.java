package no.dravivio.client.appl.dbbrowser;

import no.dravivio.client.appl.dbbrowser.cmd.NewFolderAction;
import no.dravivio.client.appl.dbbrowser.cmd.PublishAction;
import no.dravivio.client.appl.dbbrowser.cmd.RenameAction;
import no.dravivio.client.appl.dbbrowser.cmd.UpAction;
import no.dravivio.client.appl.dbbrowser.cmd.ViewListAction;
import no.dravivio.client.gui.template.ExplorerWindowApplicationContext;

/**
 * Defines the application context for the repository browser.
 */
public class DBbrowserApplicationContext extends ExplorerWindowApplicationContext {
	/**
	 * Array of actions that are initialized by this application context.
	 */
	public static String[] ACTIONS = {
		"Close","Stop","Refresh","Delete","SelectAll","InvertSelection","ClearSelection"
	};

	/**
	 * Creates a repository browser application context.
	 */
	public DBbrowserApplicationContext() {
		// Ties this context to the DBbrowser window class.
		super("DBbrowser",DBbrowser.class);
	}
	/**
	 * Called to initialize the application context.
	 * Initializes actions.
	 */
	public void initialize() {
		super.initialize();
		// Only the basic actions named in ACTIONS are created here; the browser-specific ones
		// follow as objects.
		addActions(ACTIONS);
		this.add(new UpAction());
		this.add(new ViewListAction());
		this.add(new PublishAction());
		this.add(new NewFolderAction());
		// These actions must exist before DBbrowser.initUI looks them up by class.
		this.add(new RenameAction());
	}
}
