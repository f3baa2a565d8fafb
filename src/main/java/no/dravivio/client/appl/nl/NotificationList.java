package no.dravivio.client.appl.nl;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.Timer;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import no.dravivio.bs.BSLookup;
import no.dravivio.client.appl.nl.cmd.AckAction;
import no.dravivio.client.appl.nl.cmd.ClearAction;
import no.dravivio.client.appl.nl.cmd.CommentAction;
import no.dravivio.client.appl.nl.cmd.RemoveAction;
import no.dravivio.client.appl.nl.op.GetCurrentListOperation;
import no.dravivio.client.gui.AppOperation;
import no.dravivio.client.gui.AxxCheckBoxMenuItem;
import no.dravivio.client.gui.AxxMenu;
import no.dravivio.client.gui.AxxMenuBar;
import no.dravivio.client.gui.AxxScrollPane;
import no.dravivio.client.gui.AxxTabScrollBar;
import no.dravivio.client.gui.Client;
import no.dravivio.client.gui.DesktopWindow;
import no.dravivio.client.gui.ResizeArea;
import no.dravivio.client.gui.StatusLabel;
import no.dravivio.client.gui.Statusbar;
import no.dravivio.client.gui.Toolbar;
import no.dravivio.client.gui.ToolbarConstraints;
import no.dravivio.client.gui.ToolbarContainer;
import no.dravivio.client.gui.VisibilityButtonModel;
import no.dravivio.client.gui.action.AxxAction;
import no.dravivio.client.gui.table.AxxMessageCell;
import no.dravivio.client.gui.table.AxxTable;
import no.dravivio.client.gui.table.AxxTableModel;
import no.dravivio.client.gui.table.TableManager;
import no.dravivio.client.gui.table.cmd.PrintAction;
import no.dravivio.client.gui.template.IRefreshOperations;
import no.dravivio.client.gui.template.TableWindow;
import no.dravivio.client.gui.template.cmd.RefreshAction;
import no.dravivio.client.util.GUIUtil;
import no.dravivio.client.util.MgtUtil;
import no.dravivio.common.Env;
import no.dravivio.common.ICallback;
import no.dravivio.common.IContextProvider;
import no.dravivio.common.lang.TranslationManager;
import no.dravivio.common.resource.ResourceService;
import no.dravivio.mgt.MBeanException;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDList;
import no.dravivio.mgt.ManagementServer;
import no.dravivio.mgt.OperationException;
import no.dravivio.mgt.RID;
import no.dravivio.mgt.funcfac.FunctionException;
import no.dravivio.mgt.funcfac.FunctionFactoryMBean;
import no.dravivio.mgt.notification.NotificationHandler;
import no.dravivio.mgt.notification.NotificationType;
import no.dravivio.mgt.notification.Severity;
import no.dravivio.mgt.notification.filter.NotExprFilter;
import no.dravivio.mgt.notification.filter.ScopeFilter;
import no.dravivio.mgt.notification.filter.TypeFilter;

/**
 * The main Notification List application, containing the main logic
 *
 */
@SuppressWarnings("serial")
public class NotificationList extends TableWindow
    implements IContextProvider, IRefreshOperations, IPageSelection, NotificationListConstants {

    private static final String DIVIDERPOS = "dividerpos";
    private static final String TITLE = "$NotificationList.NOTIFICATION_LIST";

    public Map<String, TableTab> tabs = new HashMap<String, TableTab>(); // page-name to tab
    // Feature: dynamically add tab functionality. We need to resize and hide the last alarm panel
    // and add a some sort of close button to the tabs in that case.

    public static final String CURRENT = TranslationManager.getInstance().getString("$NotificationList.CURRENT");
    public static final String EVENTS = TranslationManager.getInstance().getString("$NotificationList.EVENT_TRACE");
    public static final String TRACE = TranslationManager.getInstance().getString("$NotificationList.ALARM_TRACE");
    public static final String PROTECTION = TranslationManager.getInstance().getString("$NotificationList.PROTECTION_SWITCH_TRACE");

    public static final String CURRENT_CONFIGNAME = "Current";
    public static final String EVENTS_CONFIGNAME = "Event Trace";
    public static final String TRACE_CONFIGNAME = "Alarm Trace";
    public static final String PROTECTION_CONFIGNAME = "Protection Switch Trace";

    // The alarm container associated with the current page
    NotificationContainer currentContainer = null;

    // The name of the page we left...
    String lastPage;

    // An alias for our empty table (the one in the scroll pane) - much easier than using getTable() etc.
    AxxTable alarmTable = getTable();

    // An alias for our scroll pane
    AxxScrollPane scrollPane = (AxxScrollPane) getScrollPane();

    // Special scroll bar with our table tabs
    AxxTabScrollBar scrollBar = new AxxTabScrollBar();

    // Alarm generator for testing
    AlarmGenerator generator;

    // Main panel in the south of this window
    SingleAlarmPanel singleAlarmPanel = new SingleAlarmPanel();

    // Check box menu item controlling the visibility of the last alarm panel
    JCheckBoxMenuItem lastAlarmCheck;

    // Our "alarm menu"
    private AxxMenu alarmMenu = new AxxMenu("Alarm");

    private boolean resyncRefresh = false; // used to turn refresh from modifying scope or triggering a resynch
    private boolean showOps = false; // used to add/remove ACK and comments operations/toolbar (HTA?)
    private boolean showFilter = false; // used to add/remove filter toolbar (HTA?)
    private boolean showRemove = false; // used to add removal of unacked presumed auto-cleared alarms to toolbar/popupmenu. (HTA?)

    private boolean maxAlarmsWarning = false; // used to control the maximum number of alarms in the alarm tab warning status bar logic
    private boolean maxEventsWarning = false; // same as above for event trace
    private int bufferDelay = 3000; // number of millis between buffer flushes... could be configurable?
    private boolean useBuffer = true;

    private Env config;
    private Map<Object, Object> severityColors;

    private int blinkMax = 7;
    private int blinkCount = 0;
    private boolean toggleBlink = false;

    // Our own? It does currently contain the context help stuff (could be moved to AlarmOperations)
    // We can also move generic stuff from ACK and such here...
    private IAlarmOperations alarmOperations = new AlarmOperations(this); // our alarm operations handler in this application...

    private FilterToolbar filterToolbar;

    private int iteratorCount = 5;

    private boolean showProtection = false; // pr. configuration is not protscheme allowed for all...

    // initialize UI elements
    @Override
    public void initUI() {
        // Registered so other parts of the application can reach the alarm operations through the
        // context.
        appContext.add("alarmops", alarmOperations);

        // we want 'native' title bar... same as in initToolbar... better way?
        setTitle(NotificationList.TITLE);
        if (MgtUtil.isCraft()) {
            showProtection = MgtUtil.getInstance().isFeatureEnabled("protswitchevents");
        } else {
            showProtection = true; // override for ipcontroll!!!
        }

        viewMenu = getViewMenu();
        lastAlarmCheck = new AxxCheckBoxMenuItem("$NotificationList.LAST_ALARM", true);
        // The visibility model ties the check box state to the panel's visibility.
        lastAlarmCheck.setModel(new VisibilityButtonModel(singleAlarmPanel));
        viewMenu.add(lastAlarmCheck);

        // give a name and version!!!
        Env e = Env.getInstance();
        e.set(getId() + ".NAME", TITLE);
        e.set(getId() + ".VERSION", "1.0");

        singleAlarmPanel.setTableConfigMirror(alarmTable, scrollBar);

        // Logic for enabling/disabling actions, the table has to be setup...
        setCaptionIcon(ResourceService.getInstance().getImage("hw/Alarm.gif"));
        // The action enable logic needs the table in the context, so it is added before Ack and
        // Comment are disabled.
        appContext.add("table", getTable());
        appContext.setActionEnabled(AckAction.class, false);
        appContext.setActionEnabled(CommentAction.class, false);

        // Setup the visible actions (with their menu items)
        initUI(NotificationListApplicationContext.ACTIONS);
        getViewMenu(viewMenu);
        add(scrollPane, BorderLayout.CENTER);
        add(singleAlarmPanel, BorderLayout.SOUTH);
        try {
            // get the severity colors
            FunctionFactoryMBean ffm = (FunctionFactoryMBean) BSLookup.getFunctionFactoryMBean();
            // The map is keyed by severity; the blink timers read the critical color from it.
            severityColors = ffm.getFunctionMap("Standard Alarm Coloring"); // ax200 mask2
        } catch (FunctionException e1) {
            log.error("Unable to get severity colors!", e1);
            // will just result in null pointers, but to be safe...
            severityColors = new HashMap<Object, Object>();
        }
        appContext.add(NotificationList.class.toString(), this);
        appContext.add("TableForPrinting", getTable());
    }

    public Env getConfig() {
        log.debug("getConfig");
        Env cfg = new Env();
        // The selected tab will also be saved here
        String page = scrollBar.getSelectedName();
        // Calling pageSelected with the page already shown saves the current column layout and
        // filter state into its TableTab before the tabs are read below.
        pageSelected(page); // This is for saving it... TODO: add a get instead of this hack...

        Iterator<String> i = tabs.keySet().iterator();
        while (i.hasNext()) {
            String tabName = i.next();
            TableTab tab = tabs.get(tabName);
            Env filterData = tab.getFilterData();
            cfg.set(tabName + "-filters", filterData);
        }
        if (showFilter) {
            cfg.set("selectedFilter", filterToolbar.getSelected());
        }
        cfg.set("lastAlarm", new Boolean(lastAlarmCheck.isSelected()));
        cfg.set(DIVIDERPOS, new Integer(scrollBar.getDividerLocation()));
        return cfg;
    }

    public void setConfig(Env env) {
        config = env;
        // Defaults apply when the configuration lacks a key; buffer and iterator values keep their
        // field defaults.
        resyncRefresh = env.getBoolean("functions.resyncRefresh", false);
        showOps = env.getBoolean("functions.operations", true); // ax200 pr default true, but only show if not htabound operation...
        showFilter = env.getBoolean("functions.filter", true); // ax200 pr default true, but only show if not htabound operation...
        showRemove = env.getBoolean("functions.remove", false);

        useBuffer = env.getBoolean("buffer.use", useBuffer);
        bufferDelay = env.getInt("buffer.delay", bufferDelay);
        iteratorCount = env.getInt("iteratorsize", iteratorCount); // TODO Move to NotificationContainer??

        // Set up the last alarm panel
        Env lastAlarmParams = env.getEnv("lastalarm");
        singleAlarmPanel.setParams(lastAlarmParams);

        // init() needs the configuration stored above, since addTab reads it through initConfig.
        init(); // should be moved to initUI?

        // Get the configuration used by the alarm table - would be nicer to have this going through the container...
        Env curConfig = TableManager.getInstance().getConfig("Alarms-Current");
        singleAlarmPanel.setConfig(curConfig); // basically used for translation

        // Note similarity between this and pageSelected...
        String page = scrollBar.getSelectedName();
        // Assumes the scroll bar's selected name is a key in tabs; init() adds the tabs and
        // selects index 0, so it must run before this lookup.
        TableTab selectedTab = tabs.get(page);
        selectedTab.set(alarmTable);

        // Note that filter toolbar will update the filter data on selection. Hence, the order of retrieving stuff...
        // filter config
        if (showFilter) {
            Iterator<String> i = tabs.keySet().iterator();
            while (i.hasNext()) {
                String tabName = i.next();
                Env filterData = env.getEnv(tabName + "-filters");
                TableTab tab = tabs.get(tabName);
                tab.setFilterData(filterData); // will add filter config to container.
                // Reapplies the configuration after filter data is set, so the container's max
                // rows are updated.
                tab.initConfig(config); // update max rows for container...
            }
            // Passing null and false keeps each tab's stored selection; the per-tab filter data
            // must be loaded first, because the toolbar writes filter data back on selection.
            filterToolbar.setConfig(selectedTab.getFilterData(), null, false); // do not change stored selection
            filterToolbar.setFilter(env.getString("selectedFilter")); // the filter in force at Exit
        }
        boolean la = env.getBoolean("lastAlarm", true);
        // Note: order here is important in order to make pack function behave in pr components
        // TODO: more research needed...
        singleAlarmPanel.setVisible(la);
        scrollBar.setDividerLocation(env.getInt(DIVIDERPOS, 200));

        // a bit silly start, but...
        setNeScopeToAll();

        // The remove listener is installed only when removal is shown and MgtUtil.isCraft() is
        // true.
        if (showRemove && MgtUtil.isCraft()) {
            table.getSelectionModel().addListSelectionListener(removeUpdateListener);
        }
    }

    ListSelectionListener removeUpdateListener = new ListSelectionListener() {
        public void valueChanged(ListSelectionEvent e) {
            boolean enable = false;
            String page = scrollBar.getSelectedName();
            // Remove is only considered on the Current page.
            if (page.equals(CURRENT)) {
                int[] rows = table.getSelectedRows();
                if (rows != null) {
                    // check if any of the rows cannot be removed by current user...
                    AxxTableModel model = (AxxTableModel) table.getModel();
                    int col = model.getColumnIndex("Clearable");
                    if (col > -1) {
                        for (int r = 0; r < rows.length; r++) {
                            Boolean b = (Boolean) model.getValueAt(rows[r], col);
                            // Remove is enabled when at least one selected row has Clearable
                            // false; the column value must be a Boolean.
                            if (!b.booleanValue()) {
                                enable = true;
                                break;
                            }
                        }
                    }
                }
            }
            appContext.setActionEnabled(RemoveAction.class, enable);
        }
    };

    public void refresh() {
        String page = scrollBar.getSelectedName();
        if (page.equals(CURRENT)) {
            if (resyncRefresh) {
                MOID ne = (MOID) Env.getInstance().getObject("EQUIPMENT.MOID");
                if (ne != null) {
                    try {
                        doSoftAlarmSynch(ne.getResourceId());
                    } catch (OperationException e) {
                        log.error("Unable to trigger alarm resynch!", e);
                    } catch (MBeanException e) {
                        log.error("Unable to trigger alarm resynch!", e);
                    }
                }
            } else {
                // Re-registers with all NEs, which clears the list before the new iteration.
                setNeScopeToAll(); // will re-register with current scope and clear list before iteration
            }
        }
    }


    /**
     * Do a soft alarm synchronization
     * @param rid the resource id of the NE
     * @throws OperationException if the management server returns an exception
     * @throws MBeanException if the invocation fails
     */
    public static void doSoftAlarmSynch(RID rid) throws OperationException, MBeanException {
        ManagementServer server = MgtUtil.getInstance().getMgtService();
        MOID alarmMoid = new MOID("no.dravivio.im.Alarms", "alarms", rid);
        // Invokes softResync on the alarms object of the given resource; no arguments are passed.
        server.invoke(alarmMoid, "softResync", null, null);
    }


    /**
     * Reseat the scope and reinitiate the iteration
     */
    public void setNeScopeToAll() {
        // A null list gives a scope over all NEs.
        setNeScope((MOIDList) null);
    }


    /**
     * Reseat the scope (subscription) and reiterate on notifications
     * @param neList a list of NEs to subscribe to
     */
    public void setNeScope(MOIDList neList) {
        // Hides the warning that reselectCallback shows.
        NotificationListApplicationContext.showWarning(appContext, false); // hide the warning

        // get the containers
        NotificationContainer current = getContainer(CURRENT);
        NotificationContainer events = getContainer(EVENTS);
        NotificationContainer trace = getContainer(TRACE);
        NotificationContainer prot = null;
        if (showProtection) // only when protection switch events are shown
            prot = getContainer(PROTECTION);

        // remove old registration
        NotificationHandler handler = MgtUtil.getInstance().getNotificationHandler();
        if (handler != null) {
            // Each container is removed before it is added again below, so it is never registered
            // twice with the handler.
            handler.removeNotificationListener(current);
            handler.removeNotificationListener(events);
            handler.removeNotificationListener(trace);
            if (showProtection)
                handler.removeNotificationListener(prot);
        }

        // clear containers
        singleAlarmPanel.clearCurrent();
        // The current list is emptied before the new subscription and iteration start, so the
        // alarms fetched again are not added next to the old ones.
        current.removeAllAlarms();
        current.setMode(NotificationContainer.MODE_GETTING_ACTIVE);
        if (useBuffer)
            current.setUseBuffer(useBuffer, bufferDelay);

        // The scope filter uses the same notification type that init() passes to addTab for the
        // CURRENT and TRACE tabs; a null neList means all NEs.
        ScopeFilter scope = new ScopeFilter(NotificationType.NT_ALARM, neList);

        // install new registration and start getting alarms
        if (handler != null) {
            handler.addNotificationListener(current, scope, null);
            // The events tab gets its own scope with the type used for its tab, restricted to the
            // same NE list.
            ScopeFilter eventScope = new ScopeFilter(NotificationType.NT_EVENT, neList);
            handler.addNotificationListener(events, eventScope, null);
            handler.addNotificationListener(trace, scope, null);
            if (showProtection) { // ax200 reduce pr... not needed on IPC, but maybe a filter and a separate node?
                // Registered only when the protection tab exists; otherwise prot is null.
                ScopeFilter protScope = new ScopeFilter(NotificationType.NT_PROTECTION_SWITCH, neList);
                handler.addNotificationListener(prot, protScope, null);
            }
        }

        // start the iteration
        appContext.addOp(new GetCurrentListOperation(scope, iteratorCount));
    }

    /*
     * Reseat the subscription using the given filter expression and reiterate on notifications.
     * Events and protection switches are registered by type only.
     */
    public void setNeScope(NotExprFilter scope) {
        // get the containers
        NotificationContainer current = getContainer(CURRENT);
        NotificationContainer events = getContainer(EVENTS);
        NotificationContainer trace = getContainer(TRACE);
        NotificationContainer prot = null;
        if (showProtection)
            prot = getContainer(PROTECTION);

        // remove old registration
        NotificationHandler handler = MgtUtil.getInstance().getNotificationHandler();
        if (handler != null) {
            handler.removeNotificationListener(current);
            handler.removeNotificationListener(events);
            handler.removeNotificationListener(trace);
            if (showProtection)
                handler.removeNotificationListener(prot);
        }

        // clear containers
        singleAlarmPanel.clearCurrent();
        current.removeAllAlarms();
        current.setMode(NotificationContainer.MODE_GETTING_ACTIVE);
        if (useBuffer)
            current.setUseBuffer(useBuffer, bufferDelay);

        // install new registration and start getting alarms
        if (handler != null) {
            handler.addNotificationListener(current, scope, null);
            // Events and protection switches are filtered by type only; the expression filter
            // applies just to the alarm containers.
            handler.addNotificationListener(events, new TypeFilter(NotificationType.NT_EVENT), null);
            handler.addNotificationListener(trace, scope, null);
            if (showProtection)
                handler.addNotificationListener(prot, new TypeFilter(NotificationType.NT_PROTECTION_SWITCH), null);
        }

        // get the current list and start iteration
        appContext.addOp(new GetCurrentListOperation(scope, iteratorCount));
    }
    
    


    public NotificationContainer getContainer(String name) {
        TableTab tt = tabs.get(name);
        if (tt != null)
            return tt.getContainer();
        return null;
    }


    /**
     * Create a new tab
     */
    private TableTab addTab(String name, String configName, int notificationType, int mode) {
        TableTab tt = new TableTab(name, configName, notificationType);
        tt.initConfig(config);
        tt.getContainer().setMode(mode);
        tabs.put(name, tt);
        scrollBar.addPage(name);
        // Each tab blinks on changes of its own container.
        tt.getContainer().addPropertyChangeListener(new ModelListener(name));
        return tt;
    }


    public void init() {
        setTitle(TITLE);
        setSize(800, 300);

        TableTab tt = addTab(CURRENT, CURRENT_CONFIGNAME, NotificationType.NT_ALARM,
            NotificationContainer.MODE_NORMAL);
        NotificationContainer alarmContainer = tt.getContainer();
        singleAlarmPanel.setNotificationContainer(alarmContainer);
        // The last alarm panel shows the Current container and gets its echoes.
        alarmContainer.setEchoListener(singleAlarmPanel);
        addTab(EVENTS, EVENTS_CONFIGNAME, NotificationType.NT_EVENT, NotificationContainer.MODE_TRACE);
        addTab(TRACE, TRACE_CONFIGNAME, NotificationType.NT_ALARM, NotificationContainer.MODE_TRACE);
        if (showProtection)
            addTab(PROTECTION, PROTECTION_CONFIGNAME, NotificationType.NT_PROTECTION_SWITCH, NotificationContainer.MODE_TRACE);
        // ax200 TODO: may introduce "dynamic" properties tabs... how? could add node each time a new property is found in
        // scope during inital getCurrentList...
        // TODO: Stop blinking if selected, what is a good workflow for this? Row sel, node sel, refresh...?

        // Must be localtion aware what "completed" loading/filling list means...
        alarmContainer.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                // These type strings must match the labels tested in clearWarning and
                // startMaxReachedWarning.
                String type = CURRENT_CONFIGNAME;
                if ("MAX".equals(evt.getPropertyName()))
                    startMaxReachedWarning(type);
                else if ("NORMAL".equals(evt.getPropertyName()))
                    clearWarning(type);
                else
                    updateStatus();
            }
        });
        NotificationContainer eventsContainer = getContainer(EVENTS);
        eventsContainer.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                String type = "Events";
                if ("MAX".equals(evt.getPropertyName()))
                    startMaxReachedWarning(type);
                else if ("NORMAL".equals(evt.getPropertyName()))
                    clearWarning(type);
                else
                    updateStatus();
            }
        });

        initAlarmTable();
        setMainFocus(alarmTable);

        scrollBar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                String page = scrollBar.getSelectedName();
                pageSelected(page);
            }
        });
        scrollPane.setHorizontalScrollBar(scrollBar);
        scrollBar.setSelectedIndex(0);
        initMenu(); // menu might depend on table and panel

        initOperationsToolbar();
        initStatusbar();

        addAppFocus(getUI(), true); // make all know the location of the "owner" of the app focus stuff

        alarmTable.installDefaultFocusListener();

        alarmTable.addFocusListener(new FocusListener() {
            public void focusLost(FocusEvent e) {
                // Losing focus clears the selection, which through selectionListener disables Ack
                // and Comment; not to a window of its own, such as the comment dialog.
                if (!e.isTemporary())
                    alarmTable.getSelectionModel().clearSelection();
            }

            public void focusGained(FocusEvent e) {
            }
        });
        appContext.setContextSensitiveHelp(null, null, null, appContext.getBaseContextId());
    }

    ICallback reselectCallback = new ICallback() {
        public void call(Object data) {
            NotificationListApplicationContext.showWarning(appContext, true);
        }
    };

    MOIDList lastCompleteList;

    /**
     * Setup the toolbar
     */
    private void initOperationsToolbar() {
        DesktopWindow oldParent = parent;
        // Clearing parent makes the toolbars below attach to this application window instead of a
        // component-specific bar; parent is restored at the end of the method.
        parent = null; // prevent specifig toolbars to be shown for this component - must be on the app top all the time...
        Toolbar opToolbar = null;
        if (showOps) {
            opToolbar = new Toolbar("NotificationList", "NotificationList");

            //    Toolbar buttons to add ACK|Comment actions
            if (showOps) {
                opToolbar.add(appContext.getAction(AckAction.class));
                opToolbar.add(appContext.getAction(CommentAction.class));
                opToolbar.addSeparator();
            }
            addToolbar(opToolbar);
            opToolbar.setShowLabels(false);
        }

        if (showFilter) {
            filterToolbar = new FilterToolbar("Filter", "Filter", true, false);
            filterToolbar.setApplicationContext(appContext);
            appContext.add("filterComboPanel", filterToolbar);
            int xpos = 0;
            if (opToolbar != null) {
                // ax200 if no buttons are shown, add 0!?
                Dimension size = opToolbar.getPreferredSize();
                // The filter toolbar is placed 30 pixels right of the operations toolbar, or at 0
                // when that toolbar is absent.
                xpos = size.width + 30;
            }
            addToolbar(filterToolbar, new ToolbarConstraints(0, xpos));
            filterToolbar.setShowLabels(false);
        }
        ToolbarContainer tc = getToolbarContainer();
        if (tc != null) {
            if (GUIUtil.isAtLeastXP()) {
                // filterToolbar is null when showFilter is false.
                if (filterToolbar != null)
                    filterToolbar.setBorder(new EtchedBorder());
                tc.setBorder(new EmptyBorder(0, 0, 0, 0));
            }
            tc.setEnablePopupMenu(false);
            tc.setLocked(true);
        }
        parent = oldParent;
    }

    private void clearWarning(String label) {
        Timer t = null;
        String item = null;
        String toolTipText = null;
        String type = null;
        String extra = null;
        if (label.equals(CURRENT_CONFIGNAME)) {
            // Maps the label to its timer and status item; the labels must match the type strings
            // the container listeners pass in init().
            t = maxReachedTimer;
            item = "Total";
            toolTipText = "$NotificationList.TOTAL_ALARMS";
            type = "alarm";
            extra = "";
            maxAlarmsWarning = false;
        } else if (label.equals("Events")) {
            t = maxReachedEventsTimer;
            item = "TotalEvents";
            toolTipText = "$NotificationList.TOTAL_EVENTS";
            type = "event";
            extra = "Refresh list to see older items that were removed.";
            maxEventsWarning = false;
        }
        // Stopping a timer that is not running has no effect, so this is also safe when no blink
        // is in progress.
        if (t != null)
            t.stop(); // stops only if running!!!

        StatusLabel l = (StatusLabel) getStatusbar().getItem(item);
        l.setBackground(SystemColor.control); // do not use opaque
        l.setToolTipText(toolTipText);

        String text = TranslationManager.getInstance().getFormattedString("$NotificationList.COUNT_INFO",
            new Object[] { type, extra });
        setStatusText(text);
    }


    private void startMaxReachedWarning(String label) {
        // Both timers share blinkCount and toggleBlink, so starting one warning restarts the blink
        // sequence of the other.
        blinkCount = 0;
        toggleBlink = false;
        Timer t = null;
        // The flag prevents a repeated MAX event from restarting the blink while the warning is
        // already active; clearWarning resets it.
        if (label.equals(CURRENT_CONFIGNAME) && !maxAlarmsWarning) {
            t = maxReachedTimer;
            maxAlarmsWarning = true;
        } else if (label.equals("Events") && !maxEventsWarning) {
            t = maxReachedEventsTimer;
            maxEventsWarning = true;
        }
        if (t != null) {
            t.stop();
            // Repeats are needed for the blink; the tick handler stops the timer once blinkCount
            // passes blinkMax. With blinkMax 7 and 500 ms ticks this means 8 ticks, about 4
            // seconds.
            t.setRepeats(true);
            t.start();
        }
    }

    private class ModelListener implements PropertyChangeListener {
        private String name;


        public ModelListener(String name) {
            this.name = name;
        }


        public void propertyChange(PropertyChangeEvent evt) {
            // Any property change on a tab's container makes its tab blink in the scroll bar.
            scrollBar.blinkPage(name);
        }
    }


    private Timer maxReachedTimer = new Timer(500, new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            StatusLabel l = (StatusLabel) getStatusbar().getItem("Total");
            l.setOpaque(true);
            if (toggleBlink)
                l.setBackground((Color) severityColors.get(Severity.SEVERITY_CRITICAL)); // make sure to have setOpaque!!!
            else
                l.setBackground((SystemColor.control)); // do not use opaque
            l.repaint();
            l.setToolTipText("Total alarms (Maximum exceeded)"); // TODO how?
            setStatusText("Warning: The maximum number of Current alarms has been exceeded, the oldest items (by id) are removed.");
            toggleBlink = !toggleBlink;
            blinkCount++;
            // Stops blinking; the label keeps whatever background the last tick set.
            if (blinkCount > blinkMax)
                maxReachedTimer.stop();
        }
    });

    private Timer maxReachedEventsTimer = new Timer(500, new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            StatusLabel l = (StatusLabel) getStatusbar().getItem("TotalEvents");
            l.setOpaque(true);
            if (toggleBlink)
                l.setBackground((Color) severityColors.get(Severity.SEVERITY_CRITICAL)); // make sure to have setOpaque!!!
            else
                l.setBackground((SystemColor.control)); // do not use opaque
            l.repaint();
            l.setToolTipText("Total events (Maximum exceeded)");
            setStatusText("Warning: The maximum number of events has been exceeded, the oldest items (by id) are removed.");
            toggleBlink = !toggleBlink;
            blinkCount++;
            if (blinkCount > blinkMax)
                maxReachedEventsTimer.stop();
        }
    });
    
    
    public void setSelectedPage(String tab) {
        scrollBar.setSelectedName(tab);
    }


    public void pageSelected(String page) {
        try {
            // The last alarm panel follows model changes only while the Current page is shown; it
            // is switched back on further down.
            if (!page.equals(CURRENT)) {
                singleAlarmPanel.setAcceptModelChanges(false);
            }
            AxxAction refreshAction = appContext.getAction(RefreshAction.class);
            // Refresh acts only on the Current page.
            refreshAction.setEnabled(page.equals(CURRENT));

            // Save config data before selecting new
            if (lastPage != null) {
                TableTab tt = tabs.get(lastPage);
                tt.update(alarmTable);
                if (filterToolbar != null) {
                    // getConfig -> get("Filter", "Values")
                    Env filterConfig = filterToolbar.getConfig();
                    tt.setFilterData(filterConfig);
                    tt.setLastSelectedFilter(filterToolbar.getSelected());
                }
            }
            // Extract new stuff
            TableTab selectedTab = tabs.get(page);
            currentContainer = selectedTab.getContainer();
            lastPage = page;
            // The single shared table is reconfigured for the selected tab.
            selectedTab.set(alarmTable); // added here because we want to have it non-storing mode...
            setMaxRows(selectedTab.getMaxRows());

            // Update filter using config. Note: if we are changing pages now, the config should be saved from
            // the old... This will happen due to TabListener logic
            //
            if (filterToolbar != null) {
                Env filterConfig = selectedTab.getFilterData();
                String lastSelected = selectedTab.getLastSelectedFilter();
                filterToolbar.setConfig(filterConfig, lastSelected, true); // store any changes
            }
            alarmTable.repaint();

            // Various stuff...
            updateStatus();
            if (page.equals(CURRENT)) {
                singleAlarmPanel.setAcceptModelChanges(true);
            } else {
                appContext.setActionEnabled(AckAction.class, false);
                appContext.setActionEnabled(CommentAction.class, false);
            }
            // Clear is offered only on the trace pages, never on Current.
            appContext.setActionEnabled(ClearAction.class, !page.equals(CURRENT));
            super.showListSelectionInfo();

            // attach the current container to application context
            appContext.add("handler", selectedTab.getContainer());
            appContext.add("index", "Id");

            // used by printing
            appContext.add("selectedtab", selectedTab);
        } catch (Throwable t) {
            log.error("Page selection failed!", t);
        }
    }


    private void initAlarmTable() {
        initRenderers(alarmTable);
        singleAlarmPanel.initRenderers();
        alarmTable.setAllowMoveColumn(true);
        alarmTable.setAllowSorting(true);
        alarmTable.setAlternateBackground(true);
        alarmTable.getSelectionModel().addListSelectionListener(selectionListener);
        if (GUIUtil.IS_XP_OR_LATER) {
            scrollPane.setBorder(new EmptyBorder(0, 0, 0, 0));
        }
    }


    public static void initRenderers(AxxTable alarmTable) {
        // False is passed so the default cells also suit the last alarm panel, which shares these
        // renderers.
        alarmTable.installDefaultCells(false); // false must be passed due to LastAlarm Panel
        AxxMessageCell editor = new AxxMessageCell(true);
        alarmTable.addRenderer("NativeValues", editor);
        alarmTable.addEditor("NativeValues", editor);
    }


    private void initStatusbar() {
        Statusbar statusbar = new Statusbar("Alarm display");
        StatusLabel totalLabel = new StatusLabel("0", ResourceService.getInstance().getImage("tiny/Total.gif"),
            StatusLabel.LEFT);
        totalLabel.setPreferredSize(new Dimension(60, 18));
        totalLabel.setVerticalTextPosition(StatusLabel.CENTER);
        totalLabel.setHorizontalTextPosition(StatusLabel.RIGHT);
        totalLabel.setToolTipText("Total alarms");
        statusbar.add("Total", totalLabel);

        StatusLabel totalEventLabel = new StatusLabel("0", ResourceService.getInstance().getImage("tiny/TotalEvents.gif"),
            StatusLabel.LEFT);
        totalEventLabel.setPreferredSize(new Dimension(60, 18));
        totalEventLabel.setVerticalTextPosition(StatusLabel.CENTER);
        totalEventLabel.setHorizontalTextPosition(StatusLabel.RIGHT);
        totalEventLabel.setToolTipText("Total events");
        statusbar.add("TotalEvents", totalEventLabel);

        statusbar.add("RESIZE", new ResizeArea(this), 100);
        addStatusbar(statusbar);
    }

    private void initMenu() {
        JPopupMenu tablePopup = table.getPopupMenu();
        // Print goes to index 0 after Clear is inserted at 2, which shifts Clear to 3; the
        // separator then goes in at 2 between them.
        tablePopup.insert(appContext.getAction(ClearAction.class), 2);
        tablePopup.insert(appContext.getAction(PrintAction.class), 0);
        tablePopup.insert(new JSeparator(), 2);
        int pos = 0;
        if (showOps) {
            AxxMenuBar mb = getMenuBar();
            mb.add(alarmMenu, 2);
            alarmMenu.add(appContext.getAction(AckAction.class));
            alarmMenu.add(appContext.getAction(CommentAction.class));
            // Ack, Comment and Remove are inserted at the top in order, followed by one separator
            // when any of them is present.
            tablePopup.insert(appContext.getAction(AckAction.class), pos++);
            tablePopup.insert(appContext.getAction(CommentAction.class), pos++);
        }
        if (showRemove) {
            tablePopup.insert(appContext.getAction(RemoveAction.class), pos++);
        }
        if (showOps || showRemove)
            tablePopup.insert(new JSeparator(), pos++);
    }

    ListSelectionListener selectionListener = new ListSelectionListener() {
        public void valueChanged(ListSelectionEvent e) {
            String page = scrollBar.getSelectedName();
            // Ack and Comment need the Current page and at least one selected row.
            boolean enabled = page.equals(CURRENT) && alarmTable.getSelectedRowCount() > 0;
            appContext.setActionEnabled(AckAction.class, enabled);
            appContext.setActionEnabled(CommentAction.class, enabled);
        }
    };

    /**
     * Overriden in order to clean up properly
     */
    public void cleanUp() {
        super.cleanUp();

        if (generator != null)
            generator.stopIt();

        NotificationContainer current = getContainer(CURRENT);
        NotificationContainer events = getContainer(EVENTS);
        NotificationContainer trace = getContainer(TRACE);
        NotificationContainer prot = null;
        if (showProtection)
            prot = getContainer(PROTECTION);

        NotificationHandler handler = MgtUtil.getInstance().getNotificationHandler();
        if (handler != null) {
            handler.removeNotificationListener(current);
            handler.removeNotificationListener(events);
            handler.removeNotificationListener(trace);
            if (showProtection)
                handler.removeNotificationListener(prot);
        }
        // Containers may be null if their tab was never created.
        if (current != null)
            current.cleanUp();
        if (events != null)
            events.cleanUp();
        if (trace != null)
            trace.cleanUp();
        if (prot != null)
            prot.cleanUp();
        if (singleAlarmPanel != null)
            singleAlarmPanel.cleanUp();
    }

    void exitItem_actionPerformed() {
        dispose();
    }


    public void updateStatus() {
        NotificationContainer alarmContainer = getContainer(CURRENT);
        int acked = alarmContainer.getAckedCount();
        int total = alarmContainer.getTotalCount();
        int showing = alarmContainer.getFilterCount();

        // Show filtered items message in the filter toolbar
        if (filterToolbar != null) {
            // This count comes from the selected page's container, while the status items below
            // always use the Current container. For example total 10 and 7 shown gives 3 and the
            // plural text; exactly 1 uses the singular text.
            int f = currentContainer.getTotalCount() - currentContainer.getFilterCount();
            filterToolbar.setInformation(TranslationManager.getInstance().getFormattedString(
                (f != 1 ? "$NotificationList.FILTERED_MANY" : "$NotificationList.FILTERED_ONE"), new Object[] { f }));
        }

        // Filtered is total minus shown, Unacked is total minus acked; Total shows only the rows
        // passing the filter.
        setStatus("Filtered", "" + (total - showing));
        setStatus("Unacked", "" + (total - acked));
        setStatus("Total", "" + showing);

        NotificationContainer eventsContainer = getContainer(EVENTS);

        int totalEvents = eventsContainer.getTotalCount();
        setStatus("TotalEvents", "" + totalEvents);

        showListSelectionInfo();
        // If single is selected, it must be shown (async...)
        // TODO: How to handle that...
        // atm, single panel is hidden initially...
    }


    /**
     * Uses native format for columns as id... e.g.EQpt.EquipedType, NativeValues etc...
     */
    public String getContext(String id) {
        String res = table.getContext(id);
        if (res == null) {
            res = super.getContext(id); // status etc...
        }
        return res;
    }


    /**
     * Clear all events from table
     */
    public void clearEvents() {
        // Empties the container of the selected page, but always resets the events warning.
        NotificationContainer container = getContainer(scrollBar.getSelectedName());
        container.removeAllAlarms();
        clearWarning("Events");
        updateStatus();
    }


    /**
     * Main method
     *
     * @param args an array of command-line arguments
     */
    public static void main(String[] args) {
        Client.preInit(); // ax200 pr... dialog init?
        Client.runApplication(NotificationList.class);
    }

    public void stop() {
        if (GUIUtil.IS_XP_OR_LATER && GUIUtil.IS_XP_OR_LATER) {
            scrollPane.setBorder(new EmptyBorder(0, 0, 0, 0));
        }
    }


    /**
     * Mark and show the alarm according to id, after it has been loaded from a saveable group....
     */
    public void setSelectedAlarm(String id) {
        SelectAlarmCallback cb = new SelectAlarmCallback(id);
        // we always want this called at the end of the iteration
        AppOperation op = appContext.getAppThread().getCurrentOperation();
        // If an operation is running, selection waits for its callback; if it finished meanwhile,
        // the callback is run at once.
        if (op != null) {
            op.addCallback(cb);
            // ax200: Bit tricky situation. if the op fails, call is not executed
            // but if it is canceled, call is executed. DANGEROUS.
            op = appContext.getAppThread().getCurrentOperation(); // get again to be sure
            if (op == null)
                cb.call(null);
        } else {
            cb.call(null);
        }
    }


    class SelectAlarmCallback implements ICallback {
        String id;


        public SelectAlarmCallback(String id) {
            this.id = id;
        }


        public void call(Object o) {
            int tries = 0;
            // Retries up to 5 times, sleeping 1 second between tries, about 5 seconds at most, on
            // the calling thread; if the id never shows up nothing is selected.
            while (tries < 5) {
                // Switching to Current first ensures the shared table shows the alarms being
                // searched.
                setSelectedPage(CURRENT);
                AxxTableModel model = (AxxTableModel) table.getModel();
                int idx = model.getRowIndex("Id", id);
                if (idx > -1) {
                    table.setRowSelectionInterval(idx, idx);
                    table.setVisibleRow(idx);
                    break;
                } else {
                    tries++;
                    try {
                        Thread.sleep(1000L);
                    } catch (Exception ex) {
                    }
                }
            }
        }
    }
}
