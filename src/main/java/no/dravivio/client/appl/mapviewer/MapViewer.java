package no.dravivio.client.appl.mapviewer;

import com.loox.jloox.LxComponent;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.Timer;
import javax.swing.filechooser.FileFilter;

import no.dravivio.bs.BSLookup;
import no.dravivio.bs.gvp.GVProviderMBean;
import no.dravivio.client.appl.mapviewer.cmd.AntiAliasingAction;
import no.dravivio.client.appl.mapviewer.cmd.OpenAction;
import no.dravivio.client.gui.AxxCheckBoxMenuItem;
import no.dravivio.client.gui.AxxPopupButton;
import no.dravivio.client.gui.DesktopWindow;
import no.dravivio.client.gui.DockedWrapper;
import no.dravivio.client.gui.ICustomUI;
import no.dravivio.client.gui.IFrame;
import no.dravivio.client.gui.IStatus;
import no.dravivio.client.gui.IZoomable;
import no.dravivio.client.gui.JFrameWrapper;
import no.dravivio.client.gui.MouseGestureListener;
import no.dravivio.client.gui.ToolbarConstraints;
import no.dravivio.client.gui.ZoomToolbar;
import no.dravivio.client.gui.addressing.Address;
import no.dravivio.client.gui.addressing.INavigational;
import no.dravivio.client.gui.file.filters.BasicFileFilter;
import no.dravivio.client.gui.map.AxxMap;
import no.dravivio.client.gui.map.IMapPrimitive;
import no.dravivio.client.gui.map.MapModel;
import no.dravivio.client.gui.map.MapObject;
import no.dravivio.client.gui.map.MapView;
import no.dravivio.client.gui.map.layer.MapLayers;
import no.dravivio.client.gui.template.CommonWindow;
import no.dravivio.client.gui.template.IFileOperations;
import no.dravivio.client.gui.template.INavigationOperations;
import no.dravivio.client.gui.template.IRefreshOperations;
import no.dravivio.client.gui.template.cmd.SaveAction;
import no.dravivio.client.gui.template.cmd.StopAction;
import no.dravivio.client.gui.template.cmd.ZoomInAction;
import no.dravivio.client.gui.template.cmd.ZoomOutAction;
import no.dravivio.client.util.MgtUtil;
import no.dravivio.common.Env;
import no.dravivio.common.IEnvParam;
import no.dravivio.common.Logger;
import no.dravivio.common.Operation;
import no.dravivio.common.lang.TranslationManager;
import no.dravivio.common.resource.ResourceService;
import no.dravivio.mgt.MOID;

public class MapViewer extends CommonWindow implements IEnvParam, INavigational,
		IRefreshOperations, IFileOperations, ICustomUI, INavigationOperations {
	
	/**
	 * Key under which the AxxMap is registered in appContext during initUI.
	 */
	public static final String MAP = "Map";
	
	protected String TITLE = "Map Viewer";
	protected ZoomToolbar zoomBar;
	private AxxPopupButton layers;
	private AxxMap map;
	protected JScrollPane scrollPane;
	/**
	 * Address currently shown. handleAddress skips reopening when the new address equals it, so
	 * setting it to null forces the next call to reload.
	 */
	protected Address lastAddress = null;
	/**
	 * Keyed by address string; each Prefs holds the horizontal scroll, vertical scroll and zoom
	 * factor last seen for that address.
	 */
	protected HashMap zoomPrefs;
	/**
	 * Pending attribute edits: MOID mapped to a Map from attribute name to value.
	 */
	private HashMap attributes = new HashMap();
	private JPopupMenu layerMenu = new JPopupMenu();
	/**
	 * Pending close timer started by pageWillBecomeInvisible and cancelled by handleAddress.
	 */
	private Timer timer;
	
	/**
	 * Drops the map's subscriptions and clears lastAddress, so the next navigation reopens even
	 * the same address. Swing Timers repeat by default, so the timer is stopped and dropped here
	 * to make this run once.
	 */
	private ActionListener timerAction = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			map.unsubscribe();
			lastAddress = null;
			
			if(timer != null) {
				timer.stop();
				timer = null;
			}
		}
	};
	
	/**
	 * Treats the view's action command as an address and navigates the DesktopWindow that encloses
	 * the view; a null command is ignored. The local map shadows the field and comes from the
	 * event source.
	 */
	private final ActionListener actionListener = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			MapView view = (MapView) e.getSource();
			AxxMap map = ((AxxMap) view.getGraph());
			String cmd = e.getActionCommand();
			DesktopWindow app = DesktopWindow.getDesktopWindow(map.getView());
			
			if(cmd != null) {
				app.setAddress(new Address(cmd));
			}
		}
	};
	
	/**
	 * Numeric-pad or main-keyboard plus runs the registered ZoomInAction, and minus runs
	 * ZoomOutAction, each with a null parameter.
	 */
	private KeyListener keyListener = new KeyAdapter() {
		public void keyPressed(KeyEvent e) {
			int key = e.getKeyCode();
			
			if(key==KeyEvent.VK_ADD || key==KeyEvent.VK_PLUS) {
				appContext.getAction(ZoomInAction.class).execute(null);
			} else
			// zoom out
			if(key==KeyEvent.VK_SUBTRACT || key==KeyEvent.VK_MINUS) {
				appContext.getAction(ZoomOutAction.class).execute(null);
			}
		}
	};
	
	public void initUI(String[] switches) {
		// zoomPrefs is created before super.initUI runs.
		this.zoomPrefs = new HashMap();
		
		super.initUI(switches);
		
		map = new AxxMap(statusBar);
		map.getView().addKeyListener(keyListener);
		map.addPropertyChangeListener(new PropertyChangeListener() {
			
			public void propertyChange(PropertyChangeEvent e) {
				String name = e.getPropertyName();
				
				// Map property events: a name change updates the window's file name, and
				// modelChanged hides objects whose feature is disabled.
				if(name.equals("name")) {
					setFileName(e.getNewValue().toString());
				} else if(name.equals("modelChanged")) {
					processFeatures((MapModel) e.getNewValue());
				} else if(name.equals("file_read")) {
					Prefs prefs = (Prefs) zoomPrefs.get(address.toString());
					
					if(prefs != null) {
						zoomBar.zoom(prefs.zoom);
						getView().zoom(prefs.zoom);
						scrollPane.getHorizontalScrollBar().setValue(prefs.x);
						scrollPane.getVerticalScrollBar().setValue(prefs.y);
					} else {
						zoomBar.zoom(3);
						getView().zoom(3);
					}
					
					// The full address string goes into the recent-files list.
					addRecent(address.toString());
				} else if(name.equals("attributesEdited")) {
					// The map reports whether attributes were edited, and that Boolean drives the
					// Save action directly.
					appContext.getAction(SaveAction.class).setEnabled(((Boolean) e.getNewValue()).booleanValue());
				}
			}
		});
		
		setTitle(TITLE);
		setLocation(86, 82);
		setSize(706, 587);
		
		map.setSize(1, 1);
		appContext.add(MAP, map);
		setupFileHandling();
		
		setLayout(new BorderLayout());
		
		// navigation
		add(scrollPane = new JScrollPane(map.getView()), BorderLayout.CENTER);
		
		// enable anti-aliasing
		map.getView().setAntialiasingActivated(true);
		map.getView().addActionListener(actionListener);
		
		// add the zoom buttons
		zoomBar = new ZoomToolbar(appContext, map.getView());
		appContext.setActive(IZoomable.class, zoomBar);
		addToolbar(zoomBar);
		
		getViewMenu(viewMenu);
		
		AxxCheckBoxMenuItem cbitem;
		
		// The check box starts selected to match the anti-aliasing switched on for the view above.
		cbitem = new AxxCheckBoxMenuItem(appContext.getAction(AntiAliasingAction.class));
		cbitem.setSelected(true);
		
		// Inserted at positions 2 and 3, so the separator and check box follow the view menu's
		// first two items.
		viewMenu.add(new JPopupMenu.Separator(), 2);
		viewMenu.add(cbitem, 3);
		
		viewMenu.setVisible(true);
		
		addDragNDropSupport();
		
		appContext.add("nofile", "Empty.map");
		appContext.add("path", "map://");
		
		addLayerButton();
		
		// File dialogs are offered a single filter, labelled Map Documents, for the map extension.
		appContext.setFileFilters(new FileFilter[] {
				new BasicFileFilter("Map Documents", "map")
		});
		
		getView().setTooltipsEnabled(true);
		
		installMouseGestureHandler();
		
		// Toolbar positions are set only when the window is not docked; any error is ignored, so
		// placement is best effort.
		IFrame frame = getFrame();
		if(!(frame instanceof DockedWrapper)) {
			try {
				toolbar.setConstraints(new ToolbarConstraints(2, 140));
				zoomBar.setConstraints(new ToolbarConstraints(3, 508));
			} catch(Throwable t) {
				// ignore
			}
		}
		
		// Stop starts disabled; open enables it only while a load runs.
		appContext.setActionEnabled(StopAction.class, false);
	}
	
	/**
	 * Gestures delegate to whichever INavigationOperations is active in appContext, which may not
	 * be this window, whose back and forward do nothing.
	 */
	protected void installMouseGestureHandler() {
		getView().addMouseListener(new MouseGestureListener() {
			public void back() {
				appContext.get(INavigationOperations.class).back();
			}
			
			public void forward() {
				appContext.get(INavigationOperations.class).forward();
			}
		});
	}
	
	protected void addDragNDropSupport() {
		new DragNDrop(this);
	}
	
	public void initUI() {
		initUI(MapViewerApplicationContext.ACTIONS);
	}
	
	public AxxMap getMap() {
		return map;
	}
	
	public MapView getView() {
		return map.getView();
	}
	
	public JScrollPane getScrollPane() {
		return scrollPane;
	}
	
	/**
	 * Rebuilds the layer menu with one check box per layer, showing current visibility, all
	 * sharing layerItemListener; it is called after every open attempt in handleAddress.
	 */
	private void buildLayerMenu() {
		MapLayers layers = map.getLayers();
		int num = layers.getLayerCount();
		JCheckBoxMenuItem item = null;
		
		layerMenu.removeAll();
		for(int i = 0; i < num; i++) {
			item = new JCheckBoxMenuItem(layers.getLayerName(i), layers.isVisible(i));
			layerMenu.add(item);
			item.addActionListener(layerItemListener);
		}
	}
	
	/**
	 * Finds the layer by comparing its name with the item text. Only the first match is changed,
	 * so with duplicate names later layers are never toggled.
	 */
	private ActionListener layerItemListener = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			MapLayers layers = map.getLayers();
			int num = layers.getLayerCount();
			
			JCheckBoxMenuItem item = (JCheckBoxMenuItem) e.getSource();
			for(int i = 0; i < num; i++) {
				if(layers.getLayerName(i).equals(item.getText())) {
					layers.setVisible(i, item.isSelected());
					break;
				}
			}
		}
	};
	
	public boolean isEditable() {
		return map.isEditable();
	}
	
	// In a window of its own the map viewer keeps no history to go back and forward in; in the
	// Viewer, the Viewer's history is the active navigation.
	public void back() {
	}
	
	public void forward() {
	}
	
	/**
	 * Clears lastAddress before navigating, so the home map given by maps.default reloads even
	 * when it is already shown.
	 */
	public void home() {
		String home = Env.getInstance().getString("maps.default");
		lastAddress = null;
		Address address = new Address(home);
		setAddress(address);
	}
	
	/**
	 * Saves the current scroll and zoom first so file_read restores them, then clears lastAddress
	 * to force handleAddress to reopen the same address. Nothing happens when no address is open.
	 */
	public void refresh() {
		storePrefs();
		Address savedAddress = lastAddress;
		lastAddress = null;
		if(savedAddress != null) {
			handleAddress(savedAddress);
		}
	}
	
	public void open(String location) {
		StopAction stop = ((StopAction) appContext.getAction(StopAction.class));
		if(stop != null) {
			stop.setEnabled(true);
		}
		
		Address adr = new Address(location);
		
		// default map:// handler to file handler if no protocol is given
		if(adr.getProtocol() == null) {
			adr = new Address("file://" + location);
		}
		
		handleAddress(adr);
		
		if(stop != null) {
			stop.setEnabled(false);
		}
	}
	
	public Address handleAddress(Address address) {
		return handleAddress(address, true);
	}
	
	/**
	 * The close timer is cancelled and pending attribute edits are discarded on every call, even
	 * when the address is unchanged and nothing is reopened.
	 */
	protected Address handleAddress(Address address, boolean subscribe) {
		// init close counter
		if(timer != null) {
			timer.stop();
			timer = null;
		}
		
		this.address = address;
		String loc = address.toString();
		String path = address.getPath();
		
		// clear attribute list
		clearAttributes();
		
		// its a moid (map://moid)
		if(MOID.isMOID(path)) {
			MOID moid = MOID.createMOID(loc.substring(6));
			GVProviderMBean gvp = BSLookup.getGVPMBean();
			
			loc = gvp.getDefaultMapId(moid) + "?" + "moid" + "='" + moid.toString() + "'";
			this.address = address = new Address(loc);
		}
		
		// storePrefs runs before lastAddress moves on, so the view state is saved under the old
		// address.
		if(address != null && !address.equals(lastAddress)) {
			storePrefs();
			
			lastAddress = address;
			
			try {
				setStatusText("Opening page " + loc + "...");
				setCursor(Cursor.WAIT_CURSOR);
				map.open(address, subscribe);
				
				// A final copy is needed because address is reassigned above and the anonymous
				// Operation captures it. Help setup is queued on the map's operation thread rather
				// than run here.
				final Address tmp = address;
				map.getOpThread().addOp(new Operation() {
					public Object execute() {
						appContext.setContextSensitiveHelp(tmp, map.getHelp(), tmp.getMOID(), appContext.getBaseContextId());
						return null;
					}
				});
			} catch(Throwable t) {
				showErrorPage(loc, t);
				map.setModel(new MapModel(map));
			}
			
			// The layer menu, status and cursor are reset whether or not the open succeeded.
			buildLayerMenu();
			address.setSource(this);
			
			setStatusProgress(100);
			setStatusText(loc + " opened");
			setCursor(null);
		}
		
		// Returns the address as rewritten for a MOID, not necessarily the one passed in.
		return address;
	}
	
	public void setStatus(IStatus status) {
		super.setStatus(status);
		map.setStatus(status);
	}
	
	/**
	 * Precedence is the address parameter, then moid, then neither. A moid such as a,b is sent as
	 * moid=a;b, with no quotes, through open. With neither, only a JFrameWrapper frame goes home,
	 * after a single 300 ms delay. This local timer shadows the field, so handleAddress does not
	 * cancel it.
	 */
	public void setParams(Env env) {
		String address = env.getString("address");
		String moidString = env.getString("moid");
		
		if(address != null) {
			setAddress(new Address(address));
		} else if(moidString != null) {
			try {
				MOID moid = MOID.createMOID(moidString);
				moidString = moidString.replace(',', ';');
				GVProviderMBean gvp = BSLookup.getGVPMBean();
				
				String location = gvp.getDefaultMapId(moid) + "?" + "moid" + "=" + moidString;
				open(location);
			} catch(Throwable t) {
				String msg = "Unable to open default map for selected object";
				Logger.getLogger().error(msg + " " + moidString, t);
				showErrorDialog(msg);
			}
		} else {
			if(getFrame() instanceof JFrameWrapper) {
				Timer timer = new Timer(300, new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						home();
					}
				});
				timer.setRepeats(false);
				timer.start();
			}
		}
	}
	
	public Env getParams(Env env) {
		return null;
	}
	
	/**
	 * Any visible tooltip is hidden before navigating.
	 */
	public void setAddress(Address address) {
		map.getView().hideTooltip();
		super.setAddress(address);
	}
	
	protected void addLayerButton() {
		toolbar.addSeparator();
		layers = new AxxPopupButton("$MapViewer.LAYERS", ResourceService.getInstance().getImage("Layers.png"), layerMenu);
		toolbar.add(layers);
	}
	
	/**
	 * Only the recent menu is loaded and saved; getConfig returns an empty Env.
	 */
	public void setConfig(Env env) {
		getRecentMenu().loadMenu();
	}
	
	public Env getConfig() {
		getRecentMenu().saveMenu();
		return new Env();
	}
	
	/**
	 * Snapshots scroll x, y and zoom under lastAddress's string, overwriting any earlier entry; it
	 * does nothing when no address is open.
	 */
	private void storePrefs() {
		if(lastAddress != null) {
			int x = scrollPane.getHorizontalScrollBar().getValue();
			int y = scrollPane.getVerticalScrollBar().getValue();
			double z = map.getView().getZoomFactor();
			
			Prefs prefs = new Prefs(x, y, z);
			zoomPrefs.put(lastAddress.toString(), prefs);
		}
	}
	
	public void cleanUp() {
		map.cleanUp();
		super.cleanUp();
	}
	
	/**
	 * Navigates to the address configured as maps.error, labelled with the location that failed.
	 */
	private void showErrorPage(String file, Throwable t) {
		Address address = new Address(Env.getInstance().getString("maps.error"));
		
		Logger.getLogger().error("Unable to open file: " + file);
		address.setLabel(file);
		setAddress(address);
	}
	
	protected void setupFileHandling() {
		// The Open entry is added at the top of the File menu unless the prevent_map_dialog
		// feature is enabled; filename is set to nofile either way.
		boolean allowed = !MgtUtil.getInstance().isFeatureEnabled("prevent_map_dialog");
		
		if(allowed) {
			fileMenu.add(appContext.getAction(OpenAction.class), 0);
		}
		appContext.add("filename", "nofile");
	}
	
	/**
	* Save an attribute for an NE
	* @param id The name of the element (comp id)
	* @param moid The moid of the NE
	* @param name Name of the attribute
	* @param value Value of the attribute
	* @param toggle Set to true if the already set attribute will toggle (set empty)
	*/
	public void setAttribute(String id, MOID moid, String name, Object value, boolean toggle) {
		Map attrs = (Map) attributes.get(moid);
		LxComponent comp;
		
		if(attrs == null) {
			attributes.put(moid, attrs = new HashMap());
		}
		
		// With toggle set, a repeat call for an existing name removes it. Removing a MOID's last
		// name drops the MOID, emptying the whole table disables Save, and the component's
		// foreground is restored.
		if(toggle && attrs.containsKey(name)) {
			attrs.remove(name);
			
			if(attrs.size() == 0) {
				attributes.remove(moid);
			}
			
			if(attributes.size() == 0) {
				appContext.setActionEnabled(SaveAction.class, false);
			}
			
			// restore gui
			comp = map.getComponent(id);
			if(comp != null && comp instanceof IMapPrimitive) {
				((IMapPrimitive) comp).restoreForeground();
			}
		} else {
			// Otherwise the value is stored or overwritten, Save is enabled, and the component is
			// drawn blue when id is given.
			appContext.setActionEnabled(SaveAction.class, true);
			
			attrs.put(name, value);
			
			// make color indication
			if(id != null) {
				comp = map.getComponent(id);
				if(comp instanceof IMapPrimitive) {
					((IMapPrimitive) comp).setForeground(Color.blue);
				}
			}
		}
	}
	
	/**
	 * Writes each MOID's attribute map through MgtUtil, then clears the edits and saves through
	 * the map. If a write throws, clearAttributes is skipped, so the edits remain for another
	 * attempt.
	 */
	public void save(String location) {
		try {
			Iterator iter = attributes.keySet().iterator();
			while(iter.hasNext()) {
				MOID moid = (MOID) iter.next();
				Map attrs = (Map) attributes.get(moid);
				
				MgtUtil.getInstance().setAttributes(moid, attrs);
			}
			
			clearAttributes();
			map.saveAttributes();
		} catch(Throwable t) {
			String msg = TranslationManager.getInstance().getString("$MapViewer.UNABLE_TO_SAVE_ATTRIBUTES");
			Logger.getLogger().error(msg, t);
			appContext.showExceptionDialog(msg, t);
		}
	}
	
	protected void clearAttributes() {
		attributes.clear();
		// reset the save button
		appContext.setActionEnabled(SaveAction.class, false);
	}
	
	/**
	 * Only hides objects and never shows them. An object with a MOID is checked against its NE;
	 * with no MOID, craft mode checks against EQUIPMENT.MOID from Env, and otherwise the global
	 * feature flag is used.
	 */
	protected void processFeatures(MapModel model) {
		Iterator iter = model.values().iterator();
		
		while(iter.hasNext()) {
			MapObject object = (MapObject) iter.next();
			String feature = object.getFeature();
			
			// if it has a feature defined, check if
			// it is enabled and hide it if not
			if(feature != null) {
				MOID moid = object.getMOID();
				
				if(moid != null) {
					moid = MgtUtil.getInstance().getNe(moid);
					if(!MgtUtil.getInstance().isFeatureEnabled(moid, feature)) {
						object.getComponent().setVisible(false);
					}
				} else {
					if(MgtUtil.isCraft()) {
						moid = (MOID) Env.getInstance().getObject("EQUIPMENT.MOID");
						if(!MgtUtil.getInstance().isFeatureEnabled(moid, feature)) {
							object.getComponent().setVisible(false);
						}
					} else {
						if(!MgtUtil.getInstance().isFeatureEnabled(feature)) {
							object.getComponent().setVisible(false);
						}
					}
				}
			}
		}
	}
	
	public void pageWillBecomeInvisible() {
		// maps.timeout is in seconds, with a default of 300, giving a 300000 ms timer; zero or
		// below runs the close at once with a null event, which timerAction ignores.
		int delay = Env.getInstance().getInt("maps.timeout", 300);
		
		if(delay > 0) {
			// Any earlier pending timer is stopped before it is replaced.
			if(this.timer != null) {
				this.timer.stop();
			}
			
			this.timer = new Timer(delay * 1000, this.timerAction);
			this.timer.start();
		} else {
			this.timerAction.actionPerformed(null);
		}
	}
	
}
