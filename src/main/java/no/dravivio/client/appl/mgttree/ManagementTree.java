package no.dravivio.client.appl.mgttree;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;

import no.dravivio.client.appl.mgttree.cmd.Up;
import no.dravivio.client.gui.AxxLabel;
import no.dravivio.client.gui.AxxPopupButton;
import no.dravivio.client.gui.Client;
import no.dravivio.client.gui.ClosePane;
import no.dravivio.client.gui.Desktop;
import no.dravivio.client.gui.DockedWrapper;
import no.dravivio.client.gui.IFrame;
import no.dravivio.client.gui.ResizeArea;
import no.dravivio.client.gui.Statusbar;
import no.dravivio.client.gui.Toolbar;
import no.dravivio.client.gui.addressing.MOIDPath;
import no.dravivio.client.gui.template.CommonWindow;
import no.dravivio.client.gui.template.INavigationOperations;
import no.dravivio.client.startup.DesktopService;
import no.dravivio.common.Env;
import no.dravivio.common.IContextProvider;
import no.dravivio.common.as.ApplicationRunner;
import no.dravivio.common.as.ServiceLocator;
import no.dravivio.common.lang.TranslationManager;
import no.dravivio.common.resource.ResourceService;
import no.dravivio.mgt.MOID;

/**
 * Management tree window.
 */
public class ManagementTree
    extends CommonWindow
    implements IContextProvider, INavigationOperations , ManagementTreeConstants {


    /**
     * A list of scripts. <br>
     * Null if a ManagementTree shouldn't generate events to the ME panel.
     */
    private List<String> neSelectScript;
    
    /**
     * Static TITLE of window.
     */
    private static final String TITLE = STR_MANAGEMENT_TREE;

    /** This window's toolbar ID. */
    private static final String TOOLBAR_ID = "Management Tree";

    /** The management tree panel shown in the window. */
    private ManagementTreePanel managementTreePanel;

    /** The view bar used to switch between tree XMLs. */
    private Toolbar viewBar;

    /** The combo box used to select between tree XMLs. */
    private JComboBox managementTreeCombo;

	
	/**
	 * Use combo to select tree configuration. Default is enabled.
	 */
	private boolean enableCombo = true;

    /** Display root (used when this Management tree views only children) */
    private boolean showRoot = true;

    /** Used to display list of tree configurations if space is limited in
     *  docked viewer	*/
    private AxxPopupButton viewButton;

    /** The popup menu that shows list of tree configurations */
    private JPopupMenu viewPopup;

    /** The button group for check/uncheck menu items */
    private ButtonGroup itemGroup;

    /** The event listener invoked from viewbar when user selected
     *  a tree configuration. */
    private ActionListener viewListener = new ActionListener() {
        // The combo box and the popup menu items share this listener. Only the popup path, used in
        // a docked frame, updates the close pane title.
        public void actionPerformed(ActionEvent e) {
            Object source = e.getSource();
            String view;
            ClosePane closePane = null;

            if (source == managementTreeCombo) {
                view = (String) managementTreeCombo.getSelectedItem();
            }
            else {
                JRadioButtonMenuItem item = (JRadioButtonMenuItem) source;
                item.setSelected(true);
                view = item.getText();
                closePane = (ClosePane)((DockedWrapper) getFrame()).
                    getContentPane();
                closePane.setText(TranslationManager.getInstance().
                                      getString(STR_MANAGEMENT_TREE) + ": " +
                                  view);
            }

            // The translated $DEFAULT entry maps to the desktop id. Any other view name is
            // prefixed with COMBO_ROOT before the tree is switched.
            if (view.equals(TranslationManager.getInstance().
                                getString("$DEFAULT"))) {
                view = Desktop.getInstance().getDesktopId();
                // The title is reset only in docked mode, where closePane was set above.
                if (viewButton != null && closePane != null) {
                    closePane.setText(TranslationManager.getInstance().
                        getString(STR_MANAGEMENT_TREE));
                }
            }
            else {
                view = ManagementTreeXmlParser.COMBO_ROOT + view;
            }

            setView(view);
        }
    };

    /**
     * Init UI: tree panel, toolbar and statusbar.
     */
    public void initUI() {
        // initUI(ACTIONS) must run before the panel is created, because the panel is built with
        // appContext.
        initUI(ManagementTreeApplicationContext.ACTIONS);

        // the panel is created first so that someone else
        // can set selected MOID
        managementTreePanel = new ManagementTreePanel(appContext, "MANAGER");
        addCleanUp(managementTreePanel);

        initToolbar();

        initStatusbar();

        setTitle(TITLE);
        setSize(300, 400);
        addAppFocus(managementTreePanel, true);
        setTitle(STR_MANAGEMENT_TREE);
        appContext.setContextSensitiveHelp(null, null, null,
                                            appContext.getBaseContextId());
    }

    /**
     * Collapses the given node in the tree panel.
     * 
     * @param current a tree node
     */
    public void collapseNode(MOIDTreeNode current) {
    	managementTreePanel.collapse(current);
    }

    /**
     * Gets the available views.
     *
     * @return An array of the names of available views.
     */
    private String[] getViews() {

        // Get XML files from directory...
        ArrayList list = new ArrayList();
        // The path is resolved relative to the working directory. A missing folder makes list
        // return null, and then only $DEFAULT is offered.
        File folder = new File("../res/tree/");
        FilenameFilter filter = new FilenameFilter() {
            public boolean accept(File dir,
                                  String name) {
                return name.endsWith(ManagementTreeXmlParser.rootExt);
            }
        };
        String[] views = folder.list(filter);

        // Translate DEFAULT and add it to the views...
        list.add(TranslationManager.getInstance().getString("$DEFAULT"));

        if (views != null) {
            for (int i = 0; i < views.length; i++) {
                // Remove extension...
                list.add(views[i].substring(0,
                                            views[i].length() -
                                            ManagementTreeXmlParser.rootExt.
                                            length()));
            }
        }

        // Return list as array...
        return (String[]) list.toArray(new String[list.size()]);
    }

    /**
     * Switches tree configuration (language, emphasized objects, arrangement).
     *
     * @param view The name of the tree view to switch to. Usually corresponds
     *   directly to the name of an XML tree specification file (but without
     *   the extension).
     */
    private void setView(String view) {
        managementTreePanel.setTree(view);
        managementTreePanel.setDefaultPath();
    }

    /**
     * Init Status bar. Pass status bar to Frame for further display.
     */
    private void initStatusbar() {
        Statusbar sb = new Statusbar(STR_MANAGEMENT_TREE);

        sb.addProgressBar();
        sb.add("RESIZE", new ResizeArea(this),
               100);
        addStatusbar(sb);
    }

    /**
     * Initialize the toolbar, usually loading pre-defined buttons.
     */
    private void initToolbar() {
        toolbar.add(appContext.getAction(Up.class), 1);

        // Initialize tree configurations...
        IFrame frame = getFrame();
        // A docked frame with a ClosePane gets a compact popup button. Otherwise a combo box is
        // shown on a separate view toolbar.
        if (frame instanceof DockedWrapper &&
            ((DockedWrapper) frame).getContentPane() instanceof ClosePane) {
            ClosePane closePane = (ClosePane)
                ((DockedWrapper) frame).getContentPane();
            itemGroup = new ButtonGroup();
            viewButton = new AxxPopupButton(
                ResourceService.getInstance().getImage("tiny/Views.png"));
            viewButton.
                setPopupMenu(viewPopup = new JPopupMenu());
            String[] views = getViews();
            for (int i = 0; i < views.length; i++) {
                JRadioButtonMenuItem item = new JRadioButtonMenuItem(views[i]);
                item.addActionListener(viewListener);
                if (i == 0) {
                    item.setSelected(true);
                }
                viewPopup.add(item);
                itemGroup.add(item);
            }
            viewButton.setMargin(new Insets(1,2,1,2));
            closePane.addControlComponent(viewButton);
        }
        else {
            // Add combobox for tree configuration selection...
            managementTreeCombo = new JComboBox();
            String[] views = getViews();
            for (int i = 0; i < views.length; i++) {
                managementTreeCombo.addItem(views[i]);
            }
            managementTreeCombo.addActionListener(viewListener);

            // Add toolbar...
            viewBar = new Toolbar(TOOLBAR_ID, STR_MANAGEMENT_TREE);
            viewBar.add(new AxxLabel(STR_TREE_VIEW));
            viewBar.add(new AxxLabel(" "));
            viewBar.add(managementTreeCombo);
            viewBar.setFillWidth(true);
            addToolbar(viewBar);
        }
    }

    /**
     * Startup method for testing.
     *
     * @param args
     */
    public static void main(String[] args) {
        Client.preInit(null, null, null);
        Client.runApplication(ManagementTree.class, null);
    }

    /**
     * Refresh tree from path.
     */
    public void refresh(MOIDPath path) {
        managementTreePanel.refresh(path, false);
    }

    /**
     * Go up a level in TreePath/MOIDPath.
     */
    public void goUp() {
        managementTreePanel.goUp();
    }

    public void setConfig(Env env) {
        ArrayList onselect = env.getList("onselect");
        ArrayList rootselect = env.getList("rootselect");
        neSelectScript = env.getList("neselect");
        
        
        // Absent keys keep the current static values. Because these fields are static, the setting
        // affects every tree model.
        ManagementTreeModel.cached = env.getBoolean("cached", ManagementTreeModel.cached);
        ManagementTreeModel.sorted = env.getBoolean("sorted", ManagementTreeModel.sorted);
        ManagementTreeModel.duplicates = env.getBoolean("duplicates", ManagementTreeModel.duplicates);

        managementTreePanel.setSelectScript(onselect);
        managementTreePanel.setRootScript(rootselect);

        enableCombo = env.getBoolean("showTreeSelector", true);
        showRoot = env.getBoolean("showroot", true);
        managementTreePanel.setRootVisible(showRoot);

        // Indicate if tree should follow address updates
        // (false = independent)
        boolean addressListen = env.getBoolean("addressListener",true);
        managementTreePanel.setShouldListenToAddressChanges(addressListen);

        // Root hidden: try a few times to expand the first node under root
        if (! showRoot) {
            Thread t = new Thread(new Runnable() {
                public void run() {
                    for (int cnt = 0; cnt < 5; cnt++) {
                        try {
                            Thread.sleep(1000);
                        } catch (Exception e) {}
                        if (managementTreePanel.expandFirstUnderRoot()) {
                            return;
                        }
                    }
                }
            });
            t.start();
        }

        setLayout(new BorderLayout());
        add(managementTreePanel,BorderLayout.CENTER);
		
        // The profile property mgttree.tree.id overrides the default tree, which is the desktop
        // id.
        if (Desktop.getInstance() != null) {
			String id = ApplicationRunner.getCurrentProfile().getProperty("mgttree.tree.id",Desktop.getInstance().getDesktopId());
			managementTreePanel.setTree(id);
            
			DesktopService ds = (DesktopService)ServiceLocator.getInstance().
                lookup("DesktopService", true);
			if (ds.isStartingUp()) {		
			    ds.setScope();
			}
		}
		
        // The selector is hidden only after initToolbar has created it, so this must follow
        // initUI.
        if (! enableCombo) {
            if (viewBar != null) {
                removeToolbar(viewBar);
            }
            if (viewButton != null) {
                viewButton.setVisible(false);
            }
        }

        // Enable draggable tree nodes
        boolean dnd = Env.getInstance().getBoolean("dnd", true);
        managementTreePanel.setDndEnabled(dnd);
    }

    public Env getConfig() {
        return new Env();
    }

    public MOIDPath getSelectedAddress() {
        return managementTreePanel.getSelectedAddress();
    }

    public String getContext(String id) {
        String res = managementTreePanel.getContext(id);

        if (res == null) {
            // Contexts the panel does not know fall back to the window's own context.
            res = super.getContext(id);
        }
        return res;
    }

    public ManagementTreePanel getManagementTreePanel() {
        return managementTreePanel;
    }
    
    public List<String> getNeSelectScript() {
        return neSelectScript;
    }

    public void back() {
    }

    public void forward() {
    }

    public void home() {
        managementTreePanel.home();
    }

    public void cleanUp() {
        super.cleanUp();
    }

	public void setSelectedMoid( MOID moid) {
		managementTreePanel.setSelectedMoid(moid,true);		
	}

	public void refreshSelected(boolean longDelay) {
		managementTreePanel.refreshSelected(longDelay);
	}

}
