/*
 * Shows the contents of the tree's selected node as a wrapped list and keeps the tree and list in
 * step. load fills the list from the node's cached data, or hands the node to the tree model's
 * buildData when none is cached. A double-click either selects the matching tree node or opens the
 * item in the viewer. delete queues the deletion of the selected resources on a single worker
 * thread, then at once removes the rows, matching tree nodes, location bar history entries and
 * cached node data. One focus listener on both tree and list records which was last active and
 * cancels editing in the other.
 */
package no.dravivio.client.appl.dbbrowser;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.LayoutManager;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.security.AccessControlException;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import no.dravivio.client.gui.ApplicationContext;
import no.dravivio.client.gui.AxxLocationbar;
import no.dravivio.client.gui.AxxScrollPane;
import no.dravivio.client.gui.AxxTree;
import no.dravivio.client.gui.HistoryComboBoxModel;
import no.dravivio.client.gui.Toolbar;
import no.dravivio.client.gui.action.CommandManager;
import no.dravivio.client.gui.addressing.TreeNodeAddress;
import no.dravivio.client.gui.template.IPanel;
import no.dravivio.common.DirectoryView;
import no.dravivio.common.Env;
import no.dravivio.common.ICleanUp;
import no.dravivio.common.OpThread;
import no.dravivio.common.Operation;
import no.dravivio.common.ResourceDescriptor;
import no.dravivio.common.msg.SystemException;

public class DBbrowserViewPanel extends JPanel implements IPanel, ICleanUp {

	protected Env env = new Env();
	public static final int MODE_LIST = 0;
	/**
	 * Only MODE_LIST has code paths; any other value makes initGUI do nothing and getComponent
	 * return null.
	 */
	protected int mode = DBbrowserViewPanel.MODE_LIST;
	 
	protected DBbrowserViewListModel dataListModel = new DBbrowserViewListModel();
	protected DBbrowserViewList dataList = new DBbrowserViewList(dataListModel);
	protected AxxScrollPane dataListScroller = new AxxScrollPane(dataList);
	protected AxxTree tree;
    protected ApplicationContext appContext = null;
	protected OpThread opThread;
    public static final int LAST_ACTIVE_TREE = 0;
    public static final int LAST_ACTIVE_LIST = 1;
    /**
     * Stays -1 until the tree or list first gains focus, then holds LAST_ACTIVE_TREE or
     * LAST_ACTIVE_LIST.
     */
    protected int lastActiveComponentReference = -1;
    /**
     * The tree node selected when the list last gained focus; the tree's focus handler compares it
     * with the current selection to decide whether list indexes are reset.
     */
    protected DBbrowserTreeNode lastActiveTreeNode = null;
    
	protected MouseListener listMouseListener = new MouseAdapter() {
		public void mouseClicked(final MouseEvent e) {
			// Single clicks only select; any click count of two or more acts on the row.
			if (e.getClickCount() >= 2) {
				mouseListListenerAction(e);
			}
		}
	};
	
	protected FocusListener focusListener =  new FocusAdapter (){
		public void focusGained(FocusEvent e) {
			Object source = e.getSource();
			if (source instanceof AxxTree){
				// The model is told focus was "just gained" only when focus came from the list,
				// not on the first focus (-1) or when the tree was already last active.
				if (lastActiveComponentReference != -1 && lastActiveComponentReference != LAST_ACTIVE_TREE){
					((DBbrowserTreeModel)tree.getModel()).setFocusJustGained(true);
				} else {
					((DBbrowserTreeModel)tree.getModel()).setFocusJustGained(false);
				}
				lastActiveComponentReference = LAST_ACTIVE_TREE;
				// Focus has moved to the tree, so any rename in progress in the list is abandoned.
				dataList.getListCellEditor().cancelCellEditing();
				// If the tree has been activated by pressing on a tree node, dont reset the list indexes
				// If the tree has been activated by changing tree node, reset the list indexes
				if (lastActiveTreeNode == null || tree.getSelectedNode() == null || !lastActiveTreeNode.equals(tree.getSelectedNode())){
					dataList.clearSelection();
					dataList.resetIndexes();
				}
			} else if (source instanceof DBbrowserViewList){
				lastActiveComponentReference = LAST_ACTIVE_LIST;
				lastActiveTreeNode = (DBbrowserTreeNode)tree.getSelectedNode();
				// The list now owns focus, so a tree node edit in progress is abandoned.
				tree.getCellEditor().cancelCellEditing();
			}
		}

	};

	protected ListSelectionListener listSelectionListener = new ListSelectionListener(){

		public void valueChanged(ListSelectionEvent e) {
			// Intermediate events while the mouse drags are skipped; only the settled selection
			// toggles actions.
			if (e.getValueIsAdjusting())
					return;
			ListSelectionModel lsm = dataList.getSelectionModel();
			// Delete, ClearSelection and InvertSelection are enabled only while at least one row
			// is selected; without an application context nothing is toggled.
			if (!lsm.isSelectionEmpty()) {
				if (appContext != null) {
					appContext.setActionEnabled("Delete", true);
					appContext.setActionEnabled("ClearSelection", true);
					appContext.setActionEnabled("InvertSelection", true);
				}
			} else {
				if (appContext != null) {
					appContext.setActionEnabled("Delete", false);
					appContext.setActionEnabled("ClearSelection", false);
					appContext.setActionEnabled("InvertSelection", false);
				}
			}
		}
	};

	/**
	 * Without an application context, actions are never toggled, the cell editor is built from the
	 * tree and delete errors use an internal option dialog.
	 */
	public DBbrowserViewPanel(AxxTree tree) {
		super();
		// In list mode initListGUI replaces this CardLayout with a BorderLayout.
		setLayout(new CardLayout());
		this.tree = tree;
		initGUI();
	}
	public DBbrowserViewPanel(ApplicationContext appContext) {
		super();
		setLayout(new CardLayout());
		this.appContext = appContext;
		// The tree comes from the context, so an AxxTree must be registered there before this
		// panel is built.
		tree = appContext.get(AxxTree.class);
		initGUI();
	}

	public DBbrowserViewPanel(AxxTree tree, int viewMode) {
		super();
		setLayout(new CardLayout());
		this.tree = tree;
		// The mode is set before initGUI, so a mode other than MODE_LIST skips all list setup.
		this.mode = viewMode;
		initGUI();
	}

	public DBbrowserViewPanel(boolean isDoubleBuffered, AxxTree tree) {
		super(isDoubleBuffered);
		setLayout(new CardLayout());
		this.tree = tree;
		initGUI();
	}

	public DBbrowserViewPanel(LayoutManager layout, AxxTree tree) {
		// The given layout is kept only until initListGUI replaces it in list mode.
		super(layout);
		this.tree = tree;
		initGUI();
	}

	public DBbrowserViewPanel(LayoutManager layout, boolean isDoubleBuffered, AxxTree tree) {
		super(layout, isDoubleBuffered);
		this.tree = tree;
		initGUI();
	}

	protected void initGUI(){
		if (mode == MODE_LIST){
			initListGUI();
		}
	}
	
	/**
	 * A double-click on a directory row selects the tree node with the same label under the
	 * current tree selection; on any other row it opens the item.
	 */
	private void mouseListListenerAction(MouseEvent e){
		DBbrowserViewList data = (DBbrowserViewList)e.getSource();
		data.resetIndexes();
		// The row is found from the click point, since the click may have come before the
		// selection settled.
		int index = data.locationToIndex(e.getPoint());
		Object clicked = data.getModel().getElementAt(index);
		if (clicked instanceof ResourceDescriptor && ((ResourceDescriptor)clicked).isDirectory()){ 
			Object value = tree.getLastSelectedPathComponent();
			if (value != null){
				if (value instanceof DBbrowserTreeNode){
					String clickedStr = clicked.toString();
					DBbrowserTreeNode parent = (DBbrowserTreeNode)value;
					
					// Nodes are walked in enumeration order and the walk stops at the first one
					// whose label equals the row's text, which then becomes the tree selection.
					Enumeration en = parent.breadthFirstEnumeration();
						boolean found = false; 
						while(en.hasMoreElements() && !found){
							DBbrowserTreeNode child = (DBbrowserTreeNode)en.nextElement();
							if (clickedStr.equals(child.toString())){
								tree.setSelectedNode(child);
								found = true;
							}
						}
				}
			}
		} else if (clicked instanceof ResourceDescriptor) {
			open((ResourceDescriptor) clicked);
		}
	}

	/**
	 * Opens an item in the viewer at its address: the data source as protocol and the item's
	 * path below the data source (map://home, image://Logo.gif).
	 */
	private void open(ResourceDescriptor item) {
		// Nothing is opened when no tree node is selected.
		DBbrowserTreeNode node = (DBbrowserTreeNode) tree.getLastSelectedPathComponent();
		if (node != null) {
			String type = node.getDirectoryViewType();
			DirectoryView view = ((DBbrowserTreeModel) tree.getModel()).getDirectoryView(type);
			String root = view.getRoot().getURL().toExternalForm();
			String path = item.getURL().toExternalForm().substring(root.length());
			CommandManager.getInstance().execute("Viewer.Open(address:'" + type + "://" + path + "')", null);
		}
	}

	private void initListGUI() {
		setLayout(new BorderLayout());
		dataList.setCellRenderer(new DBbrowserViewListRenderer());
		// A visible row count of 0 with VERTICAL_WRAP lets rows fill the available height before
		// wrapping into a new column; the prototype value fixes row height and each column is 200
		// pixels wide.
		dataList.setVisibleRowCount(0);
		dataList.setPrototypeCellValue("test-test-test-test-test");
		dataList.setFixedCellWidth(200);
		dataList.setLayoutOrientation(JList.VERTICAL_WRAP);
		dataList.addMouseListener(listMouseListener);
		dataList.addListSelectionListener(this.listSelectionListener);
		if (appContext != null)
			dataList.setListCellEditor(new DBbrowserViewListEditor(appContext));
		else
			dataList.setListCellEditor(new DBbrowserViewListEditor(tree));
		dataList.setFocusable(true);
		dataList.addFocusListener(focusListener);
		tree.setFocusable(true);
		// The same listener serves both components and tells them apart by event source.
		tree.addFocusListener(focusListener);
}

	public int getViewMode() {
		return mode;
	}

	public void setViewMode(int mode) {
		this.mode = mode;
		initGUI();
	}

	// start: IPanel Implementation
	public Toolbar getToolbar() { return null; }

	public Component getComponent() {
		// The window shows the scroller wrapping the list, not this panel.
		if (mode == MODE_LIST)
			return dataListScroller;
		else
			return null;
	}

	/**
	 * The window files the panel's card under this name, so it must not change when the panel is
	 * hidden (a component's own text does).
	 */
	public String toString() {
		return getClass().getName() + "@" + System.identityHashCode(this);
	}

	public void pageWillBecomeVisible(Object source) {
		setVisible(true);
	}

	public void pageWillBecomeInvisible() {
		setVisible(false);
	}

	public void load(Object source) {
		// Only tree nodes are loaded; any other source changes neither the list nor the actions.
		if (source instanceof DBbrowserTreeNode){
			if (appContext != null) {
				appContext.setActionEnabled("Up", true);	
				appContext.setActionEnabled("Rename", true);
				appContext.setActionEnabled("Delete", true);
				appContext.setActionEnabled("Folder", true);
				appContext.setActionEnabled("SelectAll", true);
			}

			DBbrowserTreeNode nodeSource = (DBbrowserTreeNode)source;

			if (mode == DBbrowserViewPanel.MODE_LIST) 
				loadListData(nodeSource);
		}
	}

	private void loadListData(DBbrowserTreeNode nodeSource){
							
			// Null data means the node has not been filled; a non-null but empty Vector simply
			// empties the list.
			Vector data = nodeSource.getNodeData();
			if (data != null){
				// An ArrayIndexOutOfBoundsException from clearing is swallowed so the reload goes
				// on.
				try { dataListModel.clear();} catch (ArrayIndexOutOfBoundsException aofbe) {}
				for(int i = 0; i < data.size(); i++) {
					dataListModel.addElement(data.elementAt(i));
					dataList.repaint();
				}
			} else
				((DBbrowserTreeModel)tree.getModel()).buildData(nodeSource, this);
		
	}

	public Env getConfig() { return env; }

	public void setConfig(Env env) { this.env = env; }

	public void add() {
		
	}

	public void delete() {
		if (mode == DBbrowserViewPanel.MODE_LIST)
			listDelete();
	}

	private void listDelete() {
		JComboBox box = null;
		// Indices and values are read together in the same order, so dataValue[i] is the row at
		// dataIndex[i].
		int dataIndex[] = dataList.getSelectedIndices();
		Object dataValue[] = dataList.getSelectedValues();
		
		if (opThread == null){
			// The worker is created on the first delete and reused until cleanUp ends it.
			opThread = new OpThread(this.getClass().getName(), 1);
			opThread.start();
		}
		
		// The array is filled before the delete operation is queued; entries
		// that are not ResourceDescriptors stay null.
		final ResourceDescriptor[] toDelete = new ResourceDescriptor[dataIndex.length];
		for (int i = 0; i < dataValue.length; i++) {
			if (dataValue[i] instanceof ResourceDescriptor)
				toDelete[i] = (ResourceDescriptor)dataValue[i];
		}
		// This node, captured now, drives the tree and cache updates made below without waiting
		// for the worker.
		final DBbrowserTreeNode node = (DBbrowserTreeNode)tree.getLastSelectedPathComponent();
		// Runs on the single worker thread and sends the array built for this delete, so a second
		// delete before it runs does not change what this one sends.
		opThread.addOp(new Operation(){
			public Object execute(){
				try {
					// The selection is read again when the operation runs, so the directory view
					// used is that of the node selected at that moment.
					DBbrowserTreeNode node = (DBbrowserTreeNode)tree.getLastSelectedPathComponent();
					if (node != null){
						DirectoryView view = ((DBbrowserTreeModel)tree.getModel()).getDirectoryView(node.getDirectoryViewType());
						view.deleteResources(toDelete);
					}
				} catch (SystemException e){
					// A message "Disk full" becomes "Disk full.\nPlease refresh."; the list and
					// cache were already updated, so a refresh shows the real state.
					String msg = ((e.getMessage() != null)?e.getMessage()+".":"")+"\nPlease refresh.";
					String title = "Error during delete";
					if (appContext != null)
						appContext.showErrorDialog(title,msg);
					else
						JOptionPane.showInternalConfirmDialog(dataList,msg,title,JOptionPane.OK_OPTION);
				} catch (AccessControlException ac) {
					// An exception without a message is reported as "Operation failed."
					String msg = (ac.getMessage() != null)?ac.getMessage()+".":"Operation failed.";
					String title = "Error during delete";
					if (appContext != null)
						appContext.showErrorDialog(title,msg);
					else
						JOptionPane.showInternalConfirmDialog(dataList,msg,title,JOptionPane.OK_OPTION);
				}
				return null;
			}
		});
		
		if (appContext != null){
			// The location bar's history combo is used to drop entries for deleted directories.
			AxxLocationbar locationBar = appContext.get(AxxLocationbar.class);
			box = locationBar.getComboBox();
		}

		// Rows are removed from the last selected to the first, so earlier indices stay valid;
		// with rows 2 and 5 selected, removing 5 first leaves row 2 in place.
		for( int i = (dataIndex.length-1) ; i >= 0; i-- ) {
			Object value = dataValue[i];

			if (value instanceof ResourceDescriptor){
				if (((ResourceDescriptor)value).isDirectory()){
					String targetName = value.toString();
					if (node != null){
						Enumeration en = node.breadthFirstEnumeration();
						boolean found = false; 
						while(en.hasMoreElements() && !found){
							DBbrowserTreeNode child = (DBbrowserTreeNode)en.nextElement();
							if (targetName.equals(child.toString())){
								// The matching tree node loses its children, is detached from its
								// parent, and the model is told the parent's structure changed.
								child.removeAllChildren();
								DBbrowserTreeNode parent = (DBbrowserTreeNode)child.getParent();
								if (parent != null)
									parent.remove(child);
								((DBbrowserTreeModel)tree.getModel()).nodeStructureChanged(parent);
								found = true;
							}
						}
					}
					if (box != null){
						HistoryComboBoxModel model = (HistoryComboBoxModel)box.getModel();
						// Only the first history entry whose label equals the directory name is
						// removed; an exception from removing it is ignored.
						for(int k = 0; k < model.getSize(); k++){
							TreeNodeAddress element = (TreeNodeAddress)model.getElementAt(k);
							if (element.getLabel().equals(targetName)){
								try {
									model.removeElementAt(k);
									break;
								} catch (Exception e) {}
							}
						}
					}
				} 
			}
			((DBbrowserViewListModel)dataList.getModel()).removeElementAt(dataIndex[i]);
		}
		
		// The node's cached data is pruned so a later load does not show deleted items; for each
		// deleted value the first entry with the same name is removed.
		if (node != null){
			Vector rootData = node.getNodeData();
			if (rootData != null){
				for (int j = 0; j < dataValue.length; j++){
					String targetName = dataValue[j].toString();
					for(int i = 0; i < rootData.size(); i++){
						ResourceDescriptor child = (ResourceDescriptor)rootData.elementAt(i);
						if (targetName.equals(child.getName())) {
								rootData.remove(i);
								break;
						}
					}
				}
				node.setNodeData(rootData);
			}
		}
		
	}

	public void selectAll() {
		if (mode == DBbrowserViewPanel.MODE_LIST){
			dataList.getListCellEditor().cancelCellEditing();
			dataList.clearSelection();
			dataList.setSelectionInterval(0, dataList.getModel().getSize() - 1);
			dataList.repaint();
		}
	}

	public void resetListIndexes() {
		if (mode == DBbrowserViewPanel.MODE_LIST){
			dataList.resetIndexes();
		}
	}

	/**
	 * Rows not in the old selection are added one at a time; with four rows and {1, 3} selected
	 * the result is {0, 2}.
	 */
	public void invertSelection() {
		if (mode == DBbrowserViewPanel.MODE_LIST){
			dataList.getListCellEditor().cancelCellEditing();
			dataList.resetIndexes();
			int num = dataList.getModel().getSize();
			int indices[] = dataList.getSelectedIndices();
			dataList.clearSelection();
			for(int i = 0; i < num; i++){
				boolean status = false;
				for(int j = 0; (!status && j < indices.length); j++)
					status = (indices[j] == i);
				if (!status)
					dataList.addSelectionInterval(i, i);
			}
		}
	}

	public void clearSelection() {
		if (mode == DBbrowserViewPanel.MODE_LIST){
			dataList.getListCellEditor().cancelCellEditing();
			dataList.resetIndexes();
			dataList.clearSelection();
			dataList.repaint();
		}
	}

	public void toggleCellSelection() {
	}

	public void clearData() {
		if (mode == DBbrowserViewPanel.MODE_LIST){
			dataList.getListCellEditor().cancelCellEditing();
			dataList.resetIndexes();
			((DBbrowserViewListModel)dataList.getModel()).clear();
		}
	}
	public void cleanUp() {
		// The worker is ended and dropped, so a later delete starts a new one.
		if (opThread != null){
			opThread.endThread();
			opThread = null;
		}
		// The list is cleaned up only in list mode and only if it implements ICleanUp.
		if ((mode == DBbrowserViewPanel.MODE_LIST) && (dataList != null) && 
				(dataList instanceof ICleanUp))
			((ICleanUp)dataList).cleanUp();
		}
	/**
	 * @return Returns the lastActiveComponentReference.
	 */
	public int getLastActiveComponentReference() {
		return lastActiveComponentReference;
	}

}
