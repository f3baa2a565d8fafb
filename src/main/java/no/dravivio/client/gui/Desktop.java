/*
 * Builds and runs the client's root window: initUI reads the desktop XML, then pulls the menu bar,
 * toolbar, status bar and split pane from the resource repository and assembles the frame. initUI
 * must run first, because it publishes the static instance, starts opThread and installs
 * DesktopFocusManager; cleanUp undoes those steps. setAppFocus records the active application in
 * appFocus and in Env "ACTIVE", then rebinds menu items and toolbar buttons to that application's
 * actions. getConfig and setConfig save and restore hidden applications, each application's
 * settings and the split divider positions.
 */
package no.dravivio.client.gui;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;

import javax.swing.Action;
import javax.swing.FocusManager;
import javax.swing.ImageIcon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.Timer;

import no.dravivio.client.appl.nl.NotificationList;
import no.dravivio.client.appl.nl.SingleAlarmPanel;
import no.dravivio.client.gui.action.AxxAction;
import no.dravivio.client.gui.action.AxxToggleAction;
import no.dravivio.client.gui.action.CommandAction;
import no.dravivio.client.gui.action.CommandManager;
import no.dravivio.client.gui.configuration.ConfigUtils;
import no.dravivio.client.gui.configuration.builderplugins.DesktopWindowBuilder;
import no.dravivio.client.gui.configuration.builderplugins.MocBuilder;
import no.dravivio.client.gui.configuration.builderplugins.TemplateBuilder;
import no.dravivio.client.gui.toolbar.ToggleToolbarButton;
import no.dravivio.client.util.UserMgtUtil;
import no.dravivio.common.ContextStore;
import no.dravivio.common.Env;
import no.dravivio.common.IContextProvider;
import no.dravivio.common.OpThread;
import no.dravivio.common.as.ApplicationRunner;
import no.dravivio.common.config.ConfigurationFileUtil;
import no.dravivio.common.lang.TranslationManager;
import no.dravivio.common.resource.ImageResource;
import no.dravivio.common.resource.ResourceService;
import no.dravivio.im.util.builders.ConfigurationReader;

public class Desktop extends DesktopWindow implements IContextProvider {

  /**
   * Set by initUI and cleared by cleanUp, so getInstance returns null before initialisation and
   * after clean-up.
   */
  static Desktop instance;
  public static Desktop getInstance() {
    return instance;
  }

  /**
   * The focused application window; it stays null until the first setAppFocus, and getContext
   * answers "ACTIVE" from it.
   */
  DesktopWindow appFocus;

  @Override
  public void initUI() {
    // Published before any other step, so getInstance returns this desktop for the rest of initUI
    // and until cleanUp.
    instance = this;
    context.addContext("ENV", Env.getInstance());
    context.addContext("DESKTOP", this);
    // desktopId builds every name below: the icon "apps/<id>.gif", the file "<id>.desktop.xml" and
    // the repository key of the desktop settings.
    desktopId = Env.getInstance().getString("SYSTEM.NAME");
    setSize(800, 600);

    // set caption icon (window icon):
    ImageIcon captionIcon = ResourceService.getInstance().getImage(
       "apps/" + desktopId + ".gif");
    // A missing image comes back as the ImageResource.NONE sentinel, so the check is by identity
    // rather than against null.
    if (captionIcon != ImageResource.NONE) {
      setCaptionIcon(captionIcon);
    }

    //  get Desktop config (window title) and desktop focus
    String fullFileName = ConfigurationFileUtil.getFullFileName(
       desktopId + ".desktop.xml", configRoot);
    ConfigurationReader reader =
       new ConfigurationReader(new DesktopWindowBuilder());
    // The parse must finish before the next lines, which read the desktop settings from the
    // repository under desktopId.
    reader.parse(fullFileName);

    ResourceService rsv = ResourceService.getInstance();
    Env desktopSettings = (Env)rsv.getResource("RepositoryObject", desktopId);
    TranslationManager trsmgt = TranslationManager.getInstance();
    String focusApp = desktopSettings.getString("focused");
    String title = trsmgt.getString(desktopSettings.getString("title"));
    // Placeholders in the translated title are resolved first against the application manager and
    // then against the global Env.
    title = CommandManager.resolveContext(title, ApplicationManager.getInstance(),
       false);
    title = CommandManager.resolveContext(title, Env.getInstance(), true);
    //  set title for desktop:
    setTitle(title);

    //  add menu bar:
    addToolbar( (Toolbar)(menuBar = (AxxMenuBar)rsv.getResource("RepositoryObject",
       "standardmenubar")));
    // The casts require that the container holds an AxxMenuBar registered under the name "Menu"
    // once the standard menu bar is added.
    JMenu help = ((AxxMenuBar)getToolbarContainer().getToolbar("Menu")).getMenu(
       "Help");
    setHelpMenu(help);

    //  add toolbar:
    addToolbar( (Toolbar)rsv.getResource("RepositoryObject", "standardtoolbar"));

    //  add statusbar:
    Statusbar sb = (Statusbar)rsv.getResource("RepositoryObject", "standardstatusbar");

    // add device info if available:
    String eqType = Env.getInstance().getString("EQUIPMENT.TYPE");
    // Device files are read only when EQUIPMENT.TYPE is set: every ".moc.xml" and
    // ".moc.templates.xml" in configRoot/<type>/, then an optional "<type>.gui.xml" whose
    // "gui.status" section becomes a status panel.
    if (eqType != null) {
      ConfigurationReader cr =
         new ConfigurationReader(new MocBuilder());
      cr.parseAll(configRoot + eqType + "/", ".moc.xml", false);
      new ConfigurationReader(new TemplateBuilder()).parseAll(configRoot + eqType + "/",
         ".moc.templates.xml", false);

      String filename = Client.configRoot + eqType + ".gui.xml";
      StatusPanel statusPanel = null;
      File guiFile = new File(filename);
      if (guiFile.exists()) {
        Env guiStatus = new Env(filename, false);
        if (guiStatus != null) {
          Env sconfig = guiStatus.getEnv("gui.status");
          if (sconfig != null) {
            statusPanel = new StatusPanel("DeviceStatus");
            statusPanel.setConfig(sconfig);
            sb.add("DeviceStatus", statusPanel);
            addCleanUp(statusPanel);
          }
        }
      }
    }

    // The resize area is added after the optional device panel, so it comes later in the status
    // bar's order.
    sb.add("RESIZE", new ResizeArea(this), 100);
    addStatusbar(sb);

    //  add workspace viewport:
    rootSplit = (SplitPane)rsv.getResource("RepositoryObject", "verticalsplit");
    setContentPane(rootSplit);

    final ApplicationManager am = ApplicationManager.getInstance();

    //  set focus to focused application:
    final DesktopWindow dw = am.getApplication(focusApp);
    // An unknown "focused" id gives null and leaves focus unset; otherwise a one-shot Swing timer
    // sets focus on the event thread one second later.
    if (dw != null) {

      //  do this not immediately, wait until desktop ui is up on screen
      Timer t = new Timer(1000, new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          setAppFocus(dw, null);
        }
      });
      t.setRepeats(false);
      t.start();
    }

    // add the client-menu (View)
    initMenuBar();

    //change FocusManager and assign Opthread
    oldFocusManager = FocusManager.getCurrentManager();
    // The new manager's constructor captures the current manager, which it then delegates to;
    // oldFocusManager lets cleanUp put it back.
    FocusManager.setCurrentManager(new DesktopFocusManager());
    // The thread is also stored in the application context as "thread" and registered for clean-up
    // together with the start time.
    opThread.start();
    appContext.add("thread", opThread);
    appContext.add("startTime", new Date());
    addCleanUp(opThread);
  }

  /**
   * Adds Toolbar to container of toolbars.
   * @param toolbar Toolbar specified.
   * @param c Contraint for toolbar layout
   */
  public void addToolbar(Toolbar toolbar, ToolbarConstraints c) {
    // A menu bar named "<appId>.<name>" (for example "alarms.Menu", giving appId "alarms") is
    // merged into the "Menu" bar and never added on its own; if there is no "Menu" bar, it is
    // dropped.
    if (toolbar instanceof AxxMenuBar) {
      String name = toolbar.getName();
      int idx = name.indexOf(".");
      if (idx != -1) {
        String appId = name.substring(0, idx);
        name = name.substring(idx + 1);
        AxxMenuBar toMenu = (AxxMenuBar)getToolbarContainer().getToolbar("Menu");
        if (toMenu != null) {
          MenuMerger.getInstance().mergeMenu( (AxxMenuBar)toolbar, appId);
        }
        return;
      }
    }
    super.addToolbar(toolbar, c);
  }

  /**
   * Builds the View menu with one check box per titled application; the bar's name "Desktop.Menu"
   * contains a dot, so addToolbar merges it under appId "Desktop".
   */
  private void initMenuBar() {
    AxxMenuBar mBar = new AxxMenuBar("Desktop.Menu", "Desktop.Menu");

    AxxMenu viewMenu = new AxxMenu("View");
    viewMenu.setName("VIEW");
    viewMenu = getViewMenu(viewMenu);

    viewMenu.addSeparator();
    ApplicationManager am = ApplicationManager.getInstance();
    Map apps = am.getApplications();
    Iterator i = apps.values().iterator();
    while (i.hasNext()) {
      DesktopWindow dw = (DesktopWindow)i.next();
      if (dw.isTitled()) {
        JCheckBoxMenuItem cbm = new JCheckBoxMenuItem(dw.getTitle(), true);
        // Every titled application's UI must be a ClosePane, or this cast throws
        // ClassCastException.
        ClosePane cp = (ClosePane)dw.getUI();
        cp.setName(dw.getTitle());
        VisibilityButtonModel bm = new VisibilityButtonModel(cp);
        // For a notification list, the first SingleAlarmPanel in its content pane is attached to
        // the same visibility model; the cast assumes the content pane is a JPanel.
        if(dw instanceof NotificationList) {
          Component content = ((NotificationList)dw).getContentPane();
          int count = ((JPanel)content).getComponentCount();
          for(int j=0; j<count; j++) {
            Component child = ((JPanel)content).getComponent(j);
            if(child instanceof SingleAlarmPanel) {
              bm.addChild(child);
              break;
            }
          }
        }
        cp.addActionListener(bm);
        cbm.setModel(bm);
        viewMenu.add(cbm);
      }
    }
    mBar.add(viewMenu);
    addToolbar(mBar);
  }

  public void setAppFocus(DesktopWindow dw) {
    setAppFocus(dw, null);
  }

  /**
   * Focus state changes only when dw differs from appFocus, but the menu and toolbar rebinding
   * below runs on every call; dw must not be null.
   */
  public void setAppFocus(DesktopWindow dw, Component gotFocus) {
    if (dw != appFocus) {

      //  mark as not active, if exists:
      if (appFocus != null) {
        if ( ( (appFocus.getUI()) instanceof ClosePane)) {
          ( (ClosePane) (appFocus.getUI())).setFocus(false);
        }
      }

      //  store application as active:
      appFocus = dw;
      // Env "ACTIVE" mirrors appFocus, so "%env.active%" commands and other Env readers see the
      // newly focused application.
      Env.getInstance().set("ACTIVE", dw.getId());

      //  mark as active, if supporting:
      if ( ( (dw.getUI()) instanceof ClosePane)) {
        ( (ClosePane) (dw.getUI())).setFocus(true);
      }

      //  request focus for content pane:
      dw.requestFocus(gotFocus);
    }

    //set context menu/tooblar items

    ApplicationContext current = dw.appContext;
    // The Help menu (matched by the translated "$HELP" name) is replaced at the same index by dw's
    // help menu; items in the other menus are rebound.
    int menus = menuBar.getMenuBar().getMenuCount();
    for (int m = 0; m < menus; m++) {
      JMenu currentMenu = menuBar.getMenuBar().getMenu(m);
      if (currentMenu.getName().equals(
         TranslationManager.getInstance().getString("$HELP"))) {
        JMenu helpMenu = dw.getHelpMenu();
        menuBar.getMenuBar().remove(currentMenu);
        menuBar.getMenuBar().add(helpMenu, m);
        menuBar.getMenuBar().revalidate();
        menuBar.getMenuBar().repaint();
      } else {

        Component[] comps = currentMenu.getMenuComponents();
        for (int i = 0; i < comps.length; i++) {
          if (comps[i] instanceof AxxMenuItem) {
            AxxMenuItem it = (AxxMenuItem)comps[i];
            CommandAction ca = null;
            if ( (ca = it.getCommandAction()) != null) {
              AxxAction real = (AxxAction)CommandManager.getInstance().getCommand(ca.
                 getActionString());

              // The command action is kept unless the command resolves to a non-"Run" action of
              // the focused context and the command string starts with "%"; only then is the real
              // action used.
              if (real == null || real.getId().equals("Run") ||
                 real.getApplicationContext() != current || !ca.getActionString().
                 startsWith("%")) {
                it.setAction(ca);
              } else {
                it.setAction(real);
                // The icon is cleared when the real action is bound.
                it.setIcon(null);
              }
            } else {
              if (it.getAction() instanceof AxxAction) {
                AxxAction action = (AxxAction) it.getAction();
                ApplicationContext actionContext = action.getApplicationContext();
                // Items without a command action follow focus only between contexts of the same
                // class, taking the focused context's action with the same id.
                if(current.getClass() == actionContext.getClass()) {
                  it.setAction(current.getAction(action.getId()));
                }
              }
            }
          }
        }
      }
    } // menus

    // toolbars
    int toolbarcomps = getToolbarContainer().getComponentCount();
    for (int t = 0; t < toolbarcomps; t++) {
      //   iterator through toolbars:
      Component c = getToolbarContainer().getComponent(t);
      if (c instanceof Toolbar) {
        Toolbar tb = (Toolbar)c;
        int tbcomps = tb.getComponentCount();
        for (int x = 0; x < tbcomps; x++) {
          //  iterate through components:
          if (tb.getComponent(x) instanceof ToggleToolbarButton) {
            //  get button instance:
            ToggleToolbarButton ab =
               (ToggleToolbarButton)tb.getComponent(x);
            CommandAction ca = null;
            if ( (ca = ab.getCommandAction()) != null) {
              //  get replacing action if exist:
              AxxToggleAction real = (AxxToggleAction)CommandManager.getInstance().
                 getCommand(ca.getActionString());
              // A toggle button whose command has no action in the focused context, or resolves to
              // "Run", is deselected and disabled; otherwise it takes the real action's toggle and
              // enabled state.
              if (real == null || real.getId().equals("Run") ||
                  real.getApplicationContext() != current) {
                //  no replacing action, disable!:
                ab.setSelected(false);
                ab.setEnabled(false);
           } else {
                //  modify action to context action:
                ab.setAction(real);
                ab.setSelected(real.getToggleState());
                ab.setEnabled(real.isEnabled());
              }
            }
          } else if (tb.getComponent(x) instanceof IToolbarComponent) {
            //  get button instance:
            IToolbarComponent ab = (IToolbarComponent)tb.getComponent(x);
            CommandAction ca = null;
            if ( (ca = ab.getCommandAction()) != null) {
              //  get replacing action if exist:
              AxxAction real = (AxxAction)CommandManager.getInstance().getCommand(ca.
                 getActionString());
              // When there is no context action, the component falls back to its command action
              // and, except for "%env.active%" commands (matched case-insensitively), copies the
              // enabled state of the named application's action.
              if (real == null || real.getApplicationContext() !=
                  current) {
                //  no replacing action - use command action, enabled as the target action
                ab.setAction(ca);
                String cmd = ca.getActionString();
                if(!cmd.toLowerCase().startsWith("%env.active%")) {
                  if(ab instanceof JComponent) {
                    try {
                      // A command such as "trend.Print" gives app "trend" and action "Print"; a
                      // command without a dot, an unknown application or a missing action throws
                      // and ends up in the catch.
                      int sep = cmd.indexOf('.');
                      String appId = cmd.substring(0, sep);
                      DesktopWindow app = ApplicationManager.getInstance().
                         getApplication(appId);
                      ApplicationContext ac = app.getApplicationContext();
                      Action a = ac.getAction(cmd.substring(sep + 1));
                      ((JComponent)ab).setEnabled(a.isEnabled());
                    } catch(Exception e) {
                      // After such a failure only ".Run" commands are enabled; any other component
                      // keeps its previous enabled state.
                      if(cmd.endsWith(".Run")) {
                        ((JComponent)ab).setEnabled(true);
                      }
                    }
                  }
                }
              } else {
                //  modify action to context action:
                ab.setAction(real);
              }
            }
          }
        }
      }
    } // toolbars
  }

  public DesktopWindow getAppFocus() {
    return appFocus;
  }

  public void nextAppFocus() {
    DesktopWindow dw = getAppFocus();
    if(dw != null) {
      // Cycles forward through appOrder, wrapping from the last window to the first, and skips
      // invisible windows. After one round without a visible window the focus stays as it is. A
      // focused window missing from appOrder starts from index -1, which the first step moves to 0.
      int i = appOrder.indexOf(dw);
      int left = appOrder.size();
      do {
        if(i == (appOrder.size() - 1)) {
          i = 0;
        } else {
          i++;
        }
        dw = (DesktopWindow)appOrder.get(i);
      } while(!dw.isVisible() && --left > 0);
      if(dw.isVisible()) {
        setAppFocus(dw, null);
      }
    }
  }

  public void prevAppFocus() {
    DesktopWindow dw = getAppFocus();
    if(dw != null) {
      // Mirror of nextAppFocus: moves backwards, wrapping from the first window to the last. A
      // focused window missing from appOrder starts at -1, which the first step moves to the last.
      int i = appOrder.indexOf(dw);
      int left = appOrder.size();
      do {
        if(i <= 0) {
          i = appOrder.size() - 1;
        } else {
          i--;
        }
        dw = (DesktopWindow)appOrder.get(i);
      } while(!dw.isVisible() && --left > 0);
      if(dw.isVisible()) {
        setAppFocus(dw, null);
      }
    }
  }

  /**
   * Returns environment of current object. Configuration includes all sub-objects
   * and sub-components.
   * @return Env Environment for storing as configuration.
   */
  public Env getConfig() {
    // Builds view.hidden (comma-separated ids of titled, invisible applications, e.g. "a,b"),
    // view.splits and applications.<id>; the desktop skips itself so that it stores no config of
    // its own.
    Env config = new Env();
    Env view = new Env();
    config.set("view", view);

    String hidden = "";
    Env applications = new Env();
    ApplicationManager am = ApplicationManager.getInstance();
    Map apps = am.getApplications();
    Iterator i = apps.values().iterator();
    while (i.hasNext()) {
      DesktopWindow dw = (DesktopWindow)i.next();
      if (!(dw instanceof Desktop)) {
        if (dw.isTitled() && !dw.isVisible()) {
          if (hidden.length() > 0) {
            hidden += ",";
          }
          hidden += dw.getId();
        }
        Env appConfig = dw.getConfig();
        // Applications that return null are left out of "applications".
        if (appConfig != null) {
          log.debug("Storing config for: " + dw.getId());
          applications.set(dw.getId(), appConfig);
        }
      }
    }
    view.set("hidden", hidden);
    if (rootSplit != null) {
      Env splits = new Env();
      storeSplit(splits, rootSplit);
      view.set("splits", splits);
    }
    config.set("applications", applications);
    return config;
  }

  /**
   * Stores the divider as "pos" and recurses into child split panes as "left"/"right"; e.g. a root
   * with a split on its left gives {pos:300, left:{pos:120}}, and non-split children add nothing.
   */
  public void storeSplit(Env data, SplitPane split) {
    int pos = split.getDividerLocation();
    data.set("pos", new Integer(pos));

    Component left = split.getLeftComponent();
    if (left instanceof SplitPane) {
      Env newData = new Env();
      storeSplit(newData, (SplitPane)left);
      data.set("left", newData);
    }

    Component right = split.getRightComponent();
    if (right instanceof SplitPane) {
      Env newData = new Env();
      storeSplit(newData, (SplitPane)right);
      data.set("right", newData);
    }
  }

  /**
   * Set configuration of current object as configured by environment.
   * @param config Env Environment for of the configuration.
   */
  public void setConfig(Env config) {
    // Applies the view in order: hide the listed applications, merge defaults into and apply each
    // application's config, restore the splits, then tidy toolbars and menus.
    DesktopWindow.hideLocationBar = config.getBoolean("hidelocation");
    String hidden = config.getString("view.hidden");
    if (hidden != null) {
      StringTokenizer st = new StringTokenizer(hidden, ",");
      while (st.hasMoreTokens()) {
        String id = st.nextToken();
        ApplicationManager am = ApplicationManager.getInstance();
        Map apps = am.getApplications();
        DesktopWindow dw = (DesktopWindow)apps.get(id);
        if (dw != null) {
          dw.setVisible(false);
        }
      }
    }
    Env applications = config.getEnv("applications");

    ApplicationManager am = ApplicationManager.getInstance();
    Map appMap = am.getApplications();
    // The loop runs over a copy, so changes to the manager's map during dw.setConfig cannot
    // disturb the iterator.
    HashMap apps = new HashMap(appMap);
    Iterator i = apps.values().iterator();

    while (i.hasNext()) {
      DesktopWindow dw = (DesktopWindow)i.next();
      if (!(dw instanceof Desktop)) {
        Env appConfig = null;
        if (applications != null) {
          appConfig = applications.getEnv(dw.getId());
        }
        if (appConfig == null) {
          appConfig = new Env();
        }
        // set defaut config for app (user or local):
        Env defConfig = new Env();
//  user config
        UserMgtUtil.getInstance().getUserConfig(dw.getId() + configExt, defConfig);
        // Defaults are searched in order: the user's config, then
        // "<configRoot><desktopId>/<id>.xml", then the file named by the profile property
        // "Desktop.<id>.config"; the first non-empty one wins.
        if (defConfig.size() == 0) {
//  local config of this desktop
          defConfig.loadLocalOrDefault(this.configRoot + this.desktopId + "/" +
                                       dw.getId() +
                                       configExt);
        }
        if (defConfig.size() == 0) {
//  config file named in the current profile
          String propvalue = ApplicationRunner.getCurrentProfile()
              .getProperty("Desktop." + dw.getId() + ".config");
          if (propvalue != null) {
            defConfig.loadLocalOrDefault(this.configRoot + "/" + propvalue);
          }
        }
        // root entry
        defConfig = defConfig.getEnv(dw.getId());

        appConfig.copy(defConfig);

        if (appConfig != null) {
          try {
            // Each application's failure is logged separately, so one bad config does not stop the
            // others from being applied.
            dw.setConfig(appConfig);
          } catch (Exception ex) {
            log.error("Setting config for '" + dw.getId() + "' failed!", ex);
          }
        }
      }
    }
    Env splitData = config.getEnv("view.splits");
    if (splitData != null && rootSplit != null) {
      updateSplit(splitData, rootSplit);
    }
    ToolbarContainer tc = getToolbarContainer();
    if (tc != null) {
      tc.cleanUpToolbars();
    }
    // Merge points and doubled separators are removed only after all application configs have run.
    MenuMerger.getInstance().removeMergePoints();
    MenuMerger.getInstance().removeDoubleSeparators(menuBar);
  }

  /**
   * Updates feature dependent menuentries
   */
  public void updateFeatureDependentMenus(){
    // Passes the action of every AxxMenuItem to ConfigUtils.processFeature; the cast requires that
    // each such item holds an AxxAction.
    int menus = menuBar.getMenuBar().getMenuCount();
    for (int m = 0; m < menus; m++) {
      JMenu currentMenu = menuBar.getMenuBar().getMenu(m);
      Component[] comps = currentMenu.getMenuComponents();
      for (int i = 0; i < comps.length; i++) {
        if (comps[i] instanceof AxxMenuItem) {
          AxxMenuItem it = (AxxMenuItem)comps[i];
          AxxAction a=(AxxAction)it.getAction();
          no.dravivio.client.gui.configuration.ConfigUtils.processFeature(a);
        }
      }
    }
  }

  /**
   * Mirrors storeSplit; a child split with no saved "left"/"right" entry keeps its current
   * divider.
   */
  public void updateSplit(Env data, SplitPane split) {
    int pos = data.getInt("pos");
    split.setDividerLocation(pos);

    Component left = split.getLeftComponent();
    if (left instanceof SplitPane) {
      Env lData = data.getEnv("left");
      if (lData != null) {
        updateSplit(lData, (SplitPane)left);
      }
    }

    Component right = split.getRightComponent();
    if (right instanceof SplitPane) {
      Env rData = data.getEnv("right");
      if (rData != null) {
        updateSplit(rData, (SplitPane)right);
      }
    }
  }

  /**
   * Returns context info for given id.
   * @param id String Context info id
   * @return String Context info for given id.
   */
  public String getContext(String id) {
    String result = super.getContext(id);
    // "ACTIVE" is answered from appFocus rather than from the inherited context while an
    // application is focused.
    if (id.equals("ACTIVE") && appFocus != null) {
      result = appFocus.getId();
    }
    return result;
  }

  public String getDesktopId() {
    return desktopId;
  }

  /**
   * This is called when the root window is to be disposed. At this
   * time we might prompt the user for verification.
   */
  public void shutdown() {
    // Goes through dispose, so the exit confirmation still applies.
    dispose();
  }

  /**
   * Dispose of this desktop.
   */
  public void dispose() {
    // The window is disposed only if the confirmation, or a preceding setExitWithoutAsking(true),
    // sets ifExit.
    showExitConfirmDlg();
    if (ifExit) {
      super.dispose();
    }
  }

  /**
   * Disposes only when the exit is confirmed and isReconnect is true; with false the dialog is
   * still shown and ifExit updated, but nothing is disposed.
   */
  public void dispose(boolean isReconnect) {
    showExitConfirmDlg();
    if (ifExit && isReconnect) {
      setDefaultCloseOperation(DISPOSE_ON_CLOSE);
      super.dispose();
    }
  }

  private void showExitConfirmDlg() {
    // The dialog is created and packed once and reused on later calls.
    if (exitConfirmDialog == null) {
      exitConfirmDialog = new ExitConfirmDialog((JFrameWrapper) getFrame());
      exitConfirmDialog.pack();
    }

    if (!exitWithoutAsking) {
      exitConfirmDialog.setLocationRelativeTo((JFrameWrapper) getFrame());
      exitConfirmDialog.setVisible(true);
      ifExit = exitConfirmDialog.isExit();  //boolean ifExit can be got here
    } else {
      // exitWithoutAsking is used up here, so the next dispose asks again.
      ifExit = true;
      exitWithoutAsking = false;
    }
  }

  public boolean getIfExit() {
    return this.ifExit;
  }

  public void setExitWithoutAsking(boolean exitWithoutAsking) {
    this.exitWithoutAsking = exitWithoutAsking;
  }

  /**
   * Notifies all applications that the window is closing.
   */
  public void windowClosing() {
    ApplicationManager am = ApplicationManager.getInstance();
    if (am != null) {
      // Does nothing if no application manager exists.
      am.windowClosingOnAll();
    }
  }

  public boolean isDisposing() {
    return disposing;
  }

  /**
   * Runs all clean up method to release resources allocated by this object.
   */
  public void cleanUp() {
    // disposing is set first, so isDisposing is already true while super.cleanUp and disposeAll
    // run.
    disposing = true;
    super.cleanUp();
    ApplicationManager am = ApplicationManager.getInstance();
    am.disposeAll();
    FocusManager.setCurrentManager(oldFocusManager);
    context = null;
    // Clearing the static reference makes getInstance return null after clean-up.
    instance = null;
    opThread = null;
  }

  public void commandMode() {
    CommandDialog cd = new CommandDialog();
    cd.initUI();
    cd.run("dialog");
  }

  String cmd = "";

  public static void main(String[] args) {
    // Launching this class directly only prints this hint.
    System.out.println("Please run Client class with -desktop parameter!");
  }

  /**
   * Acts only on key releases with exact modifiers: Ctrl+Shift+Tab moves focus back, Ctrl+Tab
   * moves it forward, and Ctrl+Enter opens command mode; any other event, and all traversal calls,
   * go to the manager that was current when this one was created.
   */
  class DesktopFocusManager extends FocusManager {

    FocusManager mgr;

    public DesktopFocusManager() {
      mgr = FocusManager.getCurrentManager();
    }

    public void processKeyEvent(Component focused, KeyEvent e) {
      // The masks are separate bits, so mod + SHIFT_MASK equals the Ctrl+Shift combination.
      int mod = KeyEvent.CTRL_MASK;
      if (e.getID() == KeyEvent.KEY_RELEASED && e.getKeyCode() == KeyEvent.VK_TAB &&
          e.getModifiers() == mod + KeyEvent.SHIFT_MASK) {
        prevAppFocus();
      } else if (e.getID() == KeyEvent.KEY_RELEASED &&
                 e.getKeyCode() == KeyEvent.VK_TAB &&
                 e.getModifiers() == mod) {
        nextAppFocus();
      } else if (e.getID() == KeyEvent.KEY_RELEASED &&
                 e.getKeyCode() == KeyEvent.VK_ENTER &&
                 e.getModifiers() == KeyEvent.CTRL_MASK) {
          commandMode();
      } else {
        mgr.processKeyEvent(focused, e);
      }
    }

    public void focusPreviousComponent(Component aComponent) {
      mgr.focusPreviousComponent(aComponent);
    }

    public void focusNextComponent(Component aComponent) {
      mgr.focusNextComponent(aComponent);
    }
  }


  public ArrayList getAppOrder() {
    return appOrder;
  }

  /**
   * Initialised when the object is created, so ApplicationManager must already be available before
   * the desktop is constructed.
   */
  private ContextStore context = ApplicationManager.getInstance().getContext();
  private OpThread opThread = new OpThread("Desktop", 10);
  private ExitConfirmDialog exitConfirmDialog = null;
  /**
   * Defaults to true so that the exit state counts as confirmed until the dialog sets it.
   */
  private boolean ifExit = true;
  private boolean exitWithoutAsking = false;

  private String desktopId;

  /**
   * Order used by Ctrl+Tab cycling; other code reaches it through getAppOrder, and this class only
   * reads it.
   */
  private ArrayList appOrder = new ArrayList();
  private String configRoot = Client.configRoot;
  /**
   * Extension appended to application ids when loading their default config files.
   */
  private static String configExt = ".xml";
  private SplitPane rootSplit;
  private AxxMenuBar menuBar;
  private boolean disposing = false;
  private FocusManager oldFocusManager;
}
