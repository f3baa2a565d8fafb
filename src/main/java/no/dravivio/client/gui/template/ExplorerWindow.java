/*
 * Builds an explorer-style window: a tree in a closable "Folders" pane sits on the left of a split
 * pane, and the inherited panel container sits on the right, with an optional back/forward toolbar
 * and location bar. Selecting a tree node shows the panel registered for the node's class, or the
 * default panel, and showPanel then records an address for that node. Incoming addresses reselect
 * the tree node, which runs the same selection path. initUI must run before setConfig, getConfig
 * or the toggle methods, because they use the split pane and menu item it creates.
 */
package no.dravivio.client.gui.template;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JLabel;
import javax.swing.JSeparator;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeNode;

import no.dravivio.client.gui.AxxLocationbar;
import no.dravivio.client.gui.AxxScrollPane;
import no.dravivio.client.gui.AxxTree;
import no.dravivio.client.gui.ClosePane;
import no.dravivio.client.gui.NavigationToolbar;
import no.dravivio.client.gui.SplitPane;
import no.dravivio.client.gui.ToolbarConstraints;
import no.dravivio.client.gui.addressing.Address;
import no.dravivio.client.gui.addressing.INavigational;
import no.dravivio.client.gui.addressing.TreeNodeAddress;
import no.dravivio.client.gui.template.cmd.BackAction;
import no.dravivio.client.gui.template.cmd.ForwardAction;
import no.dravivio.client.gui.template.cmd.StopAction;
import no.dravivio.client.gui.template.cmd.ToggleContentAction;
import no.dravivio.client.gui.tree.AxxTreeNode;
import no.dravivio.common.Env;

public class ExplorerWindow extends PanelsWindow implements INavigational, IContentWindow {
  /**
   * Keys under which the contents-pane visibility and the divider position are kept in the
   * window's Env config.
   */
  private static final String CONTENTS = "Explorer.Toggle";
  private static final String DIVIDER = "Explorer.Divider";

  private AxxTree tree = new AxxTree();
  /**
   * Maps a tree node class to its panel; addPanel fills it, and the selection listener looks it up
   * by the node's exact runtime class, so a subclass of a registered class gets the default panel.
   */
  private HashMap panels = new HashMap();
  private AxxLocationbar location = null;

  protected NavigationToolbar navToolbar;
  /**
   * When false, navToolbar and location stay null and showPanel records no addresses.
   */
  private boolean showLocation;

  protected SplitPane splitPane;
  protected ClosePane closePane;
  protected JCheckBoxMenuItem contentItem;

  public ExplorerWindow() {
    this(true);
  }

  public ExplorerWindow(boolean showLocation) {
    this.showLocation = showLocation;
    setLocation(100, 100);
    setSize(900, 600);
  }

  public void initUI(String[] switches) {
    super.initUI(switches);
    setTitle("Explorer");

    // The inherited content container is detached from its parent so it can become the right side
    // of the split pane, since an AWT component can have only one parent.
    Container center = getContainer();
    center.getParent().remove(center);
    closePane = new ClosePane("Folders", new AxxScrollPane(tree));
    splitPane = new SplitPane(SplitPane.HORIZONTAL_SPLIT, closePane, center);
    add(splitPane, BorderLayout.CENTER);

    contentItem = new JCheckBoxMenuItem(appContext.getAction(ToggleContentAction.class));

		// Any failure while inserting the item and separator at View menu positions 2 and 3 is
		// ignored, so the rest of the setup still runs.
		try {
			viewMenu.add(contentItem, 2);
			viewMenu.add(new JSeparator(), 3);
		} catch (Throwable e){}

    if (showLocation) {
      navToolbar = new NavigationToolbar(
        appContext.getAction(BackAction.class),
        appContext.getAction(ForwardAction.class));
      appContext.setActive(INavigationOperations.class, navToolbar);
      addToolbar(navToolbar);

      location = new AxxLocationbar("Location", "Location ", true);
      addToolbar(location);
      appContext.setActive(AxxLocationbar.class, location);
      location.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          setAddress((Address) location.getSelectedItem());
        }
      });
    }

    // The close button hides the tree pane through the private toggleContents, which also unchecks
    // the View menu item.
    closePane.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        toggleContents(false);
      }
    });

    tree.getSelectionModel().addTreeSelectionListener(new TreeSelectionListener() {
      public void valueChanged(TreeSelectionEvent e) {
        TreeNode node = tree.getSelectedNode();

        setSource(node);
        if (node != null) {
          IPanel panel = getPanel(node.getClass());

          if (panel == null) {
            panel = getDefaultPanel();
          }
          showPanel(panel);
        } else {
          showPanel(getDefaultPanel());
        }
      }
    });

    Action stopAction = appContext.getAction(StopAction.class);
    if (stopAction != null) {
      stopAction.setEnabled(false);
    }

    appContext.setActive(AxxTree.class, tree);

    // The main toolbar is placed after the navigation toolbar: a preferred width of 120 gives it
    // position 140.
    if (showLocation) {
      navToolbar.setConstraints(new ToolbarConstraints(1, 5));
      int width = navToolbar.getPreferredSize().width;

      toolbar.setConstraints(new ToolbarConstraints(1, width + 20));
    }
  }

  public AxxTree getTree() {
    return tree;
  }

  public AxxLocationbar getLocationbar() {
    return location;
  }

  public IPanel getPanel(Class cls) {
    return (IPanel) panels.get(cls);
  }

  public void setConfig(Env env) {
    super.setConfig(env);

    toggleContents(env.getBoolean(CONTENTS, true));
    splitPane.setDividerLocation(env.getInt(DIVIDER, 200));
  }

  public Env getConfig() {
    Env env = super.getConfig();

    // The menu item's checked state is saved rather than the pane's visibility; the toggleContents
    // methods copy that state onto the pane.
    env.set(CONTENTS, new Boolean(contentItem.isSelected()));
    env.set(DIVIDER, new Integer(splitPane.getDividerLocation()));

    return env;
  }

  public void setContentTitle(String title) {
    closePane.setText(title);
  }

  public void setContentCloseButtonVisible(boolean visible) {
    closePane.getCloseButton().setVisible(visible);
  }

  public void toggleContents() {
    splitPane.getLeftComponent().setVisible(contentItem.isSelected());
  }

  private void toggleContents(boolean enable) {
    contentItem.setSelected(enable);
    toggleContents();
  }

  public void home() {
  }

  public void addPanel(Class treeNodeClass, IPanel panel) {
    super.addPanel(panel);
    panels.put(treeNodeClass, panel);
  }

  public void showPanel(IPanel panel) {
    AxxTreeNode node = (AxxTreeNode) tree.getSelectedNode();
	 TreeNode treeNode = node != null
		 ? (TreeNode) tree.getSelectionPath().getLastPathComponent() : null;

    // An address is recorded only when a node is selected, its label string is non-null and the
    // location bar exists.
    if (showLocation && node != null && treeNode != null && treeNode.toString() != null) {
      TreeCellRenderer treeCellRenderer = tree.getCellRenderer();
      // The renderer is asked for an unselected, collapsed, non-leaf, unfocused row-0 component
      // only to borrow its icon; a renderer that is not a JLabel yields no icon.
      Component component = treeCellRenderer.
        getTreeCellRendererComponent(tree, node, false, false, false, 0, false);
      Icon icon = null;

      if (component instanceof JLabel) {
        icon = ((JLabel) component).getIcon();
      }

      Address address = new TreeNodeAddress(icon, node);

      address.setSource(this);
      location.addItem(address);
      navToolbar.add(address);
    }
    super.showPanel(panel);
  }

  /**
   * The address must be a TreeNodeAddress; any other type fails this cast.
   */
  public Address handleAddress(Address address) {
    DefaultMutableTreeNode node = ((TreeNodeAddress) address).getTreeNode();

    tree.setSelectedNode(node); // Will cause the right panel to show

    return super.handleAddress(address);
  }
}
