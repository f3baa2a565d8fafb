/*
 * Shows managed objects in a Swing tree backed by ManagementTreeModel, and turns selection, mouse,
 * expansion and drag-and-drop events into script runs, popup menus and model operations. A
 * selection change goes through refreshSelected, which restarts a single-shot 300 ms or 3000 ms
 * timer. When the timer fires, registered selection listeners receive lastSelected, and then the
 * root or select script runs against the panel's ContextStore. That store exposes the panel under
 * several keys, plus a "selected" MOIDContext that resolves ids such as "label", "address" and
 * "parent." chains against the current selection. A right-button release builds a popup from menu
 * resources and resolves each entry's conditions against the same store. Expanding a node queues
 * an ExpandOp, collapsing closes the node in the model, and cleanUp removes the notification,
 * GUIMOID and navigation listeners added during construction.
 */
package no.dravivio.client.appl.mgttree;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.ToolTipManager;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import no.dravivio.client.appl.mgttree.cmd.Refresh;
import no.dravivio.client.appl.mgttree.cmd.Stop;
import no.dravivio.client.appl.mgttree.cmd.Up;
import no.dravivio.client.appl.mgttree.op.ExpandOp;
import no.dravivio.client.gui.AppOperation;
import no.dravivio.client.gui.ApplicationContext;
import no.dravivio.client.gui.ApplicationManager;
import no.dravivio.client.gui.AxxLocationbar;
import no.dravivio.client.gui.AxxMenu;
import no.dravivio.client.gui.AxxMenuItem;
import no.dravivio.client.gui.AxxSeparator;
import no.dravivio.client.gui.Desktop;
import no.dravivio.client.gui.MenuMerger;
import no.dravivio.client.gui.action.AxxAction;
import no.dravivio.client.gui.action.CommandAction;
import no.dravivio.client.gui.action.CommandManager;
import no.dravivio.client.gui.action.ContextChangeEvent;
import no.dravivio.client.gui.action.IContextChangeListener;
import no.dravivio.client.gui.addressing.Address;
import no.dravivio.client.gui.addressing.AddressChangeEvent;
import no.dravivio.client.gui.addressing.AddressChangeListener;
import no.dravivio.client.gui.addressing.MOIDPath;
import no.dravivio.client.gui.configuration.ConfigUtils;
import no.dravivio.client.gui.toolbar.AxxNavigationToolbar;
import no.dravivio.client.util.GUIMOID;
import no.dravivio.client.util.GUIMOIDContainer;
import no.dravivio.client.util.GUIMOIDListener;
import no.dravivio.client.util.MOIDContext;
import no.dravivio.client.util.MgtUtil;
import no.dravivio.client.util.UserMgtUtil;
import no.dravivio.common.ContextStore;
import no.dravivio.common.Env;
import no.dravivio.common.ICleanUp;
import no.dravivio.common.IContextProvider;
import no.dravivio.common.Logger;
import no.dravivio.common.as.ApplicationRunner;
import no.dravivio.common.msg.ApplicationException;
import no.dravivio.common.resource.ResourceService;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDList;
import no.dravivio.mgt.RID;
import no.dravivio.mgt.notification.NotificationFilter;
import no.dravivio.mgt.notification.NotificationHandler;
import no.dravivio.mgt.notification.NotificationType;
import no.dravivio.mgt.notification.filter.MultiTypeFilter;

/**
 * GUI component for shoing MOs in a tree.<br>
 * 
 * @see ManagementTreeModel
 */
public class ManagementTreePanel extends JPanel implements IContextProvider, ICleanUp, GUIMOIDListener {
	/**
	 * Name of the address parameter that addressListener reads; when it is present and not exactly
	 * "true", the address event selects nothing.
	 */
	private static final String SELECT = "select";
	private static final long serialVersionUID = 7486369578885207738L;
	
	/**
	 * JTree subclass that supplies per-node tooltips and maps a selected MOIDPath component back
	 * to the model root.
	 */
	public class MgtTree extends JTree {
		private static final long serialVersionUID = 1L;
		public MgtTree() {
			super();
		}
		public MgtTree(ManagementTreeModel tm) {
			super(tm);
		}
		public MgtTree(ApplicationContext appContext) {
			super();
		}
		/**
		 * Looks the path up through the panel's current tree field rather than this instance, and
		 * returns a tooltip only for nodes whose MOID is a GUIMOID.
		 */
		public String getToolTipText(MouseEvent e) {
			TreePath path = tree.getPathForLocation(e.getX(), e.getY());
			// No row under the pointer gives no tooltip.
			if (path == null) return null;
			Object node = path.getLastPathComponent();
			if (node instanceof MOIDTreeNode) {
				MOID moid = ((MOIDTreeNode)node).getMOID();
				if (moid instanceof GUIMOID) {
					return ((GUIMOID)moid).getToolTip();
				}
			}
			return null;
		}
		/**
		 * refresh selects a TreePath whose only component is a MOIDPath; this override turns that
		 * into the root node, so callers that cast the result to MOIDTreeNode still get a node.
		 */
		public Object getLastSelectedPathComponent() {
			Object o = super.getLastSelectedPathComponent();
			if (o instanceof MOIDPath) {
				return this.getModel().getRoot();
			}
			return o;
		}
	}

	/**
	 * refresh replaces this with a new MgtTree. Listeners and helpers read the field when they
	 * run, so they always act on the current tree.
	 */
	MgtTree tree=null;
	ManagementTreeModel model;
	private JScrollPane scrollPane = new JScrollPane();
	private TreeDragListener dragListener = new TreeDragListener();
	private TreeDropListener dropListener = new TreeDropListener();
	/**
	 * MOID captured by refreshSelected and handed to selection listeners when a timer fires, which
	 * can be well after the selection change.
	 */
	private MOID lastSelected;
	private ApplicationContext appContext;
	private ArrayList<String> selectScript;
	private	ArrayList<String> rootScript;
	/**
	 * Shared context passed to every script and command the panel executes; popup menu actions are
	 * also bound to it in setContextForMenu.
	 */
	private ContextStore context = new ContextStore();
	private ManagementTreeEventHandler handler = new ManagementTreeEventHandler(this);
	/**
	 * Guarded by the synchronized add, remove and fire methods.
	 */
	private ArrayList<ManagementTreeSelectionListener> treeSelectionListeners = new ArrayList<ManagementTreeSelectionListener>();
	/**
	 * Set when a drag starts; dragOver reads the class of its last MOID to look up the drop rules.
	 */
	private MOIDPath draggingPath;
	private boolean dndEnabled=false;
	private boolean rootVisible=true;
	private boolean showPopup=true;
	/**
	 * Id of the tree last loaded by setTree; mouse presses also pass it to context-sensitive help.
	 */
	private String lastId = null;
	private boolean allowMulti=false;
	/**
	 * True while a timer runs its scripts; addressListener drops address events during that time
	 * so that address changes made by a script do not start another selection.
	 */
	private boolean scriptRunning=false;
	//By default the selection contexts are executed.
	private boolean runSelectionScript = true;
	private boolean shouldListenToAddressChanges = false;
	private AxxNavigationToolbar navBar = null;
	/**
	 * True while a popup menu is visible, so address events fired by menu commands are ignored.
	 */
	private boolean ignoreAddressEvents = false;
	/**
	 * Read only in the constructor, so changing it later has no effect.
	 */
	private boolean reInsertOnGUIMOIDChange = true;
	
	/**
	 * Constructor, taking a providerID which is used by the management table.<p>
	 * For all usage except the management table, this parameter should be null.
	 * @param appContext
	 * @param providerId
	 */
	public ManagementTreePanel(ApplicationContext appContext, String providerId) {
		// Java runs all field initializers, including selectedContext, the timers and the listener
		// fields declared further down, before this body, so they can be registered here. The
		// model has to exist before initTree, which installs it on the tree.
		super();
		this.appContext=appContext;
		tree = new MgtTree();
		//Add approriate context to the panel.
		context.addContext("ENV",Env.getInstance());
		// Env is reachable as "ENV" and "env", and the panel as "TREE", "tree" and the
		// application's name, so scripts can use any of these keys.
		context.addContext("env",Env.getInstance());
		context.addContext("TREE", this);
		context.addContext("tree",this);
		context.addContext("selected", selectedContext);
		context.addContext(appContext.getName(), this);
		appContext.add("mgtTreePanel", this);
		
		this.setLayout(new BorderLayout());
		this.add(scrollPane,BorderLayout.CENTER);
		scrollPane.getVerticalScrollBar().setFocusable(false);
		scrollPane.getHorizontalScrollBar().setFocusable(false);
		
		// Creates the global "SELECTED" Env only when it is absent, so an existing entry is kept.
		Object envSelected = Env.getInstance().getEnv("SELECTED");
		if (envSelected == null) {
			Env.getInstance().setObject("SELECTED", new Env());
		}
		
		model = new ManagementTreeModel(appContext);
		ManagementProvider mp = new ManagementProvider();
		mp.setManagementTreeModel(model);
		// Publishes a provider for the management table. With a null providerId the key becomes
		// "TABLE.PROVIDER.null", because string concatenation renders null as that text.
		Env.getInstance().set("TABLE.PROVIDER."+providerId, mp);
		appContext.setActionEnabled(Stop.class, false);
		
		// A GUIMOID update reaches two listeners: this one re-sorts through the model, and the
		// panel's own moidUpdate repaints the affected nodes.
		if (reInsertOnGUIMOIDChange)
			GUIMOIDContainer.getInstance().addUpdateListener(guiMoidListener);
		initEventListener();
		initTree();
	}
	

	GUIMOIDListener guiMoidListener = new GUIMOIDListener () {
		public void moidUpdate(GUIMOID moid) {
			final GUIMOID fMoid = moid;
			
			// The work is deferred to the invoke-later processor; fMoid is the final copy the
			// anonymous Runnable needs in order to capture the argument.
			ApplicationRunner.getInvokeLaterProcessor().invokeLater(new Runnable() {
				public void run() {
					model.checkForPossibleReSort(fMoid);
				}
			});
		}
	};
	
	/**
	 * Config the tree.<br>
	 * Methods deals with instanciation of the tree and listeners.
	 */
	private void initTree() {
		// Called by the constructor and again by refresh after a new MgtTree is built, so every
		// call attaches fresh listeners to whatever tree the field holds at that moment.
		tree.addTreeSelectionListener(
			new TreeSelectionListener() {
				public void valueChanged(TreeSelectionEvent e) {
					tree_valueChanged (e) ;
				}
			}
		);
		tree.addMouseListener(
			new MouseAdapter() {
				public void mousePressed(MouseEvent e) {
					// The press is handled synchronously and selects the row; the release does its
					// work in a queued operation.
					tree_mousePressed (e) ;
				}
				public void mouseReleased(MouseEvent e) {
					final MouseEvent fe = e;
					// Shows busy progress and a wait cursor before queuing the work; the operation
					// restores progress to 100 and clears the cursor after tree_mouseReleased
					// returns.
					appContext.setStatusProgress(-2);
					appContext.getDesktopWindow().setCursor(Cursor.WAIT_CURSOR);
					appContext.addOp(
							new AppOperation() {
								public Object execute() {
									tree_mouseReleased (fe) ;
									try {
										// invokeAndWait puts the status and cursor reset on the
										// Swing event thread and makes the operation finish only
										// after the reset. A failure is logged and swallowed.
										SwingUtilities.invokeAndWait(
												new Runnable() {
													public void run() {
														appContext.setStatusProgress(100);
														appContext.getDesktopWindow().setCursor(null);
													}
												}
										);
									} catch (Throwable t) {
										String msg = "Failed setting progress status";
										Logger.getLogger().error(msg, new ApplicationException(msg, t));
									}
									return null;
								}
							}
					);
				}
			}
		);
		tree.addTreeExpansionListener(
			new TreeExpansionListener() {
				public void treeExpanded(TreeExpansionEvent e) {
					tree_treeExpanded (e) ;
				}
				public void treeCollapsed(TreeExpansionEvent e) {
					tree_treeCollapsed (e) ;
				}
			}
		);
		tree.setRootVisible(rootVisible);
		if (!rootVisible) {
			// With the root hidden there is nothing visible to select until the model loads. The
			// queued operation tries expandFirstUnderRoot once a second, up to five times, and
			// then gives up silently.
			appContext.addOp(
					new AppOperation () {
						public Object execute() {
							//Waiting for the model to be updated.
							for (int cnt = 0; cnt < 5; cnt++) {
								try {Thread.sleep(1000);} catch (Exception ex) { }
								if (expandFirstUnderRoot())
									break;
							}
							return null;
						}
					}

			);
		}
		tree.setCellRenderer(new NodeRenderer());
		tree.setModel(model);
		tree.setBorder(null);
		tree.addFocusListener(treeFocusListener);
		// Reads the stored flag, so a tree rebuilt by refresh gets a new drag gesture recognizer
		// and drop target when drag-and-drop was enabled.
		this.setDndEnabled(dndEnabled);
		// tree.getModel() is the shared model here. refresh removes this listener before calling
		// initTree again, so the listener is not registered twice.
		tree.getModel().addTreeModelListener(treeModelListener);
		scrollPane.getViewport().add(tree);
		appContext.getDesktopWindow().setMainFocus(tree);
		
		ApplicationContext global = Desktop.getInstance().getApplicationContext();
		// Only context changes concerning AxxNavigationToolbar reach navigationListener, which
		// then hooks addressListener onto the toolbar.
		global.addContextChangeListener(navigationListener
			, new Object []{AxxNavigationToolbar.class});
		
		// The tree must be registered with ToolTipManager before
		// MgtTree.getToolTipText(MouseEvent) is consulted at all.
		ToolTipManager.sharedInstance().registerComponent(tree);

	}

	AddressChangeListener addressListener = new AddressChangeListener() {
		/**
		 * Handles events and updates path for this MO
		 */
		public void addressChanged(AddressChangeEvent event) {
			if (!scriptRunning && !ignoreAddressEvents) {
				Address address = event.getNewAddress();
				if (address != null) {
					String select = address.getParam(SELECT);
					// A missing "select" parameter counts as true; the comparison with "true" is
					// case-sensitive.
					if (select == null || Boolean.TRUE.toString().equals(select)) {
						MOIDPath path = address.getMOIDPath();
	
						// A MOIDPath in the address takes precedence over a plain MOID. Both
						// branches pass false as runSelect.
						if (path != null) {
							setAddress(path, false);
						} else {
							MOID moid = address.getMOID();
							if (moid != null) {
								setSelectedMoid(moid, false);
							}
						}
					}
				}
			}
		}
	};
	
	private FocusListener treeFocusListener = new FocusListener() {
		//Repaint the tree when it loses focus.
		public void focusLost(FocusEvent e) {
			tree.repaint();
		}
		public void focusGained(FocusEvent e) {}
	};
	
	/**
	 * Each call with true attaches another gesture recognizer and drop target to the current tree.
	 * Passing false only records the flag and leaves any already attached in place.
	 */
	public void setDndEnabled(boolean enable) {	
		dndEnabled=enable;
		if (enable) {
			DragSource ds = DragSource.getDefaultDragSource();
			ds.createDefaultDragGestureRecognizer( tree, DnDConstants.ACTION_MOVE, 
			                                  dragListener);
			new DropTarget(tree, DnDConstants.ACTION_MOVE, dropListener, true);
		}
	}

	
	/**
	 * Registers the NotificationHandler.
	 */
	private void initEventListener() {
		NotificationHandler nh = MgtUtil.getInstance().getNotificationHandler();
		if (nh != null) {
			// Only relation creation, relation deletion and state-change notifications are
			// delivered to handler. With no notification handler, only the GUIMOID listener is
			// registered.
			NotificationFilter relationFilter = new MultiTypeFilter(
					new int[] {NotificationType.RS_RELATION_CREATED, NotificationType.RS_RELATION_DELETED, NotificationType.NT_STATE_CHANGE}
				);
			nh.addNotificationListener(handler, relationFilter, null);
		}
		GUIMOIDContainer.getInstance().addUpdateListener(this);
	}

	
	TreeModelListener treeModelListener = new TreeModelListener() {
		public void treeNodesChanged(TreeModelEvent e) {}
		public void treeNodesInserted(TreeModelEvent e) {}
		// For each removed child, builds its label path and compares it with the location bar's
		// selected address. If the bar points at the removed node or below it, selection moves to
		// the nearest ancestor that the model reports as valid. Example: removing "Net/NE1/Card3"
		// while the bar shows "Net/NE1/Card3/Port2" selects "Net/NE1" if that path is valid, and
		// otherwise its parent.
		public void treeNodesRemoved(TreeModelEvent e) {
			Object[] children=e.getChildren();
			if (children != null && children.length > 0) {
				TreePath parent = e.getTreePath();
				for (int i=0;i<children.length;i++) {
					TreePath p = new TreePath(parent.getPath());
					p = p.pathByAddingChild(children[i]);
					// Looks for the location bar in this application's context first, then falls
					// back to the "Desktop" context.
					AxxLocationbar loc = appContext.get(AxxLocationbar.class);
					if (loc == null)
						loc =
						ApplicationManager.getInstance().getApplicationContext("Desktop").get(AxxLocationbar.class);
					if (loc != null) {
						Address address = (Address)loc.getSelectedItem();
						if (address != null && address.getPath() != null) {
							String sel = address.getPath();
							String path = getAddress(p);
							// Plain prefix comparison on label strings.
							if (sel.startsWith(path)) {
								//float up to a valid node a set it to currently selected node
								p = p.getParentPath();
								// Setting p to null ends the loop once a valid ancestor is
								// selected; the loop also ends when no parent path remains.
								while (p != null) {
									if (model.isValid(p)) {
										setSelected(p);
										p = null;
									} else {
										p = p.getParentPath();
									}
								}
							}
						}
					}
				}
			}
		}

		public void treeStructureChanged(TreeModelEvent e) {}
	};

	public void setShowPopup(boolean showPopup) {
		this.showPopup=showPopup;
	}
	
	public JTree getTree() {
		return tree;
	}
	
	public void collapse(DefaultMutableTreeNode node) {
		TreeNode[] pathList = node.getPath();
		TreePath path = new TreePath(pathList);
		tree.collapsePath(path);
	}

	public void collapse(MOID node) {
		// Collapses every node the model finds for the MOID, because one MOID can appear at
		// several places in the tree; entries that are not DefaultMutableTreeNode are skipped.
		ArrayList nodes = model.findNodes(node);
		Iterator i = nodes.iterator();
		while (i.hasNext()) {
			Object foundNode = i.next();
			if (foundNode instanceof DefaultMutableTreeNode) {
				collapse((DefaultMutableTreeNode)foundNode);
			}
		}
	}

	public JScrollPane getScrollPane() {
		return scrollPane;
	}

	/**
	 * Script to be executed when selecting a node in the tree.<br>
	 * Commands in this script should update the propertypanel so that it shows 
	 * the properties of the selected MO. 
	 * @param selectScript
	 */
	public void setSelectScript(ArrayList<String> selectScript) {
		this.selectScript = selectScript;
	}

	/**
	 * Script to be executed when selecting the top level Node.<br>
	 * This is normally not so interesting, so you should override this for instance by
	 * removing properties from the propertytable.
	 * @param rootScript
	 */
	public void setRootScript(ArrayList<String> rootScript) {
		this.rootScript = rootScript;
	}


	/**
	 * The event is never read, so tree_mousePressed can call this with null.
	 */
	void tree_valueChanged(TreeSelectionEvent e) {
		//Selection has changed.
		if (runSelectionScript) {
			this.refreshSelected(false);
		}
	}

	public MOID getSelectedMOID() {
		TreePath path = tree.getSelectionPath();
		if (path != null) {
			// Because of MgtTree's override, a selected MOIDPath component yields the root node
			// and therefore the root's MOID.
			MOIDTreeNode node = (MOIDTreeNode) tree.getLastSelectedPathComponent();
			if (node != null) {
				return node.getMOID();
			}
		}
		return null;
	}
	
	/**
	 * Restarts one single-shot timer and stops the other, so a burst of selection changes runs the
	 * scripts once, after the last change. Example: arrowing through three nodes 100 ms apart
	 * restarts the 300 ms timer each time, and it fires once, 300 ms after the third node, with
	 * lastSelected set to that node.
	 */
	public void refreshSelected(final boolean longDelay) {
		TreePath path = tree.getSelectionPath();
		if (path != null) {
			MOIDTreeNode node = null;
			node = (MOIDTreeNode) tree.getLastSelectedPathComponent();
			if (node != null) {
				lastSelected = node.getMOID();
				if (lastSelected != null) {
					timer.setRepeats(false);
					longTimer.setRepeats(false);
					timer.stop();
					longTimer.stop();
					if (longDelay) {
						longTimer.start();
					} else {
						timer.start();
					}
				}
			}
			if (node != null) {
				// Up is enabled only when there is a visible parent to move to. With the root
				// hidden, a node directly under the root has no visible parent.
				if (tree.isRootVisible()) {
					appContext.setActionEnabled(Up.class, node.getParent() != null);
				} else {
					appContext.setActionEnabled(Up.class, node.getParent() != model.getRoot());
				}
				// A top-level node that is still a leaf has not had its children loaded yet;
				// marking it expanded and queuing an ExpandOp loads them without a user click.
				if (node.getParent() == model.getRoot() && node.isLeaf()) {
					if (!node.isExpanded()) {
						node.setExpanded(true);
					}
					appContext.addOp(new ExpandOp(node, appContext, model));
				}
			}		
					
		}
	}
	
	/**
	 * Short-delay timer. When the root path itself is selected and a root script exists, that
	 * script runs; otherwise the select script runs. For example, selecting the root with no root
	 * script runs the select script. Nothing runs when the selection has been cleared.
	 */
	private Timer timer = new Timer (300, new ActionListener(){

		public void actionPerformed(ActionEvent e) {
			scriptRunning=true;
			fireTreeSelection(lastSelected);
			TreePath path = tree.getSelectionPath();
			TreePath root = getRootPath();
			if (path != null) {
				if (path.equals(root) && rootScript != null) {
					CommandManager.getInstance().executeScript(rootScript, context);
				} else if (selectScript != null) {
					CommandManager.getInstance().executeScript(selectScript, context);
				}
			}
			scriptRunning=false;
		}
		
	});
	
	/**
	 * Long-delay timer. Unlike the 300 ms timer, it always runs the select script, with no check
	 * for the root and no check for an empty selection.
	 */
	private Timer longTimer = new Timer (3000, new ActionListener(){

		public void actionPerformed(ActionEvent e) {
			scriptRunning=true;
			fireTreeSelection(lastSelected);
			if (selectScript != null) {
				CommandManager.getInstance().executeScript(selectScript, context);
			}
			scriptRunning=false;
		}
		
	});
	
	
	/**
	 * Expand the tree and select element given path and perform select script.
	 * 
	 * @param address
	 * @see #setAddress(MOIDPath, boolean)
	 */
	public void setAddress(MOIDPath address, boolean runSelect) {
		// Delegates to ExpandToThread.expandTo, passing this panel and runSelect through.
		ExpandToThread.expandTo(address, this, true, runSelect);
	}
	
	/**
	 * Expand the tree and select element given path.
	 * 
	 * @param address
	 * @see #setAddress(MOIDPath, boolean)
	 */
	public void setAddress(MOIDPath address) {
		setAddress(address, true);	
	}


	/**
	 * Returns an empty MOIDPath, never null, when nothing is selected.
	 */
	public MOIDPath getSelectedAddress() {
		MOIDPath loc = new MOIDPath();
		TreePath path = tree.getSelectionPath();
		if (path != null) {
			MOIDTreeNode node = (MOIDTreeNode)tree.getLastSelectedPathComponent();
			loc = getAddress(node);
		}
		return loc;
	}
	
	/**
	 * Walks from the node to the root and prepends each MOID, stopping at the first node without a
	 * MOID. Example: if the root has no MOID, then for Root / NE1 / Card3 the result is [NE1,
	 * Card3].
	 */
	public MOIDPath getAddress(MOIDTreeNode node) {
		MOIDPath loc = new MOIDPath();
		while (node != null && node.getMOID() != null) {
			loc.addAtStart(node.getMOID());
			node = (MOIDTreeNode)node.getParent();
		}
		return loc;
	}

	/**
	 * Joins the labels of every path element, root included, with "/". Example: labels "Net",
	 * "NE1" and "Card3" give "Net/NE1/Card3". This is the form treeNodesRemoved compares with the
	 * location bar.
	 */
	public String getAddress(TreePath path) {
		StringBuffer loc = new StringBuffer();
		Object [] p = path.getPath();
		for (int i = 0; i < p.length; i++) {
			MOIDTreeNode node = (MOIDTreeNode)p[i];
			if (loc.length() > 0) {
				loc.append("/");
			}
			loc.append(node.getLabel());
		}
		return loc.toString();
	}

	public ManagementTreeModel getModel() {
		return model;
	}

	
	/**
	 * Creates a popup menu for the specified class id.
	 * The menu resources are searched using the class id, the conditions of the
	 * entries are resolved and the Up and Refresh actions are added on top.
	 * 
	 * @param classId The classname of the ManagedObject requested menues for.
	 * @param enabled If all menuitems should be disabled(only called in case of disabled moid).
	 * @return The popupmenu containg all appropriate entries.
	 */
	public JPopupMenu createMenu(String classId, boolean enabled) {
		// Resources supply the class-specific entries. When they exist, their conditions are
		// resolved, and if at least one entry stays visible a separator is placed first. Up and
		// Refresh are then inserted above it, ending at indexes 0 and 1 with the separator at 2.
		JMenu menu = ResourceService.getInstance().getMenuByParentID(classId);
		if (menu == null) {
			menu = new AxxMenu();
		} else {
			if (menu.getPopupMenu().getComponentCount() > 0) {
				resolveConditions(menu, enabled);
				boolean isVisible=false;
				// Stops scanning at the first visible component.
				for (int i=0;i<menu.getPopupMenu().getComponentCount();i++) {
					if (isVisible)
						break;
					Component c = menu.getPopupMenu().getComponent(i);
					if (c.isVisible()) {
						isVisible=true;
					}
				}
				if (isVisible)
					menu.insertSeparator(0);
			} 
		}
		menu.insert(createMenuItem(appContext.getAction(Up.class)), 0);
		menu.insert(createMenuItem(appContext.getAction(Refresh.class)), 1);
		// Binds every CommandAction in the menu and its submenus to this panel's context, so
		// command arguments resolve against the current selection.
		setContextForMenu(menu);
		
		MenuMerger.getInstance().removeDoubleSeparators(menu);
		return menu.getPopupMenu();
	}

	/**
	 * Popup entries show text only, without the action's icon or accelerator.
	 */
	private JMenuItem createMenuItem(AxxAction action) {
		JMenuItem item = new JMenuItem(action);
		item.setIcon(null);
		item.setAccelerator(null);
		return item;
	}
	
	/**
	 * Entries whose condition is "alwaysEnabled" (compared case-insensitively) are forced visible
	 * and enabled. Other CommandAction entries are handled only when their action is enabled:
	 * visibility follows the condition, and enabled is the AND of the current state, the enabled
	 * argument and the enable condition. Example: for a disabled GUIMOID, enabled is false, so
	 * only "alwaysEnabled" entries remain usable.
	 */
	private void resolveConditions(JMenu menu, boolean enabled) {
		Component [] comps = menu.getMenuComponents();
		for (int i = 0; i < comps.length; i++) {
			if (comps[i] instanceof AxxMenuItem) {
				Action ca = ((AxxMenuItem)comps[i]).getAction();
				if (ca instanceof CommandAction &&
						((CommandAction)ca).getCondition() != null &&
						((CommandAction)ca).getCondition().equalsIgnoreCase("alwaysEnabled")) {
					comps[i].setEnabled(true);
					comps[i].setVisible(true);
				} else {
					// The non-short-circuit & evaluates both conditions every time.
					if (ca.isEnabled() && ca instanceof CommandAction) {
						comps[i].setVisible(ConfigUtils.checkCondition(((CommandAction)ca).getCondition(), context));
						comps[i].setEnabled(comps[i].isEnabled() & enabled & ConfigUtils.checkCondition(((CommandAction)ca).getEnableCondition(), context));
					}
				}
			} else if (comps[i] instanceof AxxMenu) {
				AxxMenu m = (AxxMenu)comps[i];
				boolean vis = ConfigUtils.checkCondition(m.getCondition(), context);
				m.setVisible(vis);
				if (vis)
					resolveConditions(m, enabled);
				if (!hasVisibleChildren(m)) {
					m.setEnabled(false);
				}
				comps[i].setEnabled(comps[i].isEnabled() & enabled);
			}
		}
	}
	
	/**
	 * Determines if an AxxMenu has any visible children.
	 * @param menu
	 * @return true if the menu has any visible children.
	 */
	
	private boolean hasVisibleChildren(AxxMenu menu) {
		JPopupMenu pm = menu.getPopupMenu();
		if (pm != null) {
			Component [] c = pm.getComponents();
			if (c != null) {
				for (int i = 0; i < c.length; i++) {
					if (!(c[i] instanceof AxxSeparator) && c[i].isVisible()) {
						return true;
					}
				}
			}
		}
		return false;
	}
	
	/**
	 * Recurses into any JMenu, whereas resolveConditions descends only into AxxMenu.
	 */
	private void setContextForMenu(JMenu menu) {
		Component [] comps = menu.getMenuComponents();
		for (int i = 0; i < comps.length; i++) {
			if (comps[i] instanceof AxxMenuItem) {
				Action ca = ((AxxMenuItem)comps[i]).getAction();
				if (ca instanceof CommandAction) {
					((CommandAction)ca).setContextProvider(context);
				}
			} else if (comps[i] instanceof JMenu) {
				setContextForMenu((JMenu)comps[i]);
			}
		}	
	}
	
	/**
	 * Runs inside the queued AppOperation, not as a direct event callback. Every release updates
	 * the path in selectedContext; a popup appears only for the right button with showPopup set,
	 * and only for a node with a MOID.
	 */
	void tree_mouseReleased(final MouseEvent e) {
		MOIDPath path = getSelectedAddress();
		selectedContext.setMOIDPath(path);
		//Show popup menu when right mouse button is pressed.
		if ((e.getModifiers()&InputEvent.BUTTON3_MASK) > 0 && showPopup) {
			MOIDTreeNode node = (MOIDTreeNode)tree.getLastSelectedPathComponent();
			if (node != null) {
				MOID moid = node.getMOID();
				boolean enabled=true;
				if (moid instanceof GUIMOID) {
					enabled = ((GUIMOID)moid).isEnabled();
				}
				if (moid != null) {
					final JPopupMenu popup = this.createMenu(moid.getClassname(), enabled);
					// Address events are ignored from the moment the popup becomes visible until
					// it closes or is cancelled.
					popup.addPopupMenuListener(new PopupMenuListener() {
						public void popupMenuCanceled(PopupMenuEvent pme) {
							ignoreAddressEvents = false;
						}
						public void popupMenuWillBecomeInvisible(
								PopupMenuEvent pme) {
							ignoreAddressEvents = false;
						}
						public void popupMenuWillBecomeVisible(
								PopupMenuEvent pme) {
							ignoreAddressEvents = true;
						}
					});
					try {
						// Popups must be shown on the Swing event thread; invokeAndWait keeps the
						// operation running until the popup is showing.
						SwingUtilities.invokeAndWait(
								new Runnable() {
									public void run() {
										popup.show(tree, e.getX(), e.getY());
									}
								}
						);
					} catch (Throwable t) {
						String msg = "Failed showing popup menu";
						Logger.getLogger().error(msg, new ApplicationException(msg, t));
					}
				}
			}
		}	
	}


	/**
	 * Selects the row under the pointer itself, so a right-click selects the node before the popup
	 * is built. It runs ManagementTree.SetActiveNE with the MOID's string form quoted, and updates
	 * context help.
	 */
	void tree_mousePressed(MouseEvent e) {
		TreePath tp = tree.getPathForLocation(e.getX(), e.getY());
		if (tp != null) {
			
			TreePath oldPath = tree.getSelectionPath();
			tree.setSelectionPath(tp);
			MOIDTreeNode n = (MOIDTreeNode)tree.getLastSelectedPathComponent();
			if (n != null) {
				MOID moid = n.getMOID();
				CommandManager.getInstance().execute(
					"ManagementTree.SetActiveNE(moid:'"+moid+"')", context
				);
				appContext.setContextSensitiveHelp(null, lastId, moid, appContext.getBaseContextId());
			}
			
			if ((e.getModifiers()&InputEvent.BUTTON1_MASK)!= 0) {
				// Selecting the already-selected path fires no selection event, so a left click on
				// the current node calls tree_valueChanged directly to rerun the scripts. When
				// nothing was selected, the event and this call both restart the timer, and the
				// scripts still run only once.
				if (oldPath == null 
					|| 
						(tp.getLastPathComponent() == oldPath.getLastPathComponent()
							&& (e.getModifiers()&InputEvent.BUTTON3_MASK) == 0)
				) {
					this.tree_valueChanged(null);
				}
			} else {
				// For any other button, the 300 ms timer started by the selection change is
				// cancelled, so a right-click selects without running the select script; the long
				// timer is not stopped.
				timer.stop();
			}
		}
	}


	/**
	 * When id differs from lastId, clears the selection before the model loads the new tree, then
	 * updates help with the new id; lastId is updated either way.
	 */
	public void setTree(String id) {
		if (lastId != id) {
			tree.setSelectionPath(null);
			model.setTree(id);
			appContext.setContextSensitiveHelp(null, id, null, appContext.getBaseContextId());
		}
		lastId = id;
	}

	public void setDefaultPath() {
		// Selects the root, or its first child when the root is hidden, expanding it first.
		TreePath path = new TreePath(model.getRoot());
		if (!tree.isRootVisible()) {
			Object ch = model.getChild(model.getRoot(), 0);
			path = path.pathByAddingChild(ch);
			
		} 
		tree.expandPath(path);
		setSelected(path);
	}
	public void refresh(MOIDPath path, boolean userRefresh) {
		
		// A user refresh on a single-element path rebuilds the whole JTree over the same model:
		// the old tree is detached, a new one is created, the selection mode is reapplied, and
		// initTree reattaches the listeners. The model refresh runs in every case.
		if (userRefresh && path.getSize() == 1) {
			//User refresh an NE, refresh entire explorerTree
			scrollPane.getViewport().remove(tree);
			model.removeTreeModelListener(treeModelListener);
			tree.setModel(null);
			tree = new MgtTree(model);
			this.setAllowMultiSelect(allowMulti);
			initTree();

			this.setAddress(path, false);
			tree.requestFocus();
			// The TreePath wraps the MOIDPath as its single component;
			// MgtTree.getLastSelectedPathComponent maps that component to the model root.
			TreePath p = new TreePath(path);
			tree.setSelectionPath(p);
		}

		model.refresh(path);
	}
	
	/**
	 * Called when a node is expanded.<br>
	 * Start expanding the nodes underneath the expanded Node.
	 * @param e
	 */
	void tree_treeExpanded(TreeExpansionEvent e){
		TreePath tp = e.getPath();
		MOIDTreeNode node=(MOIDTreeNode) tp.getLastPathComponent();
		node.setExpanded(true);
		appContext.addOp(new ExpandOp(node, appContext, model));
	}

	/**
	 * Called when a node is collapsed.<br>
	 * Closes the node in the model.
	 */
	void tree_treeCollapsed(TreeExpansionEvent e){
		TreePath tp = e.getPath();
		MOIDTreeNode node=(MOIDTreeNode)tp.getLastPathComponent();
		node.setExpanded(false);
		model.close(node);
	}


	/**
	 * Answers only ids starting with "selected." in any letter case, delegating the remainder to
	 * selectedContext. For example, "Selected.parent.label" becomes "parent.label". Every other
	 * id, and any id while nothing is selected, gives null.
	 */
	public String getContext(String id) {
		String res=null;
		MOIDTreeNode node=(MOIDTreeNode)tree.getLastSelectedPathComponent();
		if (node!=null) {
			String lid=id.toLowerCase();
			if (lid.startsWith("selected.")) {
				id=id.substring(id.indexOf('.')+1);
				lid=id.toLowerCase();
				res = selectedContext.getContext(id);
			}
		}
		return res;
	}

	/**
	 * Go up to parentnode in the tree, if possible.
	 *
	 */
	public void goUp() {
		// With the root selected, getParentPath returns null, which clears the selection.
		TreePath tp = tree.getSelectionPath();
		if (tp != null) {
			tp=tp.getParentPath();
			tree.setSelectionPath(tp);
			tree.scrollPathToVisible(tp);
		}
	}
	/**
	 * A drag starts from the current selection, not from the row under the pointer, and records
	 * draggingPath for dragOver.
	 */
	class TreeDragListener implements DragGestureListener, DragSourceListener {
	      public void dragEnter (DragSourceDragEvent dsde) {}
	      public void dragOver (DragSourceDragEvent dsde) {}
	      public void dropActionChanged (DragSourceDragEvent dsde) {}
	      public void dragExit (DragSourceEvent dse) {
	    	  model.setHilightNode(null);
	      }
	      public void dragDropEnd (DragSourceDropEvent dsde) {
	          if (dsde.getDropSuccess()) {
	          }
	      }
	      public void dragGestureRecognized (DragGestureEvent dge) {
	    	  MOIDTreeNode node = (MOIDTreeNode)tree.getLastSelectedPathComponent();
	    	  if (node != null) {
	    		  MOIDPath path = getAddress(node);
	    		  if (path != null) {
		    		  Transferable transferable = new MOIDTransferable(path);
		    		  dge.startDrag (null, transferable, this);
		    		  // Set after startDrag returns.
		    		  draggingPath=path;
	    		  }
	    	  }
	      }
	   }
	


	
	class TreeDropListener implements DropTargetListener {
		public void dragEnter(DropTargetDragEvent e) {}
		public void dropActionChanged(DropTargetDragEvent e) {}
		public void dragExit(DropTargetEvent e) {}
		/**
		 * The drop is allowed only when the "dnd" resources for the target's class hold an entry
		 * for the dragged class, and the active user is authorized for that entry's "featureid".
		 * The target node is highlighted only in that case; otherwise the highlight is cleared and
		 * ACTION_NONE is signalled.
		 */
		public void dragOver(DropTargetDragEvent e) {
		      Point p = e.getLocation();
		      TreePath path = tree.getPathForLocation(p.x, p.y);
			  if (path != null) {
				  MOIDTreeNode moidNode = (MOIDTreeNode)path.getLastPathComponent();
				  MOID dropMoid = moidNode.getMOID();
				  Env dropEnv = getDropEnv(draggingPath.getLast().getClassname(), dropMoid.getClassname());
				  if (dropEnv != null) {
					  String featureId = dropEnv.getString("featureid",null);
					  if (UserMgtUtil.getInstance().getActiveUser()
							  .isAuthorized(featureId)) {
						  model.setHilightNode(moidNode);
						  e.acceptDrag (DnDConstants.ACTION_MOVE);
						  return;
					  }
				  }
			  }
			  model.setHilightNode(null);
			  e.acceptDrag (DnDConstants.ACTION_NONE);
		}
		/**
		 * Builds a "dnd" context with "from" and "to" MOIDContexts for the dragged and target
		 * MOIDs, then executes the entry's "action" command against the panel context. Failures
		 * are reported through appContext.error, and the highlight is cleared in every case.
		 */
		public void drop(DropTargetDropEvent e) {
			Transferable trans = e.getTransferable();
	        if (trans.isDataFlavorSupported(MOIDTransferable.moidFlavor)) {
	        		try {
	            Point p = e.getLocation();
	            TreePath path = tree.getPathForLocation(p.x, p.y);
	            if (path != null) {
	              MOIDTreeNode moidNode = (MOIDTreeNode)path.getLastPathComponent();
	              MOID dropMoid = moidNode.getMOID();
	              MOID dragMoid = (MOID)trans.getTransferData(MOIDTransferable.moidFlavor);
	              Env dropEnv = getDropEnv(dragMoid.getClassname(), dropMoid.getClassname());
	              if (dropEnv != null) {
					  String featureId = dropEnv.getString("featureid",null);
					  if (UserMgtUtil.getInstance().getActiveUser()
							  .isAuthorized(featureId)) {
				    	  e.acceptDrop (DnDConstants.ACTION_COPY);
				          String dropAction  = dropEnv.getString("action");
				          ContextStore dndContext = new ContextStore();
				          dndContext.addContext("from", new MOIDContext(dragMoid));
				          dndContext.addContext("to", new MOIDContext(dropMoid));
				          // Replaces any earlier "dnd" entry, which stays in the panel context
				          // after the drop.
				          context.addContext("dnd", dndContext);
				          CommandManager.getInstance().execute(dropAction, context);
				          e.dropComplete(true);
					  }
	              }
	            }
	        		} catch (Exception ex) {
	        			appContext.error("Failed drop!", ex);
	        		}
	        }
	        model.setHilightNode(null); 
		}
		
		/**
		 * Looks up resources under parent id "dnd" keyed by the drop class, then the sub-Env keyed
		 * by the drag class. Either lookup missing gives null.
		 */
		private Env getDropEnv(String dragClass, String dropClass) {
			Env env = ResourceService.getInstance().getEnvByParentID("dnd", dropClass);
			if (env != null)
				return env.getEnv(dragClass);
			return null;
		}
		
		
	  }

	/**
	 * Walks up from the node at path, the node itself included, and returns the first MOID whose
	 * full class name equals moClass. Example: from a port under a card of class moClass, the
	 * card's MOID is returned. A node without a MOID, or running out of parents, ends the search
	 * with null.
	 */
	public MOID getParentMOID(MOIDPath path, String moClass) {
		MOID result = null;
		TreePath p = model.getPathToAddress(path, false);
		if (p != null) {
			MOIDTreeNode node = (MOIDTreeNode)p.getLastPathComponent();
			while (node != null) {
				MOID moid = node.getMOID();
				if (moid == null) {
					//To prevent endless loop
					return result;
				} else {
					String moidClass = moid.getClassname();
					if (moClass.equals(moidClass)) {
						result = moid;
						return result;
					}
				}
				node = (MOIDTreeNode)node.getParent();
			}
		}
		return result;
	}
	
	/**
	 * Returns the topmost MOID on the chain of ancestors that share the starting node's resource
	 * id. Example: NE1, Card3 and Port2 share one RID under Net with another RID; starting at
	 * Port2 returns NE1.
	 */
	public MOID getRootOfSameResourceID(MOIDPath path) {
		MOID result = null;
		TreePath p = model.getPathToAddress(path, false);
		if (p != null) {
			MOIDTreeNode node = (MOIDTreeNode)p.getLastPathComponent();
			MOID moid = node.getMOID();
			if (moid != null) {
				result = moid;
				RID rid = moid.getResourceId();
				node = (MOIDTreeNode)node.getParent();
				while (node != null) {
					moid = node.getMOID();
					if (moid == null || !rid.equals(moid.getResourceId())) {
						return result;
					} else {
						result = moid;
					}
					node = (MOIDTreeNode)node.getParent();
				}
			}
		}
		return result;
	}
	
	/**
	 * Removes the notification and GUIMOID listeners added in initEventListener, guiMoidListener
	 * and the navigation listener.
	 */
	public void cleanUp () {
		NotificationHandler nh = MgtUtil.getInstance().
				getNotificationHandler();
		if (nh != null) {
			nh.removeNotificationListener(handler);
		}
		GUIMOIDContainer.getInstance().removeUpdateListener(this);
		GUIMOIDContainer.getInstance().removeUpdateListener(guiMoidListener);
		Desktop.getInstance().getApplicationContext().removeContextChangeListener(navigationListener
			, new Object []{AxxNavigationToolbar.class});
	}

	public IContextProvider getContextProvider() {
		return context;
	}
	
	/**
	 * Scrolls as well as selects, so the chosen node is visible.
	 */
	public void setSelected(TreePath p) {
		tree.setSelectionPath(p);
		tree.scrollPathToVisible(p);
	}
	
	/**
	 * A path holding only the root; the 300 ms timer compares the selection with it to pick the
	 * root script.
	 */
	public TreePath getRootPath() {
		return new TreePath(((MOIDTreeNode)model.getRoot()).getPath());
	}
	
	public ApplicationContext getApplicationContext() {
		return appContext;
	}

	/**
	 * Queues a separate nodeChanged on the invoke-later processor for every node showing this
	 * GUIMOID; n is final per iteration so each Runnable repaints its own node.
	 */
	public void moidUpdate(GUIMOID moid) {
		ArrayList list = model.getAllNodesWith(moid);
		if (list != null && list.size() > 0) {
			Iterator i = list.iterator();
			while (i.hasNext()) {
				final MOIDTreeNode n = (MOIDTreeNode)i.next();
				ApplicationRunner.getInvokeLaterProcessor().invokeLater(new Runnable() {
					public void run() {
						model.nodeChanged(n);
					}
				});
			}
		}
	}
	/**
	 * @param rootVisible The rootVisible to set.
	 */
	public void setRootVisible(boolean rootVisible) {
		// Also stored in the field, so a tree rebuilt by refresh and initTree keeps the setting.
		this.rootVisible = rootVisible;
		tree.setRootVisible(rootVisible);
	}
	
	
	public void expandAll() {
		int row = 0;
    	// getRowCount grows as rows expand, so later iterations reach newly shown children.
    	// Example: a root with two collapsed children has three rows after row 0 expands, and the
    	// loop goes on to expand rows 1 and 2.
    	while (tree.getRowCount() >= row) {
    		tree.expandRow(row++);
    	}
	}
	
    /**
     * Notify all registered selection listeners of the selected MOID.
     */
    private synchronized void fireTreeSelection(MOID moid) {
        Iterator<ManagementTreeSelectionListener> i = treeSelectionListeners.iterator();
        while (i.hasNext()) {
        	ManagementTreeSelectionListener l = i.next();
        	l.treeSelection(moid);
        }
    }
	
	/**
	 * Add sleection listener 
	 * @param listener
	 */
	public synchronized void addSelectionListener(ManagementTreeSelectionListener listener) {
		treeSelectionListeners.add(listener);
	}

	/**
	 * Remove selection listener
	 * @param listener
	 */
	public synchronized void removeSelectionListener(ManagementTreeSelectionListener listener) {
		treeSelectionListeners.remove(listener);
	}
	
	/**
	 * Resolves ids relative to the selected node. "parent(Card).x" climbs to the nearest ancestor
	 * whose simple class name, the part after the last dot, is Card. Each "parent." prefix climbs
	 * one level. What remains is "label", "address", or a MOIDContext lookup on that node.
	 * Reaching a node without a MOID, or going past the top, yields "".
	 */
	private MOIDContext selectedContext = new MOIDContext()
	{
		public String getContext(String id) {
			String res=null;
			MOIDTreeNode node=(MOIDTreeNode)tree.getLastSelectedPathComponent();
			if (node!=null) {
				String lid=id.toLowerCase();
				if (lid.startsWith("parent(")) {
					int endP = id.indexOf(')');
					// 7 is the length of "parent(", so classParam is the text between the
					// parentheses; the id then keeps what follows the first dot.
					String classParam = id.substring(7, endP);
					id=id.substring(id.indexOf('.')+1);
					while (true) {
						node=(MOIDTreeNode) node.getParent();
						MOID moid = node.getMOID();
						if (moid == null) {
							return "";
						}
						String moidClass = moid.getClassname();
						moidClass = moidClass.substring(moidClass.lastIndexOf('.')+1);
						if (classParam.equals(moidClass)) {
							break;
						}
					}
				} else if (lid.startsWith("parent.")) {
					while (lid.startsWith("parent.")) {
						id=id.substring(id.indexOf('.')+1);
						lid=id.toLowerCase();
						node=(MOIDTreeNode) node.getParent();
						if (node == null) {
							return "";
						}
					}
				}
				lid=id.toLowerCase();
				MOID moid=node.getMOID();
				if (lid.equals("label")){
					res=node.getLabel();
				} else if (lid.equals("address")){
					res=getAddress(node).toString();
				} else {
					// Points this shared context at the resolved node before delegating, so it
					// keeps that MOID and path after the call.
					setMOID(moid);
					setMOIDPath(getAddress(node));
					res = super.getContext(id);
				}
				
			}
			return res;
		}
	};
	
	/**
	 * Returns false when the root has no children yet; the polling operation in initTree relies on
	 * this result.
	 */
	public boolean expandFirstUnderRoot() {
		Object[] path= new Object[2];
		MOIDTreeNode node=(MOIDTreeNode)model.getRoot();
		if (node.getChildCount()>0) {
			path[0] = node;
			path[1] = node.getChildAt(0);
			TreePath p = new TreePath(path);
			tree.expandPath(p);
			tree.setSelectionPath(p);
		} else {
			return false;
		}
		return true;
	}
	
	public void setSelectedMoid(MOID moid, boolean select) {
		// An incomplete MOID is replaced by the first match from queryMBeans; with no match, a
		// warning is shown and nothing is selected. A null path from getPathV2 is ignored.
		if (!moid.isComplete()) {
			MOIDList l = MgtUtil.getInstance().getMgtService().queryMBeans(moid);
			if (l != null && l.size() > 0) {
				moid = l.get(0);
			} else {
				appContext.warn("Incomplete MOID and unable to find any managed object resembling it: " + moid);
				return;
			}
		}
		
		MOIDPath path = MgtUtil.getInstance().getPathV2(moid);
		if (path != null) {
			setAddress(path, select);
		}
	}

	public void expand(MOID domain) {
		// Only the first node found for the MOID is expanded.
		ArrayList<MOIDTreeNode> list = model.findNodes(domain);
		if (list != null && list.size() > 0) {
			MOIDTreeNode treeNode = list.get(0);
			tree.expandPath(new TreePath(treeNode.getPath()));
		}
	}

	public void home() {
		// In craft mode the root's first child is selected, and nothing happens when the root has
		// no children; otherwise the root is selected.
		if (MgtUtil.isCraft()) {
			Object[] path= new Object[2];
			MOIDTreeNode node=(MOIDTreeNode)model.getRoot();
			if (node.getChildCount()>0) {
				path[0] = node;
				path[1] = node.getChildAt (0);
				TreePath p = new TreePath(path);
				setSelected(p);
			}
		} else {
			setSelected(getRootPath());
		}
	}

	public void setAllowMultiSelect(boolean multi) {
		// Stored so refresh can reapply the mode to a rebuilt tree.
		allowMulti=multi;
		if (multi) {
			tree.getSelectionModel().setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
		} else {
			tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		}
	}
	
	public boolean getRunSelectionScript() {
		return runSelectionScript;
	}
	
	public void setRunSelectionScript(boolean runScript) {
		this.runSelectionScript = runScript;
	}
		
	public void setShouldListenToAddressChanges(boolean addressListen) {
		// The listener is added or removed only on a change of state and only when the toolbar is
		// already known; otherwise the flag is just stored, and navigationListener attaches the
		// listener once the toolbar appears.
		if (navBar != null) {
			if (addressListen && !shouldListenToAddressChanges) {
				navBar.addAddressChangeListener(addressListener);
			} else if (!addressListen && shouldListenToAddressChanges) {
				navBar.removeAddressChangeListener(addressListener);
			}
		}
		shouldListenToAddressChanges = addressListen;
	}

	IContextChangeListener navigationListener = 
		new IContextChangeListener () {
			// Fetches the navigation toolbar again on each context change and attaches
			// addressListener when listening is enabled; the non-short-circuit & evaluates both
			// operands.
			public void contextChanged(ContextChangeEvent e) {
				ApplicationContext global = Desktop.getInstance().getApplicationContext();
				navBar = global.get
					(AxxNavigationToolbar.class);
				if (navBar != null & shouldListenToAddressChanges) {
					navBar.addAddressChangeListener(addressListener);
				}
			}
		};
}
