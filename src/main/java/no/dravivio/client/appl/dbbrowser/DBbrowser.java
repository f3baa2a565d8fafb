package no.dravivio.client.appl.dbbrowser;

import java.awt.Cursor;
import java.util.ArrayList;

import javax.swing.JOptionPane;
import javax.swing.JSeparator;
import javax.swing.tree.TreeSelectionModel;

import no.dravivio.client.appl.dbbrowser.cmd.NewFolderAction;
import no.dravivio.client.appl.dbbrowser.cmd.PublishAction;
import no.dravivio.client.appl.dbbrowser.cmd.RenameAction;
import no.dravivio.client.appl.dbbrowser.cmd.UpAction;
import no.dravivio.client.gui.AxxMenu;
import no.dravivio.client.gui.AxxSeparator;
import no.dravivio.client.gui.AxxTree;
import no.dravivio.client.gui.template.ExplorerWindow;
import no.dravivio.client.gui.template.IClipboardOperations;
import no.dravivio.client.gui.template.IEditOperations;
import no.dravivio.client.gui.template.IRefreshOperations;
import no.dravivio.client.gui.template.ISelectOperations;
import no.dravivio.client.gui.template.cmd.BackAction;
import no.dravivio.client.gui.template.cmd.ForwardAction;
import no.dravivio.client.gui.template.cmd.ToggleContentAction;
import no.dravivio.client.util.MgtUtil;
import no.dravivio.common.AxxIterator;
import no.dravivio.im.IMLookup;
import no.dravivio.mgt.AxxMBTableMBean;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.ManagementServer;
import no.dravivio.mgt.MoAttributeList;
import no.dravivio.mgt.TableRef;

/**
 * Window for browsing repository.
 */
public class DBbrowser extends ExplorerWindow implements IEditOperations,IRefreshOperations,
		IClipboardOperations,ISelectOperations {
	/**
	 * Set in initUI; refresh, delete, the selection methods and cleanUp dereference it, so none of
	 * them may run before initUI.
	 */
	protected DBbrowserViewPanel dataPanel;
	/**
	 * Default source ids; initUI publishes the array under "DataSources" and refresh passes it to
	 * initializeRemoteDB, so they always share the same sources.
	 */
	protected String[] dataSourcesWanted = { "map", "image", "template" };

	/**
	 * Constructs a <code>DBbrowser</code>.
	 */
	public DBbrowser() {
	}
	/**
	 * Constructs a <code>DBbrowser</code> with given data sources included in the model.
	 * @param dataSourcesWanted the data sources to include
	 */
	public DBbrowser(String[] dataSourcesWanted) {
		// The array is kept as given, without a null check; a null here reaches appContext and
		// initializeRemoteDB unchanged.
		this.dataSourcesWanted = dataSourcesWanted;
	}
	/**
	 * Initializes the UI.
	 */
	public void initUI() {
		// init actions
		super.initUI(DBbrowserApplicationContext.ACTIONS);

		// init view menu
		getViewMenu(viewMenu);
		setTitle("Remote Repository Browser");

		// init go to menu
		AxxMenu gotoSubMenu=new AxxMenu("Go To",'G');
		gotoSubMenu.add(appContext.getAction(BackAction.class));
		gotoSubMenu.add(appContext.getAction(ForwardAction.class));
		gotoSubMenu.add(appContext.getAction(UpAction.class));
		// Position 7 in the view menu and positions 3, 6 and 7 in the toolbar are fixed indexes
		// into items added by the superclass initUI, so they depend on that layout.
		viewMenu.add(gotoSubMenu,7);

		// init toolbar up
		toolbar.add(appContext.getAction(UpAction.class),3);

		// init additional edit menu items
		editMenu.add(appContext.getAction(RenameAction.class),0);

		// init toggle content action
		ToggleContentAction toggle=(ToggleContentAction) appContext.getAction(ToggleContentAction.class);
		toggle.setName("Folders");
		toggle.setMnemonic('F');

		AxxMenu newSubMenu=new AxxMenu("New",'N');
		newSubMenu.add(appContext.getAction(NewFolderAction.class));
		// Both this and the rename item are inserted at index 0, so the later insert ends up above
		// the earlier one.
		editMenu.add(newSubMenu,0);


		fileMenu.add(appContext.getAction(PublishAction.class),0);
		fileMenu.add(new JSeparator(),1);
		toolbar.add(new AxxSeparator(),6);
		toolbar.add(appContext.getAction(PublishAction.class),7);

		// Registered before the tree model is created, so the model can read it from the context.
		appContext.add("DataSources",dataSourcesWanted);

		// init tree
		AxxTree tree=getTree();
		tree.setCellRenderer(new DBbrowserNodeRenderer());
		tree.setRootVisible(true);
		tree.getSelectionModel().setSelectionMode(
				TreeSelectionModel.SINGLE_TREE_SELECTION);
		tree.setEditable(true);
		tree.installDefaultFocusListener();
		appContext.add("Tree",tree);

		// init panel
		dataPanel = new DBbrowserViewPanel(appContext);
		// The panel must be in the context before the tree model is built from that context.
		appContext.add("DataPanel",dataPanel);
		tree.setModel(new DBbrowserTreeModel(appContext));

		// Insert panel on current context node
		addPanel(DBbrowserTreeNode.class,dataPanel);
		
		// These stay disabled until something re-enables them.
		String [] disabledActions =
			new String[] {"Delete","InvertSelection","ClearSelection","SelectAll","Up","Rename","Folder"};

		// actions disabled initially
		appContext.setActionEnabled(disabledActions,false);
	}
	/**
	 * Returns the ids of the available data sources.
	 * @return a list of data source ids, or null on failure
	 */
	public static ArrayList getDataSourceIds() {
		try {
			ManagementServer ms=MgtUtil.getInstance().getMgtService();
			TableRef ref=(TableRef)ms.getAttribute(MOID.createMOID("MOID[no.dravivio.coreim.sysmgt.TMNSystem,SystemManagement," +
                    "DBResource]"),"DataSources");
			// Throws if the DataSources attribute is missing; the catch below then turns it into a
			// null return.
			MOID tableMoid = ref.getMoid();
			AxxMBTableMBean table = (AxxMBTableMBean)IMLookup.createProxy(tableMoid);
			String[] fields={"Id"};
			AxxIterator it=table.getRowIterator(fields);
			int batchSize=it.getPreferredBatchSize();
			ArrayList l=new ArrayList();
			while(it.hasNext()) {
				// Rows arrive in batches of the size the iterator prefers; an empty result leaves
				// the list empty, which is not null.
				Object[] o=it.next_n(batchSize);
				for(int i=0;i<o.length;i++) {
					MoAttributeList atts=(MoAttributeList)o[i];
					MOID rowMoid=(MOID)atts.getValue("Id");
					String id=rowMoid.getObjectId().getId();
					l.add(id);
				}
			}
			// Only reached on success; if a row fails the iterator is not closed.
			it.close();
			return l;
		} catch(Exception e) {
			e.printStackTrace();
			// Callers must tell null (failure) apart from an empty list (no sources).
			return null;
		}
	}

	/**
	 * Refreshes the tree from remote server again and removes any cached data.
	 */
	public void refresh() {
		try {
			// Any exception is reported in an error dialog; the cursor is always reset afterwards.
			setCursor(Cursor.WAIT_CURSOR);
			AxxTree tree = appContext.get(AxxTree.class);
			DBbrowserTreeModel model = (DBbrowserTreeModel)tree.getModel();

			DBbrowserTreeNode root = (DBbrowserTreeNode)model.getRoot();
			// Delete all current children
			root.removeAllChildren();

			// Cached panel data is cleared before reloading so no entries from the old tree
			// remain.
			dataPanel.clearData();

			model.initializeRemoteDB(tree,dataSourcesWanted);
		} catch(Exception e) {
			String msg = (e.getMessage() != null ? e.getMessage() + "." : "") + "\nPlease refresh.";
			appContext.showErrorDialog("Error during refresh", msg);
		} finally {
			setCursor(null);
		}
	}
	/**
	 * Deletes the selected data in the list after confirmation, or the selected node in the tree.
	 */
	public void delete() {
		try {
            // A nonzero reference means the list had focus last, so the selected list items are
            // deleted; otherwise the tree's selected node is.
            if(dataPanel.getLastActiveComponentReference() != 0){
                int res = appContext.showWarningDialog("Are you sure you want to delete the selected data?", getTitle(),JOptionPane.YES_NO_OPTION);
                if (res == JOptionPane.YES_OPTION) {
                    dataPanel.delete();                    
                }
                
            }else {                
                ((DBbrowserTreeModel) getTree().getModel()).getEditNodeController().delete();                
            }
        }catch (Exception e) {
            // Only list deletion asks for confirmation; tree deletion runs straight away.
            String msg = (e.getMessage() != null ? e.getMessage() + "." : "") + "\nPlease refresh.";
            String title = "Error during delete";
            appContext.showErrorDialog(title, msg);			
		}
	}
	public void selectAll() {
		dataPanel.selectAll();
	}
	public void invertSelection() {
		dataPanel.invertSelection();
	}
	public void clearSelection() {
		dataPanel.clearSelection();
	}
	public void toggleCellSelection() {
		dataPanel.toggleCellSelection();
	}
	/**
	 * Cancels any ongoing data loading.
	 */
	public void stop() {
		((DBbrowserTreeModel)getTree().getModel()).cancelDataLoading();
	}
	/**
	 * Not supported; does nothing.
	 */
	public void add() { }
	/**
	 * Not supported; does nothing.
	 */
	public void cut() { }
	/**
	 * Not supported; does nothing.
	 */
	public void copy() { }
	/**
	 * Not supported; does nothing.
	 */
	public void paste() { }

	/**
	 * Does some resource cleaning on this object.
	 */
	public void cleanUp() {
		super.cleanUp();
		// end the operation thread if present
		if(opThread!=null) {
			opThread.endThread();
			// Cleared so a second cleanUp skips the thread.
			opThread=null;
		}
		((DBbrowserTreeModel)getTree().getModel()).cleanUp();
		dataPanel.cleanUp();
	}
}
