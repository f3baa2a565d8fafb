package no.dravivio.client.appl.nh;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileReader;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.JMenuItem;

import no.dravivio.client.appl.nl.FilterToolbar;
import no.dravivio.client.appl.nl.IFilterOperations;
import no.dravivio.client.appl.nl.IPageSelection;
import no.dravivio.client.appl.nl.NotificationContainer;
import no.dravivio.client.appl.nl.NotificationList;
import no.dravivio.client.appl.nl.TableTab;
import no.dravivio.client.gui.AppThread;
import no.dravivio.client.gui.ApplicationContext;
import no.dravivio.client.gui.AxxPopupMenu;
import no.dravivio.client.gui.AxxSimpleTabPage;
import no.dravivio.client.gui.AxxTabScrollBar;
import no.dravivio.client.gui.AxxTableTabPage;
import no.dravivio.client.gui.action.ContextChangeEvent;
import no.dravivio.client.gui.action.IContextChangeListener;
import no.dravivio.client.gui.table.AxxTableModel;
import no.dravivio.client.gui.table.CustomRenderer;
import no.dravivio.client.gui.table.GUIMOIDRenderer;
import no.dravivio.client.gui.template.IDocumentOperations;
import no.dravivio.client.gui.template.IFileOperations;
import no.dravivio.client.gui.template.IRefreshOperations;
import no.dravivio.client.gui.template.TableWindow;
import no.dravivio.client.gui.template.XMLTableFileOperations;
import no.dravivio.client.gui.template.cmd.NewAction;
import no.dravivio.client.gui.template.cmd.OpenAction;
import no.dravivio.client.gui.template.cmd.RefreshAction;
import no.dravivio.client.gui.template.cmd.SaveAction;
import no.dravivio.client.gui.template.cmd.SaveAsAction;
import no.dravivio.client.gui.template.cmd.StopAction;
import no.dravivio.client.util.GUIMOID;
import no.dravivio.client.util.MgtUtil;
import no.dravivio.common.Env;
import no.dravivio.common.ICallback;
import no.dravivio.common.IEnvParam;
import no.dravivio.common.Logger;
import no.dravivio.common.as.ApplicationRunner;
import no.dravivio.common.lang.TranslationManager;
import no.dravivio.common.resource.ResourceService;
import no.dravivio.common.xml.AxxSimpleXmlParser;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.notification.NotificationFilter;
import no.dravivio.mgt.notification.NotificationType;
import no.dravivio.mgt.notification.filter.AlarmRIDFilter;
import no.dravivio.mgt.notification.filter.EventRIDFilter;
import no.dravivio.mgt.notification.filter.NotExprFilter;
import no.dravivio.mgt.notification.filter.ProtectionRIDFilter;
import no.dravivio.mgt.notification.filter.RIDFilter;

/**
 * Notification History window
 */
public class NotificationHistory extends TableWindow implements IRefreshOperations,
		IDocumentOperations, IContextChangeListener, IEnvParam, IFilterOperations,
		IPageSelection, NotificationHistoryConstants {
	private static final String PROPERTY__REFRESH_AT_INIT = "NotificationHistory.refreshOnInit";

	/** Configuration Key Constant */
	public static final String ALARMS = "Alarms";

	/** Configuration Key Constant */
	public static final String EVENTS = "Events";

	/** Configuration Key Constant */
	public static final String PROTECTION = "Protection Switches";

	/** Configuration Key Constant */
	public static final String HISTORY = "History";

	/** Configuration Key Constant */
	public static final String SPLIT = "split";

	/** Configuration Key Constant */
	public static final String ALARM_NR = "Alarm_duplicate_nr";

	/** Configuration Key Constant */
	public static final String EVENT_NR = "Event_duplicate_nr";

	/**
	 * Network Element
	 */
	protected MOID ne;

	/**
	 * Handle tabs
	 */
	protected AxxTabScrollBar scrollBar;

	/**
	 * Keep track of the different tabs
	 */
	protected HashMap<String, Object> tabs = new HashMap<>();

	/**
	 * Last selected tab. Stored so that the information about which column are
	 * active and in what order can be retrieved.
	 */
	protected String lastPage = null;

	/**
	 * GUI initialized
	 */
	protected boolean guiInited = false;

	/**
	 * Number of notifications retrieved per batch.
	 */
	protected int batchCount = 10;

	/**
	 * Toolbar
	 */
	protected FilterToolbar filterToolbar;

	/**
	 * Query for the current NE
	 */
	protected boolean neQuery = false;

	/**
	 * The current filter
	 */
	protected NotificationFilter currentFilter;

	/**
	 * The configuration to use for notifications
	 */
	protected Env config;

	/**
	 * Use buffer
	 */
	protected boolean useBuffer = true;

	/**
	 * Buffer delay value
	 */
	protected int bufferDelay = 1000;

	/**
	 * Duplicate tab number
	 */
	protected int tab_nr = -1;

	/**
	 * Popup menu
	 */
	protected AxxPopupMenu popup = new AxxPopupMenu();

	/**
	 * Translation Manager
	 */
	protected TranslationManager trsmgr = TranslationManager.getInstance();

	protected String[] getActions() {
		return NotificationHistoryApplicationContext.ACTIONS;
	}

	/**
	 * Get the title string
	 */
	public String getTitle() {
		return "Notification History";
	}

	/**
	 * Listener for filter selections
	 */
	protected ICallback neFilterSelection = new ICallback() {
		public void call(Object data) {
			neQuery = true;
			refresh();
		}
	};

	/**
	 * Initialize the GUI. Called once at the creation of this window.
	 */
	public void initUI() {
		initUI(getActions());

		getViewMenu(viewMenu);

		// Without the NE selection filter the window is fixed to the equipment's own NE, so
		// queries go by NE from the start.
		if (!isShowFilter()) {
			neQuery = true;
			ne = (MOID) Env.getInstance().getObject("EQUIPMENT.MOID");
		}

		appContext.setActive(IFileOperations.class, new NotificationHistoryFileOperations(
				appContext));
		appContext.add("filename", "Untitled.xml");
		appContext.addContextChangeListener(this, new Object[] {"filename"});

		setTitle(getTitle());
		setCaptionIcon(ResourceService.getInstance().getImage("History.gif"));

		setSize(800, 300);
		scrollBar = new AxxTabScrollBar();

		// initialize the renderers
		NotificationList.initRenderers(table);
		// This relies on initRenderers having installed a CustomRenderer with a GUIMOIDRenderer
		// for GUIMOID or its superclass MOID. The casts fail otherwise.
		CustomRenderer r = (CustomRenderer) table.getDefaultRenderer(Object.class);
		GUIMOIDRenderer gr = (GUIMOIDRenderer) r.getRenderer(GUIMOID.class);
		gr.setUseBaseIcon(true);

		initTabs();
		initProtectionTab();

		if (isShowFilter()) {
			filterToolbar = new FilterToolbar(HISTORY, trsmgr
					.getString("$NotificationHistory.HISTORY"), false, false);
			filterToolbar.setApplicationContext(appContext);
			filterToolbar.enableNEList(neFilterSelection);
			appContext.add("filterToolbar", filterToolbar);
			addToolbar(filterToolbar);
		}

		// Default filter used until setFilter is called. A NotExprFilter over null is taken to
		// match everything.
		try {
			currentFilter = new NotExprFilter(null);
		} catch (Throwable t) {
			Logger.getLogger().error(trsmgr.getString("$NotificationHistory.EMPTY_DEFAULT_FILTER"),
					t);
		}

		setMainFocus(table);

		scrollBar.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Selection events fired while the GUI is still being built are ignored. The first
				// real selection is run later through invokeLater, once initUI has finished.
				if (guiInited) {
					pageSelected(scrollBar.getSelectedName());
				}
			}
		});

		JMenuItem item = new JMenuItem(trsmgr.getString("$NotificationHistory.DUPLICATE"));
		popup.add(item);
		item.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				duplicateTab();
			}
		});
		popup.addSeparator();

		item = new JMenuItem(trsmgr.getString("$CLOSE"));
		popup.add(item);
		item.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				closeTab();
			}
		});

		scrollBar.setPopupMenu(popup);
		addAppFocus(getUI(), true);

		appContext.setActionEnabled(OpenAction.class, true);

		if (MgtUtil.isCraft()) {
			table.setViewText(trsmgr.getString("$NotificationHistory.PRESS_REFRESH_TO_GET_HISTORY"));
		} else {
			table.setViewText(trsmgr.getString("$NotificationHistory.ALARMS"));
		}

		// Index 0 is the alarms tab, the first one added by initTabs.
		scrollBar.setSelectedIndex(0);
		getScrollPane().setHorizontalScrollBar(scrollBar);

		// Deferred so the first page is selected after construction finishes and guiInited is
		// true.
		ApplicationRunner.getInvokeLaterProcessor().invokeLater(new Runnable() {
			public void run() {
				pageSelected(scrollBar.getSelectedName());
			}
		});

		guiInited = true;
	}

	/**
	 * Initialize the tabs
	 */
	protected void initTabs() {
		TableTab tt = addTab(trsmgr.getString("$NotificationHistory.ALARMS"), "Current",
				NotificationType.NT_ALARM);
		tt.getContainer().addPropertyChangeListener(updateListener);

		addCleanUp(tt);

		tt = addTab(trsmgr.getString("$NotificationHistory.EVENTS"), "Event Trace",
				NotificationType.NT_EVENT);
		tt.getContainer().addPropertyChangeListener(updateListener);

		addCleanUp(tt);

		// Table models are published in the context under fixed keys, while the tabs map is keyed
		// by translated names.
		appContext.add(ALARMS, getContainer(trsmgr.getString("$NotificationHistory.ALARMS"))
				.getModel());
		appContext.add(EVENTS, getContainer(trsmgr.getString("$NotificationHistory.EVENTS"))
				.getModel());
	}

	/**
	 * Initialize Protection Switch notification tab
	 */
	protected void initProtectionTab() {
		if (isShowProtection()) {
			TableTab tt = addTab(trsmgr.getString("$NotificationHistory.PROTECTION_SWITCHES"),
					"Protection Switch Trace", NotificationType.NT_PROTECTION_SWITCH);
			tt.getContainer().addPropertyChangeListener(updateListener);

			addCleanUp(tt);

			appContext.add(PROTECTION, getContainer(
					trsmgr.getString("$NotificationHistory.PROTECTION_SWITCHES")).getModel());
		}
	}

	/**
	 * Test if protection tab should be added at start up.
	 * 
	 * @return true if protection tab is set to visible, else false
	 */
	protected boolean isShowProtection() {
		if (MgtUtil.isCraft()) {
			return MgtUtil.getInstance().isFeatureEnabled("protswitchevents");
		} else {
			return true;
		}
	}

	/**
	 * Check if filter should be added.
	 * 
	 * @return true if filter should be shown, else false
	 */
	protected boolean isShowFilter() {
		return !Env.getInstance().getBoolean("clients.preventNESelection");
	}

	private boolean refreshOnInit() {
		String value = ApplicationRunner.getCurrentProfile().getProperty(
				NotificationHistory.PROPERTY__REFRESH_AT_INIT);
		return "true".equalsIgnoreCase(value);
	}

	/**
	 * The listener that calls when the owning container notifies.
	 */
	protected PropertyChangeListener updateListener = new PropertyChangeListener() {
		public void propertyChange(PropertyChangeEvent evt) {
			showListSelectionInfo();
		}
	};

	/**
	 * Make a duplicate of the selected tab, and append it to the end
	 */

	protected void duplicateTab() {
		AxxTableModel tabModel = (AxxTableModel) table.getModel();
		// The duplicate gets a cloned model so that later changes to the live tab do not show up
		// in the frozen copy.
		AxxTableModel model = (AxxTableModel) tabModel.clone();
		String name = null;

		// Keep drawing names until one is not already a tab, since a file with the same short name
		// may have been opened as a tab earlier.
		do {
			name = getNewFilename();
		} while (scrollBar.isTabExisting(name));

		String configName = "NotificationHistory." + name;
		AxxTableTabPage newTab = new AxxTableTabPage(null, name, configName, model);
		// Column order and visibility are copied from the table as it is shown now, before the new
		// page is selected and takes over the table.
		newTab.storeColumns(table);
		tabs.put(name, newTab);

		scrollBar.addPage(newTab);
		// The new page is appended last, so selecting pageCount - 1 switches to it and runs the
		// scroll bar's selection listener.
		scrollBar.setSelectedIndex(scrollBar.getPageCount() - 1);
	}

	/**
	 * Get a new filename
	 * 
	 * @return a name that is not "in use"
	 */
	protected String getNewFilename() {
		// tab_nr starts at -1, so the first call yields "Untitled" and later calls "Untitled1",
		// "Untitled2" and so on. The counter only grows, and names freed by closing a tab are
		// never reused.
		return "Untitled" + (++tab_nr > 0 ? Integer.toString(tab_nr) : "");
	}

	/**
	 * Closes a tab
	 */
	public void closeTab() {
		AxxTableTabPage tab = null;
		if (scrollBar.getSelectedTab() instanceof AxxTableTabPage) {
			tab = (AxxTableTabPage) scrollBar.getSelectedTab();
			// Only duplicated tabs and tabs opened from files can be closed. The built-in pages
			// are recognised by their configuration key names.
			if (!tab.getName().equals(ALARMS) && !tab.getName().equals(EVENTS)
					&& !tab.getName().equals(PROTECTION)) {
				scrollBar.remove(tab);
				tabs.remove(tab);
			}
		}
	}

	/**
	 * Notify that this page shall be selected.
	 * 
	 * @param tab
	 *            the page to select
	 */
	public void setSelectedPage(String tab) {
		scrollBar.setSelectedName(tab);
	}

	/**
	 * Stores the state of the previously selected page and shows the given one.
	 * 
	 * @param page
	 *            the name of the selected page
	 */
	public void pageSelected(String page) {
		// The table is shared by all tabs, so the state of the page being left must be saved
		// before the new page's state is loaded into the table.
		if (lastPage != null) {
			Object last = tabs.get(lastPage);
			// Duplicated tabs and tabs opened from files are only kept in the scroll bar, so fall
			// back to it when the tabs map has no entry.
			if (last == null) {
				last = scrollBar.getTab(lastPage);
			}

			if (last instanceof AxxTableTabPage) {
				((AxxTableTabPage) last).storeColumns(table);
			} else if (last instanceof TableTab) {
				((TableTab) last).update(table);

				if (isShowFilter()) {
					Env filterConfig = filterToolbar.getConfig();
					((TableTab) last).setFilterData(filterConfig);
					((TableTab) last).setLastSelectedFilter(filterToolbar.getSelected());
				}
			}
		}
		lastPage = page;

		Object selTab = scrollBar.getSelectedTab();
		// File and duplicate tabs are static snapshots, so save, new, refresh and save-as are
		// turned off for them. The handler and selected tab are cleared from the context.
		if (selTab instanceof AxxTableTabPage) {
			appContext.setActionEnabled(SaveAction.class, false);
			appContext.setActionEnabled(NewAction.class, false);
			appContext.setActionEnabled(RefreshAction.class, false);
			appContext.setActionEnabled(SaveAsAction.class, false);

			AxxTableTabPage tt = (AxxTableTabPage) selTab;
			tt.updateTable(table);
			appContext.add("handler", null);
			appContext.add("selectedtab", null);
		} else {
			appContext.setActionEnabled(SaveAction.class, true);
			appContext.setActionEnabled(NewAction.class, true);
			appContext.setActionEnabled(RefreshAction.class, true);
			appContext.setActionEnabled(SaveAsAction.class, true);

			// Every page other than an AxxTableTabPage must be a TableTab registered in tabs under
			// this name, otherwise selectedTab is null here.
			TableTab selectedTab = (TableTab) tabs.get(page);
			selectedTab.set(table);
			setMaxRows(selectedTab.getMaxRows());

			if (filterToolbar != null) {
				Env filterConfig = selectedTab.getFilterData();
				String lastSelected = selectedTab.getLastSelectedFilter();
				filterToolbar.setConfig(filterConfig, lastSelected, true);
				filterToolbar.setLabel(TableTab.getNotificationTypeLabel(selectedTab
						.getNotificationType())
						+ " History");
			}
			table.repaint();
			showListSelectionInfo();
			appContext.add("handler", selectedTab.getContainer());
			appContext.add("selectedtab", selectedTab);
		}
	}

	/**
	 * Add a tab to the scrollbar
	 * 
	 * @param name
	 *            the tab name (to display)
	 * @param configName
	 *            The name of the configuration that handles this kind of
	 *            notifications
	 * @param notificationType
	 *            The type of notifications handled
	 * @return the created table tab
	 */
	protected TableTab addTab(String name, String configName, int notificationType) {
		TableTab tab = new TableTab(name, configName, notificationType);
		tab.initConfig(config);
		tab.getContainer().setMode(NotificationContainer.MODE_HISTORY);

		tabs.put(name, tab);
		scrollBar.addPage(name);
		return tab;
	}

	/**
	 * Get the container for a tab
	 * 
	 * @param name
	 *            the tab name
	 * @return the notification container container
	 */
	public NotificationContainer getContainer(String name) {
		TableTab tab = (TableTab) tabs.get(name);
		if (tab != null) {
			return tab.getContainer();
		}
		return null;
	}

	/**
	 * Refresh the contents
	 */
	public void refresh() {
		// Any running query is cancelled first, so only one history query runs at a time.
		QueryOperation queryOp = null;
		stop();
		// In NE mode the query is built from the selected page and NE. If no NE is known, or the
		// page has no matching filter, nothing is started.
		if (neQuery) {
			if (filterToolbar != null) {
				ne = filterToolbar.getSelectedNE();
			}

			if (ne != null) {
				RIDFilter query = null;
				String page = scrollBar.getSelectedName();
				query = getQuery(page);
				if (query != null) {
					queryOp = getQueryOperation(query, (TableTab) tabs.get(page));
				}
			}
		} else {
			// now based on general filter
			String page = scrollBar.getSelectedName();
			Object selected = tabs.get(page);
			if (selected instanceof TableTab) {
				queryOp = new QueryOperation(currentFilter, batchCount, ((TableTab) selected)
						.getNotificationType());
			}
		}
		if (queryOp != null) {
			// Enable StopAction
			ApplicationRunner.getInvokeLaterProcessor().invokeLater(new Runnable() {
				public void run() {
					appContext.setActionEnabled(StopAction.class, true);
				}
			});
			// Disable StopAction on completion
			queryOp.addCallback(new ICallback() {
				public void call(Object data) {
					ApplicationRunner.getInvokeLaterProcessor().invokeLater(new Runnable() {
						public void run() {
							appContext.setActionEnabled(StopAction.class, false);
						}
					});
				}
			});
			appContext.addOp(queryOp);

			// Clears the placeholder text once a query has actually been queued.
			table.setViewText(null);
		}
	}

	/**
	 * Calculate a query given the information of this tab
	 * 
	 * @param page
	 *            the page currently selected
	 * @return the query (perhaps null)
	 */
	protected RIDFilter getQuery(String page) {
		Object o = null;

		// Pages are matched by their translated names. Any other page, such as a duplicate, gives
		// a null query.
		if (page.equals(trsmgr.getString("$NotificationHistory.ALARMS"))) {
			o = new AlarmRIDFilter(ne.getResourceId());
		} else if (page.equals(trsmgr.getString("$NotificationHistory.EVENTS"))) {
			o = new EventRIDFilter(ne.getResourceId());
		} else if (page.equals(trsmgr.getString("$NotificationHistory.PROTECTION_SWITCHES"))) {
			o = new ProtectionRIDFilter(ne.getResourceId());
		}

		return (RIDFilter) o;
	}

	/**
	 * Get the query operation
	 * 
	 * @param query
	 *            the RID filter
	 * @param selectedTab
	 *            the selected tab
	 * @return the query operation
	 */
	public QueryOperation getQueryOperation(RIDFilter query, TableTab selectedTab) {
		return new QueryOperation(query, batchCount, selectedTab.getNotificationType());
	}

	/**
	 * Clean up this window
	 */
	public void cleanUp() {
		stop();
		super.cleanUp();
	}

	/**
	 * Get the configuration for this window
	 * 
	 * @return the Env containing the configuration
	 */
	public Env getConfig() {
		Env cfg = super.getConfig();
		String page = scrollBar.getSelectedName();
		// Reselecting the current page makes the table state and filter data get written back into
		// its TableTab before the configuration is collected.
		pageSelected(page);

		cfg.set(SPLIT, new Integer(scrollBar.getDividerLocation()));

		saveCurrentColumnSetup();

		if (isShowFilter()) {
			Iterator<String> i = tabs.keySet().iterator();
			while (i.hasNext()) {
				String tabName = i.next();
				Object o = tabs.get(tabName);
				if (o instanceof TableTab) {
					TableTab tab = (TableTab) o;
					Env filterData = tab.getFilterData();
					cfg.set(tabName + "-filters", filterData);
				}
			}
		}
		return cfg;
	}

	/**
	 * Set the configuration
	 * 
	 * @param env
	 *            the configuration
	 */
	public void setConfig(Env env) {
		super.setConfig(env);

		config = env;

		// If no divider position is stored, 162 is used.
		int splitPos = env.getInt(SPLIT, 162);
		scrollBar.setDividerLocation(splitPos);

		// Read from the stored configuration, and the current field values are kept when a key is
		// absent.
		batchCount = env.getInt("iteratorsize", batchCount);
		useBuffer = env.getBoolean("buffer.use", useBuffer);
		bufferDelay = env.getInt("buffer.delay", bufferDelay);

		// This needs the selected page to be a TableTab, which holds while only the built-in tabs
		// exist at load time.
		String page = scrollBar.getSelectedName();
		TableTab selectedTab = (TableTab) tabs.get(page);
		selectedTab.set(table);

		Iterator<String> i = tabs.keySet().iterator();
		while (i.hasNext()) {
			String tabName = i.next();
			TableTab tab = (TableTab) tabs.get(tabName);
			if (isShowFilter()) {
				Env filterData = env.getEnv(tabName + "-filters");
				tab.setFilterData(filterData);
			}
			// Every tab is initialised again with the new configuration, after its filter data has
			// been restored.
			tab.initConfig(config);
		}

		if (isShowFilter()) {
			filterToolbar.setConfig(selectedTab.getFilterData(), null, false);
			filterToolbar.setLabel(TableTab.getNotificationTypeLabel(selectedTab
					.getNotificationType())
					+ " History");
		}

		// Buffering is applied only when it is turned on. Turning it off in the configuration does
		// not reset containers that already buffer.
		if (useBuffer) {
			Iterator<String> iter = tabs.keySet().iterator();
			while (iter.hasNext()) {
				String tabName = iter.next();
				TableTab tab = (TableTab) tabs.get(tabName);
				tab.getContainer().setUseBuffer(useBuffer, bufferDelay);
			}
		}
	}

	/**
	 * The <code>newaction</code> method is called from the New Action
	 * command.
	 */
	public void newaction() {
		NotificationContainer aContainer = getContainer(trsmgr
				.getString("$NotificationHistory.ALARMS"));
		if (aContainer != null) {
			AxxTableModel aModel = (AxxTableModel) aContainer.getModel();
			if (aModel != null) {
				aModel.removeAll();
			}
		}
		NotificationContainer eContainer = getContainer(trsmgr
				.getString("$NotificationHistory.EVENTS"));
		if (aContainer != null) {
			AxxTableModel eModel = (AxxTableModel) eContainer.getModel();
			if (eModel != null) {
				eModel.removeAll();
			}
		}

		NotificationContainer pContainer = getContainer(trsmgr
				.getString("$NotificationHistory.PROTECTION_SWITCHES"));
		if (pContainer != null) {
			AxxTableModel pModel = (AxxTableModel) pContainer.getModel();
			if (pModel != null) {
				pModel.removeAll();
			}
		}

		showListSelectionInfo();
	}

	/**
	 * The <code>stop</code> method is called from the Stop action
	 */
	public void stop() {
		AppThread t = appContext.get(AppThread.class);
		if (t != null) {
			t.cancelCurrent(false);
		}
		setStatusText(trsmgr.getString("$NotificationHistory.OPERATION_CANCELLED"));
	}

	/**
	 * Remember columns for current selected tab
	 */
	protected void saveCurrentColumnSetup() {
		if (lastPage != null) {
			Object last = tabs.get(lastPage);
			if (last == null) {
				last = scrollBar.getTab(lastPage);
			}
			if (last instanceof AxxTableTabPage) {
				((AxxTableTabPage) last).storeColumns(table);
			} else if (last instanceof TableTab) {
				((TableTab) last).update(table);
			}

		}
	}

	/**
	 * A context has changed. Special interest: filename. Set the title to the
	 * filename
	 * 
	 * @param e
	 *            the event
	 */
	public void contextChanged(ContextChangeEvent e) {
		if (e.getId().equals("filename")) {
			// Only events of type 1 update the title.
			if (e.getType() == ContextChangeEvent.OBJECT_CHANGED) {
				setFileName(e.getObject().toString());
			}
		}
	}

	/**
	 * Set params and refresh if configured to do so.
	 */
	public void setParams(Env env) {
		// An NE passed in the parameters replaces the current one. An absent "ne" keeps the
		// previous value.
		String neStr = env.getString("ne");
		if (neStr != null) {
			ne = MOID.createMOID(neStr);
		}

		if (refreshOnInit()) {
			refresh();
		}
	}

	/**
	 * Get params
	 */
	public Env getParams(Env env) {
		return null;
	}

	/**
	 * Set filter (and query)
	 * 
	 * @param filter
	 *            the filter
	 */
	public void setFilter(NotificationFilter filter) {
		neQuery = false;
		currentFilter = filter;
		refresh();
	}

	/**
	 * Short form of file name
	 * 
	 * @param fileName
	 *            the full file name
	 * @return the file name without its directory
	 */
	protected String getShortFileName(String fileName) {
		return new File(fileName).getName();
	}

	/**
	 * This is set by the data-type callback while a file is parsed, and reset to null after every
	 * open so the next file starts clean.
	 */
	String dataType = null;

	/**
	 * NotificationHistoryFileOperations - class to handle saving/reading of files
	 */
	private class NotificationHistoryFileOperations extends XMLTableFileOperations {
		/**
		 * Parser used to read history files
		 */
		AxxSimpleXmlParser simpleXmlParser = new AxxSimpleXmlParser();

		/**
		 * public NotificationHistoryFileOperations constructor
		 * 
		 * @param appContext
		 *            the current application context
		 */
		public NotificationHistoryFileOperations(ApplicationContext appContext) {
			super(appContext, HISTORY);
		}

		/**
		 * Invoked when opening a file. Loads the file into a new tab.
		 * 
		 * @param location
		 *            the file name
		 */

		public void open(String location) {

			try {

				ICallback callback = new ICallback() {
					public void call(Object data) {
						// Only the first data type reported by the parser is kept. Underscores are
						// turned back into spaces, so "Protection_Switches" matches PROTECTION.
						if (dataType == null) {
							dataType = ((String) data).replace('_', ' ');
						}
					}
				};

				FileReader fr = new FileReader(location);
				simpleXmlParser.parse(new DataTypeHandler(callback), fr);
				fr.close();
			} catch (Throwable t) {
				Logger.getLogger().error(
						trsmgr.getString("$NotificationHistory.CAN_NOT_READ_DATATYPE"), t);
			}

			String shortName = getShortFileName(location);

			// Files whose data type is missing or unknown are rejected before any tab is created.
			if (dataType == null
					|| (!dataType.equals(ALARMS) && !dataType.equals(EVENTS) && !dataType.equals(PROTECTION))) {
				String msg = trsmgr.getString("$NotificationHistory.UNABLE_TO_LOAD_FILE");
				appContext.warn(msg + location);
				appContext.getDesktopWindow()
						.showErrorDialog(
								trsmgr
										.getString("$NotificationHistory.MAIN_XML_NOT_RECOGNIZED1")
										+ dataType
										+ trsmgr
												.getString("$NotificationHistory.MAIN_XML_NOT_RECOGNIZED2")
										+ " " + location);
				dataType = null;
			} else {
				boolean refresh = false;
				boolean open = true;
				// A file with the same short name is already open. It is replaced only if the user
				// confirms, and otherwise nothing is loaded.
				if (scrollBar.isTabExisting(shortName)) {
					refresh = showBooleanWarningDialog(trsmgr
							.getString("$NotificationHistory.A_FILE_WITH_THE_NAME_IS_OPEN"));
					open = refresh;
					if (refresh) {
						// first select the specific tab
						setSelectedPage(shortName);
						// then delete it
						closeTab();
					}
				}
				if (open) {
					// The page matching the data type is selected first, so its column layout is
					// in the table when the new tab stores its columns.
					setSelectedPage(dataType);

					AxxTableModel model = new AxxTableModel();
					AxxTableTabPage tab = new AxxTableTabPage(null, shortName, shortName + dataType,
							model);
					tab.storeColumns(table);
					scrollBar.addPage(tab);
					setSelectedPage(shortName);

					appContext.add(HISTORY, model);
					// The model id uses the underscore form that is written to the file, which is
					// the reverse of the replace done in the callback.
					super.setModelId(new String[] {dataType.replace(' ', '_')});
					try {
						super.open(location, simpleXmlParser);
					} catch (Throwable t) {
						String msg = trsmgr.getString("$NotificationHistory.UNABLE_TO_LOAD_FILE");
						appContext.error(msg + location, t);
						appContext.getDesktopWindow().showErrorDialog(msg + "\n" + location);
					}
				}
				dataType = null;
			}
		}

		/**
		 * Save the selected tab to a file.
		 * 
		 * @param file
		 *            the name of the file
		 * @see no.dravivio.client.gui.template.IFileOperations#save(java.lang.String)
		 */
		public void save(String file) {
			AxxSimpleTabPage selectedTab = scrollBar.getSelectedTab();
			String name = selectedTab.getName();
			String configName = null;

			if (name.equals(trsmgr.getString("$NotificationHistory.ALARMS"))) {
				configName = ALARMS;
			} else if (name.equals(trsmgr.getString("$NotificationHistory.EVENTS"))) {
				configName = EVENTS;
			} else if (name.equals(trsmgr.getString("$NotificationHistory.PROTECTION_SWITCHES"))) {
				configName = PROTECTION;
			}

			// Only the built-in pages can be saved. Duplicated or loaded tabs have no
			// configuration name, so nothing is written for them.
			if (configName != null) {
				super.setModelId(new String[] {configName});
				super.save(file, new String[] {configName.replace(' ', '_')});
			}
		}
	}

}
