/*
 * Abstract base for desktop windows that share the standard menu bar, toolbar and status bar.
 * initUI builds the file, edit, view, optional favorites and help menus, fills them and the
 * toolbar from fixed name orders through GUIFactory, and hides menus that end up empty. The title
 * is kept as a base title plus an optional translated file name, which setFileName and setTitle
 * coordinate through a flag. The status bar's visibility is stored in and restored from the
 * window's Env.
 */
package no.dravivio.client.gui.template;

import java.awt.BorderLayout;

import javax.swing.Action;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.event.EventListenerList;

import no.dravivio.client.gui.AxxMenu;
import no.dravivio.client.gui.AxxMenuBar;
import no.dravivio.client.gui.AxxRecentMenu;
import no.dravivio.client.gui.DesktopWindow;
import no.dravivio.client.gui.ResizeArea;
import no.dravivio.client.gui.Statusbar;
import no.dravivio.client.gui.Toolbar;
import no.dravivio.client.gui.action.AxxAction;
import no.dravivio.client.gui.action.CommandAction;
import no.dravivio.client.gui.action.CommandContainer;
import no.dravivio.client.gui.action.GUIFactory;
import no.dravivio.client.gui.bookmark.AxxFavoritesMenu;
import no.dravivio.client.gui.bookmark.BookmarkManager;
import no.dravivio.client.gui.cmd.About;
import no.dravivio.client.gui.cmd.ContextSensitiveHelp;
import no.dravivio.client.gui.cmd.HelpIndex;
import no.dravivio.client.gui.cmd.HelpTopics;
import no.dravivio.client.lang.CommonConstants;
import no.dravivio.common.Env;
import no.dravivio.common.lang.TranslationManager;
import no.dravivio.common.resource.ResourceService;

/**
 * Base window with the standard menus, toolbar and status bar.
 */
public abstract class CommonWindow extends DesktopWindow implements ICommonCommands, CommonConstants {
	/**
	 * Env key under which the status bar's visibility is saved.
	 */
	private static final String STATUSBAR = "statusbar";
	protected static JFileChooser fileReq;

	protected AxxMenuBar menuBar = new AxxMenuBar("Menu", "$MENU");
	protected Toolbar toolbar = new Toolbar("Standard Buttons", "$STANDARD_BUTTONS");
	protected AxxMenu fileMenu;
	protected AxxMenu editMenu;
	protected AxxMenu viewMenu;
	protected AxxMenu helpMenu;
	protected AxxFavoritesMenu favoritesMenu;
	protected Statusbar statusBar = new Statusbar("$STATUS_BAR");

	protected EventListenerList listenerList = new EventListenerList();
	protected CommandContainer commands;

	private String fileName = "Untitled";

	/**
	 * switches selects which optional items GUIFactory and the favorites menu include. appContext
	 * must already be set, because the help and bug report steps and the GUIFactory calls use it.
	 */
	public void initUI(String[] switches) {

		setResizable(true);

		menuBar.add(fileMenu = new AxxMenu("$NETWORK_ELEMENT_MENU"));
		fileMenu.setMnemonic(AxxAction.getMnemonic("$NETWORK_ELEMENT_MENU_MNEMONIC"));
		menuBar.add(editMenu = new AxxMenu("$EDIT"));
		editMenu.setMnemonic(AxxAction.getMnemonic("$EDIT_MNEMONIC"));
		// Subclasses supply the view menu through getViewMenu, which receives the current field
		// value.
		viewMenu = getViewMenu(viewMenu);
		menuBar.add(viewMenu);
		if (GUIFactory.isIn("Favorites", switches)) {
			menuBar.add(favoritesMenu = BookmarkManager.getInstance().getFavoritesMenu(this));
			favoritesMenu.setMnemonic('a');
			favoritesMenu.setName("FAVORITES");
		}

		// A HELP menu from the resource service takes priority. Only when none exists is a default
		// one built with topics, index and about.
		helpMenu = (AxxMenu)ResourceService.getInstance().getMenu("HELP");
		if (helpMenu == null) {
			helpMenu = new AxxMenu("Help");
			helpMenu.setMnemonic('E');
			helpMenu.setName("HELP");
			helpMenu.add(new HelpTopics());
			helpMenu.add(new HelpIndex());
			helpMenu.addSeparator();
			helpMenu.add(new About());
		}

		// Items from the application's own help menu are inserted at position 0. Walking from the
		// last item to the first keeps their original order ahead of the existing entries. If the
		// menu is missing or any item fails the casts, the catch below abandons the rest.
		try {
			String apphelp = getBaseAppId() + "_Help";
			JMenu m = (AxxMenu)ResourceService.getInstance().getMenu(apphelp);
			int num = m.getItemCount();
			for (int i = num -1; i >= 0; i--) {
				AxxAction action = (AxxAction)((JMenuItem)m.getMenuComponent(i)).getAction();
				if (action instanceof CommandAction) {
					String cmd = ((CommandAction)action).getActionString();
					// The shared ContextSensitiveHelp action takes on the resource item's settings
					// but keeps its own id. The copied id is then put back after copyTo.
					if (cmd.equals("%ENV.ACTIVE%.ContextSensitiveHelp")) {
						ContextSensitiveHelp onlineHelp = (ContextSensitiveHelp)appContext.getAction(ContextSensitiveHelp.class);
						String id = onlineHelp.getId();
						action.copyTo(onlineHelp);
						onlineHelp.setId(id);
						action = onlineHelp;
					}
				}
				helpMenu.add(action, 0);
			}
		} catch (Throwable t) {}

		if (helpMenu != null) {
			int num = helpMenu.getItemCount();
			for (int i = 0; i < num; i++) {
				JMenuItem mi = helpMenu.getItem(i);
				if (mi != null) {
					Action action = mi.getAction();
					if (action instanceof CommandAction) {
						CommandAction ca = (CommandAction)action;
						String as = ca.getActionString();
						// Bug report commands are rewritten to name the outermost desktop window.
						// It is found by following getDesktopParent until it returns null, for
						// example "BugReport.Run(app:'Main')".
						if (as != null && as.startsWith("BugReport.Run")) {
							DesktopWindow dw = appContext.getDesktopWindow();
							while (dw.getDesktopParent() != null) {
								dw = dw.getDesktopParent();
							}
							ca.setActionString("BugReport.Run(app:'" + dw.getId() + "')");
						}
					}
				}
			}
		}

		setHelpMenu(helpMenu);
		menuBar.add(helpMenu);

		fileMenu.setName("NETWORK_ELEMENT");
		editMenu.setName("EDIT");
		viewMenu.setName("VIEW");


		// "Separator" entries place separators between groups. Names that are not available for
		// these switches are left out by GUIFactory.
		String[] buttonOrder = new String[] {"New","Open","Save",
		                                     "Commit",
		                                     "Print","Stop","Refresh",
		                                     "Home",
		                                     "Separator","Cut","Copy",
		                                     "Paste", "Separator",
		                                     "Add", "Delete",
		                                     "Separator","Undo","Redo",
		                                     "Separator","Find",
		                                     "Separator","Filter",
		                                     "CellSelection"};
		GUIFactory.initToolbar(toolbar, buttonOrder, switches, appContext);

		String[] fileOrder = new String[] {"New","Open","Separator","Save",
		                                   "Commit", "SaveAs","Revert","Separator","Print",
		                                   "Separator","Recent","Separator","Close"};
		GUIFactory.initMenu(fileMenu, fileOrder, switches, appContext);

		String[] editOrder = new String[] {"Undo","Redo","Separator","Cut",
		                                   "Copy","Paste","Separator","Add",
		                                   "Delete","Separator","Find",
		                                   "FindNext","Replace","Separator","SelectAll",
		                                   "ClearSelection","InvertSelection",
		                                   "CellSelection"};

		GUIFactory.initMenu(editMenu, editOrder, switches, appContext);

		String[] viewOrder = new String[] {"Home","Stop","Separator","Refresh","Separator","Filter"};
		GUIFactory.initMenu(viewMenu, viewOrder, switches, appContext);

		// Hiding runs after filling, since a menu is only empty once GUIFactory has added what it
		// could.
		if (fileMenu.isEmpty()) fileMenu.setVisible(false);
		if (editMenu.isEmpty()) editMenu.setVisible(false);
		if (viewMenu.isEmpty()) viewMenu.setVisible(false);

		setLayout(new BorderLayout());

		statusBar.addProgressBar();
		statusBar.add("RESIZE", new ResizeArea(this));

		menuBar.setFocusable(true);

		addToolbar(menuBar);
		addToolbar(toolbar);
		addStatusbar(statusBar);
	}

	public void stop() {
	}

	public String getFileName() {
		return fileName;
	}

	/**
	 * While false, setTitle shows the combined title without replacing baseTitle.
	 */
	private boolean setBase = true;
	/**
	 * Captured from getId when the field is initialised, and replaced by later direct setTitle
	 * calls.
	 */
	private String baseTitle = getId();
	/**
	 * Sets the name of the filename. Used for display in frame title.
	 */
	public void setFileName(String name) {
		// The raw name is stored and the translated name is shown. The base title is passed
		// alongside it to the two-argument setTitle.
		this.fileName = name;
		// Keep the base title while the file name is appended
		setBase = false;
		name = TranslationManager.getInstance().getString(name);
		if (name == null) {
			setTitle(baseTitle, null);
		} else {
			setTitle(baseTitle, name);
		}
		setBase = true;
	}

	/**
	 * A translated title becomes the new base title unless setFileName is in progress.
	 */
	public void setTitle(String title) {
		title = TranslationManager.getInstance().getString(title);
		if (setBase) {
			baseTitle = title;
		}
		super.setTitle(title);
	}

	public AxxMenuBar getMenuBar() {
		return menuBar;
	}

	public AxxRecentMenu getRecentMenu() {
		return (AxxRecentMenu)appContext.get("Recent");
	}

	public void addRecent(String filename) {
		getRecentMenu().addFilename(filename);
	}

	/**
	 * Adds the status bar flag to the inherited settings. setConfig reads it back, defaulting to
	 * visible.
	 */
	public Env getConfig() {
		Env env = super.getConfig();
		env.set(STATUSBAR, new Boolean(statusBar.isVisible()));
		return env;
	}

	public void setConfig(Env env) {
		super.setConfig(env);
		statusBar.setVisible(env.getBoolean(STATUSBAR, true));
	}
}
