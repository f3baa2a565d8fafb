/*
 * Hosts a set of per-protocol viewer windows in one frame and switches between them with a card
 * layout as addresses are opened. An address goes through open, which validates it through the
 * ProtocolManager, may swap it for the object's preferred view, picks the default viewer, creates
 * that viewer's window once and shows it, then lets the window handle the address and records it
 * in the navigation toolbar history. Toolbars added while a viewer is being shown are stored per
 * viewer and moved in and out of the toolbar container on each switch. initUI must run first, and
 * the last address opened before setConfig is kept and replayed after it.
 */
package no.dravivio.client.appl.viewer;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import no.dravivio.client.gui.ApplicationContext;
import no.dravivio.client.gui.AxxAddressRadioButtonMenuItem;
import no.dravivio.client.gui.AxxMenuBar;
import no.dravivio.client.gui.AxxMenuItem;
import no.dravivio.client.gui.AxxPopupButton;
import no.dravivio.client.gui.AxxPopupMenu;
import no.dravivio.client.gui.AxxSpace;
import no.dravivio.client.gui.ClosePane;
import no.dravivio.client.gui.Desktop;
import no.dravivio.client.gui.DesktopWindow;
import no.dravivio.client.gui.DockedWrapper;
import no.dravivio.client.gui.ICustomUI;
import no.dravivio.client.gui.IFrame;
import no.dravivio.client.gui.IOpenLinks;
import no.dravivio.client.gui.Toolbar;
import no.dravivio.client.gui.ToolbarConstraints;
import no.dravivio.client.gui.ToolbarContainer;
import no.dravivio.client.gui.action.AxxAction;
import no.dravivio.client.gui.action.CommandAction;
import no.dravivio.client.gui.action.CommandManager;
import no.dravivio.client.gui.action.ContextChangeEvent;
import no.dravivio.client.gui.action.IContextChangeListener;
import no.dravivio.client.gui.addressing.Address;
import no.dravivio.client.gui.addressing.INavigational;
import no.dravivio.client.gui.addressing.MOIDPath;
import no.dravivio.client.gui.cmd.ContextSensitiveHelp;
import no.dravivio.client.gui.template.CommonWindow;
import no.dravivio.client.gui.template.INavigationOperations;
import no.dravivio.client.gui.template.cmd.BackAction;
import no.dravivio.client.gui.template.cmd.ForwardAction;
import no.dravivio.client.gui.toolbar.AxxNavigationToolbar;
import no.dravivio.client.util.MOIDContext;
import no.dravivio.client.util.MgtUtil;
import no.dravivio.common.ContextStore;
import no.dravivio.common.Env;
import no.dravivio.common.Logger;
import no.dravivio.common.as.ApplicationRunner;
import no.dravivio.mgt.MOID;

/**
 * The main frame class for the Viewer application. Reponsible for viewing all MOIs and some
 * non-MOI objects.
 *
 */
public class Viewer extends CommonWindow implements INavigationOperations, INavigational,
                                                    IOpenLinks
{

  /********************************************************************************/
  private static final String TITLE = "$Viewer.BROWSER";
  /**
   * Prefix of the error dialog text shown when a viewer was found but produced no window for the
   * address.
   */
  private static final String NO_VIEWER = "No viewer available for:\n";

  /**
   * Key under which toolbar layouts are stored in the saved Env, written by getConfig and read by
   * setConfig.
   */
  private static final String TOOLBARS = "toolbars";
  /**
   * Prefix of menu command strings that setAppFocus rebinds; the rest of the string is looked up
   * as an action id in the focused window's context.
   */
  private static final String ACTIVE = "%ENV.ACTIVE%.";

	/**
	 * Profile keys read by isViewMenuEnabled to decide whether the Views button is enabled.
	 */
	private static final String PROP_VIEWMENU_ENABLED = "Viewer.ViewMenu.Enabled";
	private static final String PROP_VIEWMENU_FEATURE = "Viewer.ViewMenu.Feature";
	private static final String PROP_VIEWMENU_VIEWCNT = "Viewer.ViewMenu.ViewCount";

  protected ProtocolManager mgr;
  /**
   * Window whose UI is the visible card; null until the first viewer is shown.
   */
  protected DesktopWindow 	current;
  protected AxxNavigationToolbar navToolbar;
  /**
   * Toolbars contributed by each viewer, kept so they can be added again when that viewer is shown
   * later.
   */
  private Map<ProtocolViewer, List<Toolbar>> toolbars;
  /**
   * nextViewer is only set while open switches viewers, so addToolbar knows which viewer a new
   * toolbar belongs to.
   */
  private ProtocolViewer nextViewer, currentViewer;
  /**
   * When true, addToolbar puts toolbars straight into the container; when false, it files them
   * under nextViewer.
   */
  protected boolean allowAddToolbar = true;
  private Env env, toolbarEnv;
  /**
   * lazyAddress holds an address opened before setConfig; currentAddress is compared with the
   * Views menu entries.
   */
  private Address lazyAddress, currentAddress;
  private boolean initialized;
  protected boolean docked = true;
  private JPopupMenu viewsMenu;
  protected ContextStore contextStore = new ContextStore();
  private MOIDContext moidContext = new MOIDContext();
  private MOID moid;
  private AxxPopupButton views;
  /**
   * True while the Views menu reopens the current object, which makes open skip the preferred-view
   * lookup and the history entry.
   */
  private boolean switchView;
  private JPanel content;
  private CardLayout cardLayout;
  /********************************************************************************/

  public Viewer()
  {
  }

  /**
   * Order matters: the action context is set up first, then the toolbars, then the card panel that
   * open adds viewer windows to.
   */
  public void initUI() {
    initUI(ViewerApplicationContext.ACTIONS);
    mgr = new ProtocolManager();
    mgr.getViewers();

    toolbars = new HashMap<ProtocolViewer, List<Toolbar>>();
    navToolbar = new AxxNavigationToolbar();
	views = new AxxPopupButton("Views", "Views.gif", viewsMenu = new AxxPopupMenu());
    // The Views button is only placed on the toolbar when the protocol manager reports views as
    // visible, but it is built either way because open and buildViewMenu always use it.
    if (mgr.isViewsVisible())
    {
      navToolbar.add(new AxxSpace(2,2));
      navToolbar.add(views);
    }
    appContext.add(navToolbar.getBackAction());
    appContext.add(navToolbar.getForwardAction());

    // Allow the navigation toolbar to be added directly
    allowAddToolbar = true;
    // The frame's own menu bar and default toolbar are taken out of the container before the
    // navigation toolbar is placed.
    getToolbarContainer().remove(getMenuBar());
    getToolbarContainer().remove(toolbar);
		// Passes straight to the container because allowAddToolbar is true; with it false and
		// nextViewer still null the toolbar would be dropped.
		addToolbar(navToolbar);
		getToolbarContainer().setToolbarConstraints(navToolbar, new ToolbarConstraints(2, 1));
		
    // From here on, toolbars are stored per viewer instead of being shown at once.
    allowAddToolbar = false;

    setLocation(266, 105);
    setSize(724, 627);
    setLayout(new java.awt.BorderLayout());

    // The names "env" and "selected" are the contexts CommandManager.resolveContext can read when
    // open and the Views menu expand view addresses.
    contextStore.addContext("env", Env.getInstance());
    contextStore.addContext("selected", moidContext);
    
    //Enable navigation operations
    ApplicationContext global = Desktop.getInstance().getApplicationContext();
    // The navigation toolbar becomes the global one only if no other window has registered one
    // yet.
    if (global != null && global.get(AxxNavigationToolbar.class)==null)
      global.setActive(AxxNavigationToolbar.class, navToolbar);

    setAddressable(this);
		
		// Each viewer window's UI is added to this panel as a card under its window id, which
		// setViewer uses to show it.
		cardLayout = new CardLayout();
		content = new JPanel(cardLayout);
		content.setFocusable(true);
		setContentPane(content);
	}

  /********************************************************************************/
  public void open(String address) {
    open(new Address(address));
  }

	/**
	 * Must be called while nextViewer is set, since the toolbars installed are those stored for
	 * nextViewer, not for app.
	 */
	private void setViewer(DesktopWindow app)
	{
		JComponent viewer = (JComponent)app.getUI();
		// The previous card is hidden explicitly as well as by the card switch.
		if (current != null)
			current.getUI().setVisible(false);
		viewer.setVisible(true);
		cardLayout.show(content, app.getId());
		addToolbars(nextViewer);
		current = app;
	}
	
	/**
	 * Rebuilds the Views popup from the object's available views and marks the entry matching the
	 * current address. An entry matches when its protocol equals the current one ignoring case
	 * and, if the current address has a view parameter, its view parameter is equal too; with
	 * several matches the last one is selected. The button is enabled only when at least one entry
	 * was added.
	 */
	private void buildViewMenu(Address[] list)
	{
		boolean enabled = false;
		viewsMenu.removeAll();
		// A null list counts as zero views, so the enable check still runs but no entries are
		// built.
		int num_views = list != null ? list.length : 0;
		if(isViewMenuEnabled(num_views) && list != null) {
			String curProt = currentAddress.getProtocol();
			String viewParam = currentAddress.getParam("view");
			AxxAddressRadioButtonMenuItem selectItem = null;
			
			for (int i = 0; i < list.length; i++)
			{
				Address itemAdr = list[i];
				AxxAddressRadioButtonMenuItem item = new AxxAddressRadioButtonMenuItem(itemAdr);
				viewsMenu.add(item);
				item.addActionListener(viewsMenuListener);
				boolean select = itemAdr.getProtocol().equalsIgnoreCase(curProt);
				if (viewParam != null)
				  select &= viewParam.equals(itemAdr.getParam("view"));
				if (select)
					selectItem = item;
				enabled = true;
			}
			if (selectItem != null)
				selectItem.setSelected(true);
		}
		views.setEnabled(enabled);
	}

  /**
   * Checks whether the view menu is enabled for the given number of views.
   * 
   * @param num_views number of available views
   * @return true if the view menu should be enabled
   */
	private boolean isViewMenuEnabled(int num_views)
	{
	  boolean rc = false;
	  String enabled = ApplicationRunner.getCurrentProfile().getProperty(PROP_VIEWMENU_ENABLED, "true"); 
	  if("true".equalsIgnoreCase(enabled)) {
	    String feature = ApplicationRunner.getCurrentProfile().getProperty(PROP_VIEWMENU_FEATURE, null);
	    // the menu may depend on an enabled feature
	    if(feature == null || MgtUtil.getInstance().isFeatureEnabled(feature)) {
        // The default of -1 lets any number of views pass, including zero; an unparsable value
        // also leaves -1.
        int viewcnt = -1;
		    try {
		      viewcnt = Integer.parseInt(ApplicationRunner.getCurrentProfile().getProperty(PROP_VIEWMENU_VIEWCNT, "-1"));
        } catch(NumberFormatException nfe) {
          log.warn("Illegal value for " + PROP_VIEWMENU_VIEWCNT);
        }
	    // Require the minimum number of views
		    rc = num_views >= viewcnt;
		  }
		}
	  return rc;
	}
		
	public Address open(Address address)
	{
		// Recorded before validation, so buildViewMenu compares against the address as requested
		// unless a preferred view replaces it below.
		currentAddress = address;
    // A null result opens nothing, but the MOID context and the Views button below are still
    // updated.
    address = mgr.validateAddress(this.appContext, address);
		if (address != null)
		{
			// Before setConfig there is no saved config for new windows, so the address is parked
			// in lazyAddress and opened later.
			if (initialized) 
			{
			  // The address before any preferred-view swap; this is what goes into the
			  // back/forward history.
			  Address orgAddress = address;
			  moid = address.getMOID();
			  MOIDPath mp = address.getMOIDPath();
        // Keeps the MOID path and the moidpath parameter in step: a missing path is rebuilt from
        // the parameter, an existing path is written into it.
        if(mp==null) {
          String moidPathStr = address.getParam("moidpath");
          if(moidPathStr!=null && moidPathStr.length()>0) {
            mp = new MOIDPath(moidPathStr);
          }
          address.setMOIDPath(mp);
        }
        else {
          address.setParam("moidpath", mp.toString());
        }
        moidContext.setMOIDPath(mp);
        // Makes the address available to resolveContext when the preferred view address is
        // expanded below.
        contextStore.addContext("address", address);

				// The preferred view is only applied to object addresses with a MOID, and not when
				// the user has just chosen a view from the Views menu.
				if (!switchView) {
				  if("object".equals(address.getProtocol()) && moid != null ) {		  
	          Address tmp = ViewConfigManager.getInstance().getPreferredView(moid);
	          if (tmp != null)
	          {
		  				if(MOIDPath.isMOIDPath(address)) {
		  				  moidContext.setMOIDPath(address.getMOIDPath());
		  				}
		  				else {
  	         	  moidContext.setMOID(moid);
		  				}
		  				// The stored preferred view address may reference contexts such as the
		  				// selected object, so it is expanded against contextStore before use.
		  				String adr = CommandManager.resolveContext(tmp.toString(), contextStore, CommandManager.ReturnMode.BLANK);
	    		  	address = new Address(adr);
	  					address.setMOIDPath(mp);
  						currentAddress = address;
	          }	  
				  }
       }
				this.address = address;
		
				// A null viewer means no window renders this address, and the manager is asked to
				// execute it instead.
				ProtocolViewer viewer = mgr.getDefaultViewer(address);
				
				DesktopWindow app = null;
				orgAddress.setSource(this);
				address.setSource(this);
  			if (viewer != null) 
  			{
  				// Remembers whether the current docked window's close pane had focus, so the new
  				// window can take focus after the switch.
  				IFrame frame = current != null ? current.getFrame() : null;
  				boolean focus = false;
  				if (frame instanceof DockedWrapper && ((DockedWrapper)frame).getContentPane() instanceof ClosePane)
  					focus = ((ClosePane)((DockedWrapper)frame).getContentPane()).hasFocus();
  				nextViewer = viewer;
  				app = viewer.getApp();
  				
  				//If new viewer is not the same as the current viewer, remove toolbars!
  				if (currentViewer != null && viewer != currentViewer)
  					removeToolbars(currentViewer);
  			
  				if (currentViewer != null)
  				{
  					// The help listener is detached from the old window and attached again below
  					// to the new window if it has a help action.
  					currentViewer.getApp().getApplicationContext().removeContextChangeListener(appContextListener, new Object[]{"AC-ContextSensitiveHelp"});
  				}
  				
  				// An app is created once per viewer and registered as a card under its id,
  				// which setViewer later uses to show it.
  				if (app == null)
  				{
  					// Windows are created once per viewer and then reused; their saved config
  					// comes from env under the window id, so env must already be set by setConfig.
  					app = viewer.createApp(this, docked);				
  					String p = address.getProtocol();
						content.add(app.getUI(), app.getId());
            if(p != null && !p.equals("app://")) {
              app.setTitle(TITLE);          
            }
  					viewerCreated(viewer);
  					Env config = env.getEnv(app.getId());
  					updateAppContext(app.getApplicationContext());
  					
  					if (config == null)
  						config = new Env();
  					app.setConfig(config);
  				}

  				if (currentViewer != null) {
            // Only a real change of viewer tells the outgoing custom UI it is being hidden.
            if(viewer != currentViewer) { 
              ProtocolViewer v = currentViewer;  
    					if (v.getApp() instanceof ICustomUI)
                  ((ICustomUI)currentViewer.getApp()).pageWillBecomeInvisible();
  				  }
  				}
					if (current != null && current.getAppFocus() == current)
						content.requestFocus();
  				// setViewer also installs the toolbars stored for nextViewer, so it must run
  				// before nextViewer is cleared.
  				if (app != current)
						setViewer(app);
  				currentViewer = viewer;
  				if (app != null)
  				{
  					try {
              // Any failure while setting the close pane owner is ignored.
              currentViewer.getClosePane().setOwner(this);
            }
  					catch (Exception e)	{}
  					
  					String help = app.getApplicationContext().getContextSensitiveHelp();
  					appContext.setContextSensitiveHelp(help);
  					
  					ContextSensitiveHelp helpAction = (ContextSensitiveHelp)app.getApplicationContext().getAction(ContextSensitiveHelp.class);
  					if (helpAction != null)
  					{
  					  ApplicationContext appCtx = app.getApplicationContext();
  					  appCtx.addContextChangeListener(appContextListener, new Object[]{"AC-ContextSensitiveHelp"});
  						appContext.add(helpAction);
  					}
            // The window may return a different address, and the focus parameter is read from that
            // returned address.
            address = app.handleAddress(address);
						// A view switch from the Views menu replaces the page without adding a
						// history entry.
						if (!switchView)
              navToolbar.add(orgAddress);
  										
  					//Check to see if this page should get focus even
  					//though it is not rendered by Viewer/Desktop/Main application
  					String value = address.getParam("focus");
  					// Focus goes to the new window if the address asks for it or if the previous
  					// docked window had it.
  					if (value!=null && value.equals("true"))
  						app.postAppFocus();
  					if (focus)
  						app.postAppFocus();
  				}
  				else
  					showErrorDialog(NO_VIEWER + address.toString());
  			}
  			else
  				mgr.execute(address);
  		
  			// Cleared so that toolbars added outside a viewer switch are no longer filed under a
  			// viewer.
  			nextViewer = null;
			}
			else
				lazyAddress = address;
		}
		// Runs for every outcome, so the selected-object context follows the last opened address,
		// or keeps the previous MOID when validation failed.
		if(address!=null && MOIDPath.isMOIDPath(address)) {
			moidContext.setMOIDPath( new MOIDPath(address.getPath()));
		}
		else {
		  moidContext.setMOID(moid);
		}
		// Without a MOID there are no views to offer, so the button is just disabled.
		if(moid!=null)
			buildViewMenu(ViewConfigManager.getInstance().getViews(moid));
		else
			views.setEnabled(false);
		setStatusText("Ready");
		
		if (current != null)
		{
			if (current.getAppFocus() != null)
				if (current.getAppFocus() == current)
					content.requestFocus();
		}
		return address;
	 }

  /********************************************************************************/
  public Address handleAddress(Address address) {
  	// Addresses handed to this frame are opened here rather than by a child window.
  	return open(address);
  }
  
  /********************************************************************************/
	public void back()
	{
		navToolbar.back();
  }
		
  /********************************************************************************/
	public void forward()
	{
		navToolbar.forward();
  }
		
  /********************************************************************************/
	public void home()
	{
		
  }
		
  /********************************************************************************/
	public void addToolbar(Toolbar toolbar, ToolbarConstraints c)
	{
		// The menu bar toolbar is looked up by the name Menu
		if (toolbar instanceof AxxMenuBar)
			toolbar.setName("Menu");
    
		// With allowAddToolbar false and no viewer being switched in, the toolbar is neither shown
		// nor stored.
		if (allowAddToolbar)
			super.addToolbar(toolbar, c);
		else if (nextViewer != null)
		{
			List<Toolbar> list = toolbars.get(nextViewer);
			if (list == null)
			{
				list = new ArrayList<Toolbar>();
				toolbars.put(nextViewer, list);
			}
			list.add(toolbar);
		}
  }
  
  /********************************************************************************/
	private void addToolbars(ProtocolViewer viewer)
	{
		List<Toolbar> list = toolbars.get(viewer);
		// Set for the loop so the inner addToolbar calls reach the container instead of being
		// added back into the same list.
		allowAddToolbar = true;
		if (list != null)
		{
			int num = list.size();
			for (int i = 0; i < num; i++)
			{
				Toolbar toolbar = list.get(i);
				// Constraints fall back to the saved layout for the toolbar id, with spaces turned
				// into underscores as in getConfig, and then to a default of (-1, 1).
				ToolbarConstraints c = toolbar.getConstraints();
				if (c == null)
				{
					Env config = toolbarEnv.getEnv(toolbar.getID().replace(' ', '_'));
					if (config != null)
						c = new ToolbarConstraints(config);
					else
						c = new ToolbarConstraints(-1, 1);
				}
				
        addToolbar(toolbar, c);
        // Such a toolbar stays in the stored list, so it is added and taken off again on each
        // later switch to this viewer.
        if (toolbar.getComponentCount()==1 && toolbar.getID().equals("Standard Buttons"))
        	getToolbarContainer().remove(toolbar);
			}
			getToolbarContainer().repaint();
		}
		
		allowAddToolbar = false;
  }
  
  /********************************************************************************/
	private void removeToolbars(ProtocolViewer viewer)
	{
		List<Toolbar> list = toolbars.get(viewer);
		if (list != null)
		{
			ToolbarContainer cont = getToolbarContainer();
			int num = list.size();
			
			for (int i = 0; i < num; i++)
			{
				Toolbar toolbar = list.get(i);
				// Constraints are read before removal and set back after it, so addToolbars and
				// getConfig see the same layout for this toolbar.
				ToolbarConstraints c = toolbar.getConstraints();
				cont.remove(toolbar);
				
				if (c != null)
					toolbar.setConstraints(c);
			}
		}
	}
	
  /********************************************************************************/
	public Env getConfig()
	{
    // Collects the config of every viewer window created so far under its window id; viewers
    // without a window are skipped.
    ProtocolViewer[] viewers = mgr.getViewers();

    for (int i=0;i<viewers.length;i++) {
      DesktopWindow app = viewers[i].getApp();
      if (app != null) {
        Env config = app.getConfig();
        if (config != null)
          env.set(app.getId(), config);
      }
    }
					
		// Saves each stored toolbar's constraints under its id with spaces as underscores, the key
		// addToolbars reads back. Needs setConfig to have run, since env and toolbarEnv are only
		// set there.
		Iterator<List<Toolbar>> iter = toolbars.values().iterator();
		while (iter.hasNext())
		{
			List<Toolbar> list = iter.next();
			if (list != null)
			{
				int num = list.size();
				for (int i = 0; i < num; i++)
				{
					Toolbar toolbar = list.get(i);
					ToolbarConstraints c = toolbar.getConstraints();
					if (c != null)
						toolbarEnv.set(toolbar.getID().replace(' ', '_'), c.getEnv());
				}
			}
		}
		env.set(TOOLBARS, toolbarEnv);
		
		return env;
  }
  
  /********************************************************************************/
	public void setConfig(Env env)
	{
		this.env = env;
		// A config without a toolbars section starts with an empty one, so toolbar lookups in
		// addToolbars always have an Env to read.
		toolbarEnv = env.getEnv(TOOLBARS);
		if (toolbarEnv == null)
			toolbarEnv = new Env();
		
    // Set before replaying lazyAddress so the replayed open is not deferred again.
    initialized = true;
    
    if (lazyAddress != null) {
    	// Open the deferred address later on the event dispatching thread
			SwingUtilities.invokeLater(new Runnable()
			{
				public void run()
				{
					open(lazyAddress);
					lazyAddress = null;
				}
			});
    }
  }
	
  /********************************************************************************/
	protected void updateAppContext(ApplicationContext context)
	{
		// The window's help action is made available in this frame's context.
		appContext.add(context.getAction(ContextSensitiveHelp.class));
	  // Overwrite INavigationOperations action with this object for back/forward.
		context.setActive(INavigationOperations.class, this);
		
		//Replace actions so they are intercepted by us
		context.add(appContext.getAction(BackAction.class));
		context.add(appContext.getAction(ForwardAction.class));
	}
  
  /********************************************************************************/
  public Container getUI()
  {
    // Returns the visible viewer window's UI once there is one, otherwise the frame's own UI.
    if (current != null)
    	return current.getUI();
    else
    	return super.getUI();
  }
	
  /********************************************************************************/
  public DesktopWindow getCurrent()
  {
    return current;
  }
  
  /********************************************************************************/
  public void cleanUp()
  {
  	// Viewers held by the manager are cleaned up before the frame itself.
  	mgr.cleanUp();
  	super.cleanUp();
  } 
  
  /********************************************************************************/
  protected void viewerCreated(ProtocolViewer viewer)
  {
  	
  } 
  
  /********************************************************************************/
  public void setAppFocus(DesktopWindow dw, Component gotFocus)
  {
  	super.setAppFocus(dw,gotFocus);
    try {
      // If app focus gets set to this, we need to resolve %active% in menubar actions
      ApplicationContext ac = dw.getApplicationContext();
      // Any failure here, such as a window without a Menu toolbar or with a toolbar of another
      // type, ends in the catch and is only logged at debug level.
      JMenuBar menuBar = ((AxxMenuBar)dw.getToolbarContainer().getToolbar("Menu")).getMenuBar();
      AxxMenuItem item;
      CommandAction ca;
      
      for(int m=0, num=menuBar.getMenuCount(); m<num; m++) {
      	Component[] comps = menuBar.getMenu(m).getMenuComponents();
     
        // Only items directly inside each top-level menu are checked; items in nested submenus are
        // not visited.
        for(int i=0; i<comps.length; i++) {
          if(comps[i] instanceof AxxMenuItem) {
            item = (AxxMenuItem)comps[i];
            String text = item.getText();
            KeyStroke accelerator = item.getAccelerator();
            
          	if( (ca=item.getCommandAction())!=null ) {
            	String cmd = ca.getActionString();
            	// For example, an action string of the prefix followed by Print is looked up as
            	// the action Print in the focused window's context; items with no such action keep
            	// their current action.
            	if(cmd.startsWith(ACTIVE)) {
            		cmd = cmd.substring(ACTIVE.length());
            		AxxAction real = ac.getAction(cmd);
            		if(real!=null) {
                  item.setAction(real);
                  // setAction can replace the item's text and accelerator from the new action, so
                  // the values saved above are put back.
                  item.setText(text);
                  item.setAccelerator(accelerator);
                  real.setDescription(ca.getDescription());
								}
            	}
            }
          }
        }
      }
    }
    catch(Throwable t) {
      Logger.getLogger().debug("Unable to resolve %active% in menu item action string");
    }
  }
  
  /********************************************************************************/
	public Env getParams(Env env)
	{
		return null;
	}
	
  /********************************************************************************/
	public void setFocusToContainer()
	{
		//Set focus to the component where viewer is rendering its content
    content.requestFocus();
	}
	
  /********************************************************************************/
	public void addAppFocus(Component comp, boolean recursive)
	{
		if (current != null)
			current.addAppFocus(comp, recursive);
		else
			super.addAppFocus(comp, recursive);
	}

  /********************************************************************************/
	public void openLink(Address address)
	{
		handleAddress(address);
	}
	
  /********************************************************************************/
	public void openLinkInNewWindow(Address address)
	{
		try 
    {
    	// Single quotes in the address are escaped with a backslash so the address fits inside the
    	// quoted argument of the Browser.Run command; any failure is shown in an error dialog.
    	String cmd = "Browser.Run(address:'" + address.toString().replaceAll("'", "\\\\'") + "')";
    	CommandManager.getInstance().execute(cmd, null);
    }
    catch(Exception e) 
    {
    	appContext.showExceptionDialog("Unable to launch a new window for the link", e);
    }
	}

	
  /********************************************************************************/
	public void postAppFocus()
	{
		// Passes the focus request on to the visible viewer window.
		DesktopWindow app = getCurrent();
		app.postAppFocus();
	}
	
  /********************************************************************************/
  private ActionListener viewsMenuListener = new ActionListener()
  {
    public void actionPerformed(ActionEvent e)
    {
      Address address = ((AxxAddressRadioButtonMenuItem)e.getSource()).getAddress();
			// The chosen view is saved as the object's preferred view, so later opens of this
			// object use it.
			ViewConfigManager.getInstance().setPreferredView(moid, address);
			ViewConfigManager.getInstance().save();
			String adr = CommandManager.resolveContext(address.toString(), contextStore, CommandManager.ReturnMode.BLANK);
    	address = new Address(adr);
    	// switchView is only true during this synchronous open, so it affects nothing else.
    	switchView = true;
			address.setSource(Viewer.this);
			handleAddress(address);
			switchView = false;
			// Focus is requested after the switch has been processed on the event dispatch thread.
			SwingUtilities.invokeLater(
					new Runnable()
					{
						public void run()
						{
							postAppFocus();
						}
					});
    }
  };

  /********************************************************************************/
  private IContextChangeListener appContextListener = new IContextChangeListener()
	{
		public void contextChanged(ContextChangeEvent e)
		{
			// Mirrors the help text of the active window in this frame, and enables the window's
			// help action only when there is help text.
			String help = e.getAppContext().getContextSensitiveHelp();
			appContext.setContextSensitiveHelp(help);
	    e.getAppContext().setActionEnabled(ContextSensitiveHelp.class, help != null);
		}
	};

}
