package no.dravivio.client.appl.dbbrowser;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.DefaultButtonModel;
import javax.swing.Icon;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellEditor;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreePath;

import no.dravivio.client.gui.ApplicationContext;
import no.dravivio.client.gui.AxxTree;
import no.dravivio.client.gui.tree.AxxTreeModel;
import no.dravivio.client.gui.tree.AxxTreeNode;
import no.dravivio.common.DirectoryView;
import no.dravivio.common.ICleanUp;
import no.dravivio.common.OpThread;
import no.dravivio.common.Operation;
import no.dravivio.common.ResourceDescriptor;
import no.dravivio.common.as.ApplicationRunner;
import no.dravivio.common.db.Storage;
import no.dravivio.common.msg.SystemException;
import no.dravivio.common.resource.ResourceService;

import org.apache.commons.collections.CollectionUtils;
import org.apache.log4j.Category;

/**
 * This class extends the AxxTreeModel and has function for initializing the
 * tree and doing CRUD operations on folders.
 */
public class DBbrowserTreeModel extends AxxTreeModel implements ICleanUp {

    protected DBbrowserTreeNode root;

    private Category log;

    public static final String DIR_VIEW_MAP = "map";

    public static final String DIR_VIEW_IMAGE = "image";

    public static final String DIR_VIEW_TEMPLATE = "template";

    public static final String LBL_MAPS = "maps repository";

    public static final String LBL_IMAGES = "images repository";

    public static final String LBL_TEMPLATES = "templates repository";

    public static final Icon FOLDER_GRAPH = ResourceService.getInstance().getImage("16x16/GraphFolder.gif");

    public static final Icon FOLDER_IMAGE = ResourceService.getInstance().getImage("16x16/ImageFolder.gif");

    public static final Icon FOLDER_TEMPLATE = ResourceService.getInstance().getImage("16x16/TemplateFolder.gif");

    protected boolean focusJustGained = false;

    protected EditNodeController editNodeController;

    public static final String ROOT_LABEL = "Wait...";

    protected OpThread opThread;

    protected ApplicationContext appContext = null;

    protected Vector directoryViewList = new Vector();

    protected Comparator sortComparator;

    /**
     * Makes and initializes a new tree model.
     * 
     * @param appContext the application context providing the tree and the data sources wanted.
     */
    public DBbrowserTreeModel(ApplicationContext appContext) {

        // Until the queued initialization reloads the model, the tree shows only this busy root.
        super(new DBbrowserTreeNode(ROOT_LABEL, DBbrowserTreeNode.ICON_BUSY));

        // Sorting uses toString and is case-sensitive, so "B" comes before "a".
        sortComparator = new Comparator() {
            public int compare(Object first, Object second) {
                return first.toString().compareTo(second.toString());
            }
        };

        root = (DBbrowserTreeNode) getRoot();
        root.initAsRoot();

        this.appContext = appContext;
        AxxTree tree = appContext.get(AxxTree.class);
        String[] dataSourcesWanted = appContext.get(String[].class);

        // Initialization is queued on the worker thread, while the editor is set up straight away.
        // Exceptions from either are shown to the user instead of escaping the constructor.
        try {
            initializeRemoteDB(tree, dataSourcesWanted);
            initEdit(tree, appContext.get(DBbrowserViewPanel.class));
        } catch (Exception e) {
            handleException(e, tree, "Error during initialization");
        }
    }

    /**
     * Makes and initializes a new tree model.
     * 
     * @param dataSourcesWanted the data sources wanted.
     */
    public DBbrowserTreeModel(AxxTree tree, String[] dataSourcesWanted) {

        super(new DBbrowserTreeNode(ROOT_LABEL, DBbrowserTreeNode.ICON_BUSY));

        sortComparator = new Comparator() {
            public int compare(Object first, Object second) {
                return first.toString().compareTo(second.toString());
            }
        };

        root = (DBbrowserTreeNode) getRoot();
        root.initAsRoot();

        try {
            initializeRemoteDB(tree, dataSourcesWanted);
            initEdit(tree, null);
        } catch (Exception e) {
            handleException(e, tree, "Error during initialization");
        }
    }

    /**
     * Adds the passed node as a child of the node selected in the tree.
     * 
     * @param node -
     *            the user object (currently either a String or
     *            <code>ResourceDescriptor</code>).
     * @param tree the object that hosts the tree
     * @return the newly inserted node
     */
    public DBbrowserTreeNode addNode(Object node, AxxTree tree) {
        DBbrowserTreeNode parentNode = null;
        TreePath parentPath = tree.getSelectionPath();

        // With no selection, the new node goes under the first data-source root. If there is none,
        // the parent is null and null is returned.
        if (parentPath == null) {
            if (root.getChildCount() > 0) {
                parentNode = (DBbrowserTreeNode) root.getChildAt(0);
            }
        } else {

            parentNode = (DBbrowserTreeNode) parentPath.getLastPathComponent();
        }

        return addNode(parentNode, node, true, tree);
    }

    /**
     * Adds the passed node as a child of the node selected in the tree.
     * 
     * @param parent - the parent of he node
     * @param node - the user object (currently either a String or
     *            <code>ResourceDescriptor</code>).
     * @param shouldBeVisible specifies if the node is visible
     * @param tree the object that hosts the tree
     * @return the newly inserted node
     */
    public DBbrowserTreeNode addNode(DBbrowserTreeNode parent, Object node, boolean shouldBeVisible, AxxTree tree) {
        DBbrowserTreeNode childNode = null;

        try {
            if (parent != null) {
                if (node instanceof ResourceDescriptor) {
                    childNode = new DBbrowserTreeNode((ResourceDescriptor) node);

                    if (((ResourceDescriptor) node).isDirectory()) {
                        childNode.setFolder(true);
                    }
                } else if (node instanceof String) {
                    ResourceDescriptor newNode = getDirectoryView(parent.getDirectoryViewType()).createDirectory(
                            (ResourceDescriptor) parent.getUserObject(), (String) node);

                    childNode = new DBbrowserTreeNode(newNode);

                    if (newNode.isDirectory()) {
                        childNode.setFolder(true);
                    }
                } else {
                    childNode = new DBbrowserTreeNode(node.toString());
                }

                insertNodeInto(childNode, parent, parent.getChildCount());

                /* add resourcedescriptor to parent data */
                Vector rootData = parent.getNodeData();
                if (rootData != null) {
                    ResourceDescriptor child = (ResourceDescriptor) childNode.getUserObject();
                    rootData.addElement(child);
                    parent.setNodeData(rootData);
                }
            }
        } catch (Exception e) {

            handleException(e, tree, "Error during creation");
        }

        return childNode;
    }

    /**
     * Handles exceptions
     * 
     * @param e Exception
     * @param parent Parent window
     * @param title Exception window title
     */
    private void handleException(Exception e, Component parent, String title) {
        // A SystemException also asks the user to refresh. Messages go to the application dialog
        // if there is a context, otherwise to an internal dialog on the parent, and with neither
        // they are only logged.
        if (e instanceof SystemException) {
            String msg = (e.getMessage() != null ? e.getMessage() + "." : "") + "\nPlease refresh.";

            if (appContext != null) {
                appContext.showErrorDialog(title, msg);
            } else {
                JOptionPane.showInternalConfirmDialog(parent, msg, title, JOptionPane.YES_NO_OPTION);
            }
        } else {
            String msg = e.getMessage() != null ? e.getMessage() + "." : "Operation failed.";

            if (appContext != null) {
                appContext.showErrorDialog(title, msg);
            } else {
                if (parent != null) {

                    JOptionPane.showInternalConfirmDialog(parent, msg, title, JOptionPane.YES_NO_OPTION);
                } else {

                    // The logger is created on first use.
                    if (log == null) {
                        log = Category.getInstance(this.getClass().getName());
                    }
                    log.error(title, e);
                }
            }
        }
    }

    /**
     * Returns the directory view from the given id
     * 
     * @param dirViewId the dir id
     * @return the directory view
     */
    protected DirectoryView getDirectoryView(String dirViewId) {
        // This is a linear search by id. Null is returned for an id that was never registered, and
        // callers then dereference it.
        for (int index = 0; index < directoryViewList.size(); index++) {
            DirectoryViewStorage storage = (DirectoryViewStorage) directoryViewList.elementAt(index);
            if (storage.getId().equals(dirViewId)) {
                return storage.getView();
            }
        }
        return null;
    }

    /**
     * Initializes this DB Browser tree model with the given tree.
     * 
     * @param tree the tree to initialize
     * @param dataSourcesWanted the wanted data sources
     */
    public void initializeRemoteDB(final AxxTree tree, final String[] dataSourcesWanted) {

        if (opThread == null) {
            opThread = new OpThread(this.getClass().getName(), 1);
            opThread.start();
        }

        // The data sources are read on the worker thread, and the status bar goes from 25 to 100
        // percent while they load.
        opThread.addOp(new Operation() {

            public Object execute() {
                try {
                    if (appContext != null) {
                        appContext.setStatusText("Initializing...");
                        appContext.setActionEnabled("Stop", true);
                        appContext.setStatusProgress(25);
                    }
                    for (int i = 0; i < dataSourcesWanted.length; i++) {
                        String id = dataSourcesWanted[i];

                        DBbrowserTreeNode rootNode = null;

                        // Ids other than map, image and template get a generic root whose label is
                        // the id with its first letter capitalised.
                        if (!(id.equals(DBbrowserTreeModel.DIR_VIEW_MAP) || id.equals(DBbrowserTreeModel.DIR_VIEW_IMAGE) || id
                                .equals(DBbrowserTreeModel.DIR_VIEW_TEMPLATE))) {
                            DirectoryViewStorage vStorage = new DirectoryViewStorage(id, Storage.getDirectoryView(id));
                            directoryViewList.add(vStorage);

                            rootNode = new DBbrowserTreeNode(formatString(id));
                            rootNode.initAsRoot();
                            rootNode.setDirectoryViewType(id);
                            rootNode.setUserObject(vStorage.getView().getRoot());
                            traverseDir((ResourceDescriptor) rootNode.getUserObject(), rootNode, vStorage.getView(),
                                    true);
                        } else { // default nodes

                            rootNode = loadDefaultRootNode(id);
                        }
                        if (rootNode != null) {
                            root.add(rootNode);
                        }
                    }
                    // The synthetic root is hidden once the real data-source roots are attached
                    // beneath it.
                    tree.setRootVisible(false);
                    DBbrowserTreeModel.this.reload();

                    if (appContext != null) {
                        appContext.setStatusText(null);
                        appContext.setStatusProgress(100);
                        appContext.setActionEnabled("Stop", false);
                    }
                } catch (SystemException e) {
                    handleException(e, tree, "Error during initialization");
                }
                return null;
            }
        });
    }

    /**
     * Initializes this DB Browser tree model with the given tree.
     * 
     * @param tree the tree to initialize
     * @param dataView the selected data view
     */
    protected void initEdit(AxxTree tree, DBbrowserViewPanel dataView) {
        if (tree.isEditable()) {
            editNodeController = new EditNodeController(tree, dataView);

            tree.setCellEditor(new DBbrowserTreeCellEditor(tree, (DefaultTreeCellRenderer) tree.getCellRenderer()));
        }
    }

    /**
     * returns the edit node controller
     * 
     * @return the edit node controller
     */
    public EditNodeController getEditNodeController() {
        return editNodeController;
    }

    /**
     * Action that triggers when the tree is expanded.
     * 
     * @param tree the tree
     * @param node the expanded node
     */
    public void treeExpanded(AxxTree tree, AxxTreeNode node) {
        node.nodeExpanded(tree, this);

        /* reset toolbar list model indexes */
        if (appContext != null) {
            DBbrowserViewPanel panel = appContext.get(DBbrowserViewPanel.class);
            if (panel != null) {
                panel.resetListIndexes();
            }
        }
    }

    /**
     * returns a correctly formated string
     * 
     * @param name the name to format
     * @return the formated string
     */
    private String formatString(String name) {
        // The name must have at least one character, e.g. "custom" becomes "Custom".
        String firstLetter = name.substring(0, 1).toUpperCase();
        String rest = name.substring(1, name.length()).toLowerCase();
        return firstLetter + rest;
    }

    /**
     * returns a root node with default information
     * 
     * @param id the type string
     * @return the root node
     */
    protected DBbrowserTreeNode loadDefaultRootNode(String id) {

        DBbrowserTreeNode rootNode = null;

        if (id.equals(DBbrowserTreeModel.DIR_VIEW_MAP)) { // maps resource
            // descriptors

            DirectoryView graphs = Storage.getDirectoryView(DIR_VIEW_MAP);
            directoryViewList.add(new DirectoryViewStorage(id, graphs));

            DBbrowserTreeNode graphRoot = new DBbrowserTreeNode(LBL_MAPS, FOLDER_GRAPH);
            graphRoot.initAsRoot();
            graphRoot.setDirectoryViewType(DIR_VIEW_MAP);
            graphRoot.setUserObject(graphs.getRoot());
            traverseDir((ResourceDescriptor) graphRoot.getUserObject(), graphRoot, graphs, true);
            rootNode = graphRoot;
        } else if (id.equals(DBbrowserTreeModel.DIR_VIEW_IMAGE)) { // image
            // resource
            // descriptors

            DirectoryView images = Storage.getDirectoryView(DIR_VIEW_IMAGE);
            directoryViewList.add(new DirectoryViewStorage(id, images));

            DBbrowserTreeNode imageRoot = new DBbrowserTreeNode(LBL_IMAGES, FOLDER_IMAGE);
            imageRoot.initAsRoot();
            imageRoot.setDirectoryViewType(DIR_VIEW_IMAGE);
            imageRoot.setUserObject(images.getRoot());
            traverseDir((ResourceDescriptor) imageRoot.getUserObject(), imageRoot, images, true);
            rootNode = imageRoot;
        } else if (id.equals(DIR_VIEW_TEMPLATE)) { // template resource
            // descriptors

            DirectoryView templates = Storage.getDirectoryView(DIR_VIEW_TEMPLATE);
            directoryViewList.add(new DirectoryViewStorage(id, templates));

            DBbrowserTreeNode templateRoot = new DBbrowserTreeNode(LBL_TEMPLATES, FOLDER_TEMPLATE);
            templateRoot.initAsRoot();
            templateRoot.setDirectoryViewType(DIR_VIEW_TEMPLATE);
            templateRoot.setUserObject(templates.getRoot());
            traverseDir((ResourceDescriptor) templateRoot.getUserObject(), templateRoot, templates, true);
            rootNode = templateRoot;

        }

        // This progress step is reported after each default root, whichever type was loaded.
        if (appContext != null) {
            appContext.setStatusProgress(75);
        }
        return rootNode;
    }

    /**
     * Cancels the current data loading operation
     */
    public void cancelDataLoading() {
        if (opThread != null) {
            opThread.cancelCurrent(false);
        }
    }

    /**
     * builds the children and data of the given node, and also updates the data
     * view t use the same node
     * 
     * @param node the node to build data from
     * @param dataView the dataView to update.
     */
    public void buildData(final DBbrowserTreeNode node, final DBbrowserViewPanel dataView) {

        // The building flag keeps repeated expansions from queuing several loads of the same node.
        // It is cleared only after a successful load, so if loading fails the node stays marked as
        // building.
        boolean isBuilding = node.isBuildingData();
        if (!isBuilding) {
            node.setBuildingData(true);

            if (appContext != null) {
                appContext.setActionEnabled("Stop", true);
                appContext.setStatusText("Building data...");
                appContext.setStatusProgress(35);
            }

            // The worker is created lazily and again after cleanUp has set it to null. Operations
            // run one after another on that thread.
            if (opThread == null) {
                opThread = new OpThread(this.getClass().getName(), 1);
                opThread.start();
            }

            opThread.addOp(new Operation() {

                public Object execute() {
                    try {
                        traverseDir((ResourceDescriptor) node.getUserObject(), node,
                                getDirectoryView(node.getDirectoryViewType()), false);
                        if (node.getChildCount() > 0) {
                            // traverseDir appends the real children after the existing
                            // placeholder, so index 0 is still the placeholder. Loading must come
                            // before this removal, or the wrong node would be dropped.
                            node.remove(0);
                        }

                        // The model is told that the whole subtree changed, because children were
                        // added and removed directly on the node without per-node events.
                        nodeStructureChanged(node);

                        if (dataView != null) {
                            loadNodeData(dataView, node);
                        }
                        node.setValid(true);
                        node.setBuildingData(false);

                        if (appContext != null) {
                            appContext.setStatusText(null);
                            appContext.setStatusProgress(100);
                            appContext.setActionEnabled("Stop", false);
                        }
                    } catch (Exception e) {
                        handleException(e, dataView, "Error during initialization");
                    }
                    return null;
                }
            });
        }
    }

    /**
     * Adds one level of the DB catalog below the given node: folders become
     * child nodes with a placeholder child, and the sorted folders followed by
     * the sorted files become the node data.
     * 
     * @param resource the resource to list
     * 
     * @param currentNode the node to fill
     * 
     * @param dView the directory view to read from
     * 
     * @param root whether the node is a root node
     */
    protected synchronized void traverseDir(ResourceDescriptor resource, DBbrowserTreeNode currentNode,
            DirectoryView dView, boolean root) {
        ResourceDescriptor[] resources;

        if ((resource == null) || (dView == null)) {
            return;
        }

        // Folders and files are collected separately so that the node data lists all sorted
        // folders first and then all sorted files.
        Vector rootFileData = new Vector();
        Vector rootDirData = new Vector();

        // A non-directory that is not a root gets an empty data list and is never listed through
        // the directory view.
        if (!resource.isDirectory() && !root) { /* do not build the content of a document */
            Collections.sort(rootFileData, sortComparator);
            currentNode.setNodeData(rootFileData);
            return;
        }

        // One level only: subfolders are not descended into here but filled on demand by
        // buildData.
        resources = dView.getResources(resource);

        for (int i = 0; i < resources.length; i++) {
            ResourceDescriptor r = resources[i];
            if (r.isDirectory()) { // is a folder
                DBbrowserTreeNode newNode = new DBbrowserTreeNode(r);

                newNode.setFolder(true);
                addPlaceholder(newNode);
                newNode.setValid(true);

                rootDirData.add(r);
                currentNode.add(newNode);
            } else {
                rootFileData.add(r);
            }

        }

        Collections.sort(rootFileData, sortComparator);
        Collections.sort(rootDirData, sortComparator);
        // Only after both lists are sorted are the files appended, e.g. folders [A, C] and files
        // [B] give [A, C, B].
        rootDirData.addAll(rootFileData);

        currentNode.setNodeData(rootDirData);
    }

    /**
     * Gives the folder node a single placeholder child, so the tree draws an expand handle before
     * its contents are read. buildData removes it again once the real children are loaded.
     */
    static void addPlaceholder(DBbrowserTreeNode node) {
        DBbrowserTreeNode dummy = new DBbrowserTreeNode(ROOT_LABEL, DBbrowserTreeNode.ICON_BUSY);
        dummy.setValid(false);
        node.add(dummy);
    }

    /**
     * Stops executing the current operation and clears the thread queue.
     */
    public void cleanUp() {
        // This ends the worker and drops it, so a later load starts a fresh thread.
        if (opThread != null) {
            opThread.endThread();
            opThread = null;
        }
    }

    /**
     * Loads data of the given node
     * 
     * @param dataView the data view to update
     * @param node the node to load data for
     */
    protected void loadNodeData(DBbrowserViewPanel dataView, DBbrowserTreeNode node) {

        if (dataView != null) {
            Vector data = node.getNodeData();

            if (data != null) {
                dataView.load(node);
            }
        }
    }

    class DBbrowserTreeCellEditor extends DefaultTreeCellEditor {

        /**
         * the tree to edit for
         */
        private AxxTree tree = null;

        /**
         * the cell editor text field
         */
        private JTextField textField = null;

        /**
         * Creates an instance of DBbrowserTreeCellEditor.
         */
        public DBbrowserTreeCellEditor(JTree tree, DefaultTreeCellRenderer renderer) {
            super(tree, renderer);
            this.tree = (AxxTree) tree;
        }

        /**
         * Returns the editor for non-root nodes, restricting input to letters,
         * digits and dots and selecting the current text.
         */
        public Component getTreeCellEditorComponent(JTree tree, final Object value, boolean isSelected,
                boolean expanded, boolean leaf, int row) {

            Component retVal = null;
            // When focus has just been gained, no editor is returned and the flag is reset, so
            // only the next edit request opens the editor.
            if (!isFocusJustGained()) {
                if (value instanceof DBbrowserTreeNode && !((DBbrowserTreeNode) value).isRoot()) {
                    retVal = super.getTreeCellEditorComponent(tree, value, isSelected, expanded, leaf, row);

                    // The text field is reused by the superclass, so the key filter is attached
                    // only once.
                    if (textField == null) {
                        textField = ((JTextField) editingComponent);
                        textField.addKeyListener(new KeyAdapter() {

                            /**
                             * @see java.awt.event.KeyListener#keyTyped(java.awt.event.KeyEvent)
                             */
                            public void keyTyped(KeyEvent e) {
                                // Only letters, digits and dots can be typed. Other characters are
                                // consumed before they reach the field.
                                if ((e.getKeyChar() != '.') && !Character.isJavaLetterOrDigit(e.getKeyChar())) {
                                    e.consume();
                                }
                            }
                        });
                    }

                    // Selecting and focusing is deferred until the editor component is actually
                    // showing. It is skipped if editing has already ended.
                    ApplicationRunner.getInvokeLaterProcessor().invokeLater(new Runnable() {

                        public void run() {
                            if (editingComponent != null) {
                                ((JTextField) editingComponent).selectAll();
                                ((JTextField) editingComponent).requestFocus();
                            }
                        }
                    });
                }
            } else {
                setFocusJustGained(false);
            }
            return retVal;
        }

        /**
         * Overridden to rename the resource of the selected node when the
         * edited value differs from its name.
         */
        public Object getCellEditorValue() {
            Object value = super.getCellEditorValue();
            if (value != null) {
                try {
                    DBbrowserTreeNode node = (DBbrowserTreeNode) tree.getLastSelectedPathComponent();
                    if (node != null) {
                        Object userObject = node.getUserObject();
                        if ((userObject != null) && (userObject instanceof ResourceDescriptor)) {
                            ResourceDescriptor descriptor = ((ResourceDescriptor) userObject);
                            // The rename happens only if the text changed. The old name is kept
                            // because the parent's data entry is found by name.
                            if (!descriptor.getName().equals(value.toString())) {
                                String targetName = new String(descriptor.getName());
                                descriptor = getDirectoryView(node.getDirectoryViewType()).renameResource(descriptor,
                                        value.toString());
                                node.setUserObject(descriptor);
                                // The children are cleared and then rebuilt under the renamed
                                // descriptor.
                                node.removeAllChildren();
                                addPlaceholder(node);

                                if (appContext != null) {
                                    buildData(node, appContext.get(DBbrowserViewPanel.class));
                                } else {
                                    buildData(node, null);
                                }

                                DBbrowserTreeNode parent = (DBbrowserTreeNode) node.getParent();
                                if (parent != null) {
                                    Vector rootData = parent.getNodeData();
                                    if (rootData != null) {
                                        for (int i = 0; i < rootData.size(); i++) {
                                            ResourceDescriptor child = (ResourceDescriptor) rootData.elementAt(i);
                                            if (targetName.equals(child.getName())) {
                                                rootData.setElementAt(descriptor, i);
                                                parent.setNodeData(rootData);
                                                break;
                                            }
                                        }
                                    }
                                }

                                // Clearing and reselecting the node refreshes whatever listens to
                                // the selection.
                                tree.clearSelection();
                                tree.setSelectedNode(node);
                            }
                        }
                    }
                } catch (Exception e) {
                    handleException(e, tree, "Error during rename");
                }
            }
            return value;
        }

    }

    /**
     * This class is responsible for inserting, removing and renaming
     * the tree nodes. The class connects the tree widget with these operations.
     * The management (connection) is shown in the tree as a popup menu.
     */
    public class EditNodeController {

        /**
         * Component of the selected tree: popupmenu
         */
        private JPopupMenu popup;

        /**
         * Component of the selected tree: insert node
         */
        private JMenuItem insert;

        /**
         * Component of the selected tree: remove node
         */
        private JMenuItem remove;

        /**
         * Component of the selected tree: rename node
         */
        private JMenuItem rename;

        /**
         * The tree to use
         */
        private AxxTree tree;

        /**
         * the folder counter
         */
        private int folderCounter = 1;

        /**
         * the data view to update
         */
        private DBbrowserViewPanel dataView;

        protected static final String CMD_DELETE = "Delete";

        protected static final String CMD_INSERT = "New folder";

        protected static final String CMD_RENAME = "Rename";

        /**
         * ActionListener when user choosenone of the actions in the client menu
         */
        private ActionListener actionListener = new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                if (e.getActionCommand().equals(CMD_INSERT)) {
                    newFolder();
                } else if (e.getActionCommand().equals(CMD_RENAME)) {
                    rename();
                } else if (e.getActionCommand().equals(CMD_DELETE)) {
                    delete();
                }
            }
        };

        public EditNodeController(AxxTree tree, DBbrowserViewPanel dataView) {
            this.tree = tree;
            this.dataView = dataView;
            init();
        }

        /**
         * Deletes a node in the tree and in the database. The actual selected
         * node will be removed and substructures too
         */
        public void delete() {
            TreePath path = tree.getSelectionPath();
            if (path != null) {
                DBbrowserTreeNode node = (DBbrowserTreeNode) path.getLastPathComponent();
                if (node != null) {
                    // OK_CANCEL dialogs return OK_OPTION, which has the same value as YES_OPTION,
                    // so the check below matches OK.
                    int res = -1;
                    if (appContext != null) {
                        res = appContext.showWarningDialog("Are you sure you want to delete the selected folder?",
                                "Delete confirmation", JOptionPane.OK_CANCEL_OPTION);
                    } else {
                        res = JOptionPane.showConfirmDialog(tree,
                                "Are you sure you want to delete the selected folder?", "",
                                JOptionPane.OK_CANCEL_OPTION);
                    }
                    if (res == javax.swing.JOptionPane.YES_OPTION) {
                        try {
                            ResourceDescriptor deleteTarget = (ResourceDescriptor) node.getUserObject();
                            // The resource is deleted in storage before the tree is changed. If
                            // deletion throws, the tree is left untouched.
                            getDirectoryView(node.getDirectoryViewType()).deleteResource(deleteTarget);
                            node.removeAllChildren();

                            DBbrowserTreeNode parent = (DBbrowserTreeNode) node.getParent();
                            if (parent != null) {
                                parent.remove(node);

                                Vector rootData = parent.getNodeData();
                                if (rootData != null) {
                                    for (int i = 0; i < rootData.size(); i++) {
                                        ResourceDescriptor tempChild = (ResourceDescriptor) rootData.elementAt(i);
                                        // Entries are matched by name, and only the first match is
                                        // removed.
                                        if (tempChild.getName().equals(deleteTarget.getName())) {
                                            rootData.removeElementAt(i);
                                            parent.setNodeData(rootData);
                                            break;
                                        }
                                    }
                                }
                            }
                            if (dataView != null) {
                                dataView.clearData();
                            }
                            ((DBbrowserTreeModel) tree.getModel()).nodeStructureChanged(parent);
                        } catch (Exception se) {
                            handleException(se, tree, "Error during delete");
                        }
                    }
                }
            }
        }

        /**
         * Activates the editor for the selected node.
         */
        public void rename() {
            TreePath path = tree.getSelectionPath();
            if (path != null) {
                tree.startEditingAtPath(path);
            }
        }

        /**
         * Inserts a new node in the tree below the selected node in the node
         * with nodeuser <code>new Folder</code>. This name can be changed and
         * the new node will be stored in the DB catalog.
         */
        public void newFolder() {
            TreePath path = tree.getSelectionPath();
            if (path != null) {
                DBbrowserTreeNode node = (DBbrowserTreeNode) path.getLastPathComponent();

                String newFolder = "NewFolder";
                // The breadth-first walk includes the selected node and all of its loaded
                // descendants, not just direct children.
                Enumeration en = node.breadthFirstEnumeration();
                boolean found = false;
                while (en.hasMoreElements() && !found) {
                    DBbrowserTreeNode child = (DBbrowserTreeNode) en.nextElement();

                    if (newFolder.equals(child.toString())) {
                        found = true;
                    }
                }
                // If "NewFolder" already exists the counter is appended, e.g. "NewFolder1". The
                // counter then grows to 2, so the next call gives "NewFolder2" while a plain
                // "NewFolder" is still present.
                addNode(!found ? newFolder : newFolder + folderCounter, tree);

                if (dataView != null) {
                    dataView.clearData();
                }

                if (found) {
                    folderCounter++;
                } else {
                    // Once the plain name is free again, numbering restarts at 1.
                    folderCounter = 1;
                }
            }
        }

        /**
         * Initializes the popup menu to the selected tree
         */
        private void init() {
            popup = new JPopupMenu();
            insert = new JMenuItem(CMD_INSERT);
            insert.addActionListener(actionListener);
            insert.setActionCommand(CMD_INSERT);
            popup.add(insert);

            remove = new JMenuItem(CMD_DELETE);
            // Delete and Rename use a model that disables them for nodes reporting isRoot. Insert
            // keeps the default model.
            remove.setModel(new DBbrowserButtonModel(tree));
            remove.addActionListener(actionListener);
            remove.setActionCommand(CMD_DELETE);
            popup.add(remove);

            rename = new JMenuItem(CMD_RENAME);
            rename.setModel(new DBbrowserButtonModel(tree));
            rename.addActionListener(actionListener);
            rename.setActionCommand(CMD_RENAME);
            popup.add(rename);

            tree.setPopupMenu(popup);
        }

        /**
         * This class controls the enabling/disabling of the menu items for what
         * type of nodes actions can be performed. The Delete and Rename menu
         * actions is disabled for the Root nodes.
         */
        protected class DBbrowserButtonModel extends DefaultButtonModel {

            /**
             * the tree this model works on
             */
            private AxxTree tree = null;

            /**
             * Construct a model with the specified tree
             */
            public DBbrowserButtonModel(AxxTree tree) {
                this.tree = tree;
            }

            /**
             * Overridden to allow menus to be disabled when the appropriate
             * node is selected
             */
            public boolean isEnabled() {
                boolean retVal = super.isEnabled();
                if (tree != null) {
                    TreePath path = tree.getSelectionPath();
                    if (path != null) {
                        DBbrowserTreeNode node = (DBbrowserTreeNode) path.getLastPathComponent();
                        if (node != null) {
                            // Only Delete and Rename are turned off here. Every other command
                            // keeps the default enabled state.
                            if (node.isRoot()) {
                                String cmd = getActionCommand();
                                if (cmd.equals(CMD_DELETE) || cmd.equals(CMD_RENAME)) {
                                    retVal = false;
                                }
                            }
                        }
                    }
                }
                return retVal;
            }
        }
    }

    /**
     * This class represents a runnable Object meant to be run in the event
     * thread after the document model has changed.
     *  
     */
    class SafeRemove implements Runnable {

        private DBbrowserTreeModel model;

        private ArrayList nodeList;

        private ArrayList newNodes;

        private int[] indexes;

        private DBbrowserTreeNode node;

        /**
         * Creates a notification runner.
         *  
         */
        public SafeRemove(DBbrowserTreeModel treeModel, ArrayList nodeList, ArrayList newNodes, int[] indexes,
                DBbrowserTreeNode node) {
            model = treeModel;
            this.nodeList = nodeList;
            this.newNodes = newNodes;
            this.indexes = indexes;
            this.node = node;
        }

        public void run() {
            // Inserted children are announced first, using the indexes passed in.
            if (newNodes.size() > 0) {
                model.nodesWereInserted(node, indexes);
            }

            // Children not in nodeList are the ones to drop. Sorting them requires the nodes to be
            // mutually comparable.
            Collection c = CollectionUtils.subtract(node.getChildren(), nodeList);
            ArrayList l = new ArrayList(c);
            Collections.sort(l);
            int cnt = 0;
            int indexes[] = new int[l.size()];

            // Indexes are taken before any removal, because removing a child shifts the indexes of
            // the later ones.
            for (Iterator i = l.iterator(); i.hasNext();) {
                DBbrowserTreeNode node = (DBbrowserTreeNode) i.next();

                indexes[cnt++] = this.node.getIndex(node);
            }

            for (Iterator i = l.iterator(); i.hasNext();) {
                DBbrowserTreeNode nodeTemp = (DBbrowserTreeNode) i.next();

                node.remove(nodeTemp);
            }

            if (l.size() > 0) {
                model.nodesWereRemoved(node, indexes, l.toArray());
            }

            // Finishing also ends the model's worker thread.
            model.cleanUp();
        }
    }

    /**
     * @return Returns the focusJustGained.
     */
    public boolean isFocusJustGained() {
        return focusJustGained;
    }

    /**
     * @param focusJustGained The focusJustGained to set.
     */
    public void setFocusJustGained(boolean focusJustGained) {
        this.focusJustGained = focusJustGained;
    }
}
