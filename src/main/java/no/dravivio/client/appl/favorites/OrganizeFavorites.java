/*
 * Runs the favorites organizer window, with a tree of favorites on the left and an edit panel on
 * the right picked by the class of the selected node. Selection changes queue updateActions, which
 * enables actions from the selected node, the edited flag and copiedNode. refresh asks whether to
 * save, then builds a new FavoritesTreeModel and shares it with the tree and both panels.
 * changeListener copies the model's ITEM_EDITED value into edited and the Save action. Copy and
 * cut keep a node reference, and paste lets the model place that node relative to the selection.
 */
package no.dravivio.client.appl.favorites;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;

import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreeSelectionModel;

import no.dravivio.client.appl.favorites.cmd.AddBookmarkAction;
import no.dravivio.client.appl.favorites.cmd.AddFolderAction;
import no.dravivio.client.appl.favorites.cmd.AddSeparatorAction;
import no.dravivio.client.appl.favorites.cmd.GeneralizeAction;
import no.dravivio.client.appl.favorites.panels.BookmarkPanel;
import no.dravivio.client.appl.favorites.panels.FolderPanel;
import no.dravivio.client.appl.favorites.treenodes.BookmarkTreeNode;
import no.dravivio.client.appl.favorites.treenodes.FolderTreeNode;
import no.dravivio.client.appl.favorites.treenodes.SeparatorTreeNode;
import no.dravivio.client.gui.AxxPopupMenu;
import no.dravivio.client.gui.AxxTree;
import no.dravivio.client.gui.Toolbar;
import no.dravivio.client.gui.action.GUIFactory;
import no.dravivio.client.gui.template.ExplorerWindow;
import no.dravivio.client.gui.template.IClipboardOperations;
import no.dravivio.client.gui.template.IEditOperations;
import no.dravivio.client.gui.template.IFileOperations;
import no.dravivio.client.gui.template.IRefreshOperations;
import no.dravivio.client.gui.template.panels.EmptyPanel;
import no.dravivio.client.gui.tree.AxxTreeNode;
import no.dravivio.common.as.ApplicationRunner;
import no.dravivio.common.resource.ResourceService;

public class OrganizeFavorites
        extends ExplorerWindow
        implements IRefreshOperations,
                   IClipboardOperations,
                   IFileOperations,
                   IEditOperations,
                   FavoritesConstants {
    public static final String TITLE = "$Favorites.ORGANIZE_FAVORITES";
    public static final String TOOLBAR_ID = "Create";

    /**
     * Replaced on every successful refresh; the tree, both panels and the add actions in cmd all
     * reach this same instance.
     */
    private FavoritesTreeModel model;
    private BookmarkPanel bookmarkPanel;
    private FolderPanel folderPanel;
    /**
     * Last ITEM_EDITED value seen from the model; it drives the Save action and is passed to
     * askSaveChanges before the model is thrown away.
     */
    private boolean edited;
    private AxxTree tree;
    /**
     * Node kept by copy or cut for a later paste; a non-null value is what lets updateActions
     * enable Paste.
     */
    private AxxTreeNode copiedNode;

    public OrganizeFavorites() {
        super(false);
    }

    /**
     * Add component to the container and intialize it.
     */
    public void initUI() {
        // The ACTIONS names must be registered here first, because the menu, popup and
        // updateActions below look actions up by these names.
        super.initUI(OrganizeFavoritesApplicationContext.ACTIONS);

        setTitle(TITLE);

        // Removing closePane frees the split pane so the tree scroll pane can take the left side.
        splitPane.remove(closePane);

        tree = getTree();
        splitPane.setLeftComponent(new JScrollPane(tree));
        tree.addTreeSelectionListener(new TreeSelectionListener() {
            public void valueChanged(TreeSelectionEvent e) {
                // Deferred through the invoke-later processor so updateActions runs after the
                // selection event has been handled, not inside the listener.
                ApplicationRunner.getInvokeLaterProcessor().invokeLater(new Runnable() {
                    public void run() {
                        updateActions();
                    }
                });
            }
        });
        tree.setCellRenderer(new FavoritesRenderer());

        // Panels are kept in fields as well as registered, so refresh can give each one the new
        // model.
        addPanel(BookmarkTreeNode.class, bookmarkPanel = new BookmarkPanel());
        addPanel(FolderTreeNode.class, folderPanel = new FolderPanel());

        EmptyPanel defPanel = new EmptyPanel("$Favorites.CLICK_TO_EDIT");
        defPanel.setBackdropImage(ResourceService.getInstance().getImage("backdrops/Folder.gif"));
        setDefaultPanel(defPanel);

        Toolbar bar = new Toolbar(TOOLBAR_ID, "$Favorites.CREATE");
        bar.add(appContext.getAction(AddBookmarkAction.class));
        bar.add(appContext.getAction(AddFolderAction.class));
        bar.add(appContext.getAction(AddSeparatorAction.class));
        bar.addSeparator();
        bar.add(appContext.getAction(GeneralizeAction.class));

        getToolbarContainer().add(bar);

        // Single selection keeps every action and clipboard operation working on the one node from
        // getSelectedNode.
        tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);

        // The explicit indexes 0 to 5 put the create actions and two separators at the top of the
        // inherited edit menu, ahead of what it already holds.
        editMenu.add(appContext.getAction(AddBookmarkAction.class), 0);
        editMenu.add(appContext.getAction(AddFolderAction.class), 1);
        editMenu.add(appContext.getAction(AddSeparatorAction.class), 2);
        editMenu.add(new JSeparator(), 3);
        editMenu.add(appContext.getAction(GeneralizeAction.class), 4);
        editMenu.add(new JSeparator(), 5);

        getViewMenu(viewMenu);

        appContext.add("filename", "nofile");

        // The actions in cmd find the tree through appContext.get(AxxTree.class), so it must be
        // registered before any of them runs.
        appContext.setActive(AxxTree.class, tree);

        // Only bookmark, folder and separator nodes can be dragged, so the favorites and links
        // nodes stay in place.
        tree.installDefaultDragHandler(new Class[] {
                    BookmarkTreeNode.class, FolderTreeNode.class, SeparatorTreeNode.class
                });
        new DropHandler(tree);

        AxxPopupMenu popup = new AxxPopupMenu(true);
        popup.add(appContext.getAction(AddBookmarkAction.class));
        popup.add(appContext.getAction(AddFolderAction.class));
        popup.add(appContext.getAction(AddSeparatorAction.class));
        popup.addSeparator();
        GUIFactory.initPopup(popup, new String[]{ "Cut", "Copy", "Paste", "Separator", "Delete" },
                             null, appContext);
        tree.setPopupMenu(popup);

        // The first model is built later through the invoke-later processor, after the tree,
        // panels and menus above exist.
        ApplicationRunner.getInvokeLaterProcessor().invokeLater(new Runnable() {
            public void run() {
                refresh();
            }
        });
    }

    /**
     * The single assignment inside the call both stores the new Boolean in edited and sets the
     * Save action to match it.
     */
    private PropertyChangeListener changeListener = new PropertyChangeListener() {
        public void propertyChange(PropertyChangeEvent e) {
            if (e.getPropertyName().equals("ITEM_EDITED")) {
                appContext.setActionEnabled("Save",
                                            edited = ((Boolean)e.getNewValue()).booleanValue());
            }
        }
    };

    public void refresh() {
        // Nothing changes unless askSaveChanges returns true; the current model and its edits then
        // stay as they are.
        if (askSaveChanges(edited)) {
            edited = false;

            // Detaching from the old model stops it from changing edited after it has been
            // replaced.
            if (model != null) {
                model.removePropertyChangeListener(changeListener);
            }

            model = new FavoritesTreeModel();
            tree.setModel(model);

            bookmarkPanel.setModel(model);
            folderPanel.setModel(model);

            // Selecting the favorites node leaves a non-null selection, so updateActions can
            // enable the create actions right away.
            tree.setExpandedState(model.getFavoritesNode(), true);
            tree.setExpandedState(model.getLinksNode(), true);
            tree.setSelectedNode(model.getFavoritesNode());

            ApplicationRunner.getInvokeLaterProcessor().invokeLater(new Runnable() {
                public void run() {
                    tree.grabFocus();
                }
            });

            model.addPropertyChangeListener(changeListener);

            updateActions();
        }
    }

    /**
     * Saving writes the model directly on the calling thread.
     */
    protected void saveInCurrentThread() {
        model.save();
    }

    /**
     * Only the reference is kept and the tree is not changed; paste later gives this node to the
     * model.
     */
    public void copy() {
        copiedNode = (AxxTreeNode)tree.getSelectedNode();
        appContext.setActionEnabled("Paste", true);
    }

    /**
     * The node is taken out of the tree at once and kept for paste; setEdited marks the model as
     * changed.
     */
    public void cut() {
        model.removeNodeFromParent(copiedNode = (AxxTreeNode)tree.getSelectedNode());
        appContext.setActionEnabled("Paste", true);
        model.setEdited(true);
    }

    /**
     * The model decides where the node goes relative to the selection and returns the inserted
     * node; collapsing and then expanding the selection redraws its children before the new node
     * is selected.
     */
    public void paste() {
        AxxTreeNode selected = (AxxTreeNode)tree.getSelectedNode();
        AxxTreeNode node = model.paste(copiedNode, selected);

        tree.setExpandedState(selected, false);
        tree.setExpandedState(selected, true);
        tree.setSelectedNode(node);
    }

    /**
     * Opening a location does nothing in this window.
     */
    public void open(String location) throws IOException {
    }

    /**
     * The location is ignored; the call goes to the inherited no-argument save.
     */
    public void save(String location) throws IOException {
        save();
    }

    /**
     * Left empty; nodes are created through the Add actions instead.
     */
    public void add() {
    }

    public void delete() {
        model.removeNodeFromParent((AxxTreeNode)tree.getSelectedNode());
        appContext.setActionEnabled("Paste", true);
        model.setEdited(true);
    }

    /**
     * For example, selecting the links node gives enabled true but turns Copy, Cut and Delete off,
     * because both root nodes must stay. A null selection disables everything except Save, and
     * Generalize is on only for a BookmarkTreeNode.
     */
    private void updateActions() {
        AxxTreeNode node = (AxxTreeNode)tree.getSelectedNode();
        boolean enabled = node != null;

        appContext.setActionEnabled("Save", edited);

        appContext.setActionEnabled(new String[]{ "Copy", "Cut", "Delete" },
                                    enabled && node != model.getFavoritesNode() &&
                                    node != model.getLinksNode());

        appContext.setActionEnabled("Paste", enabled && copiedNode != null);

        appContext.setActionEnabled(new Class[]{ AddBookmarkAction.class, AddFolderAction.class,
                AddSeparatorAction.class }, enabled);

        appContext.setActionEnabled(GeneralizeAction.class, node instanceof BookmarkTreeNode);
    }
}
