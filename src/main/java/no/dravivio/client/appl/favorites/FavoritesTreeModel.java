package no.dravivio.client.appl.favorites;

import java.beans.PropertyChangeListener;

import javax.swing.event.SwingPropertyChangeSupport;

import no.dravivio.client.appl.favorites.treenodes.BookmarkTreeNode;
import no.dravivio.client.appl.favorites.treenodes.FolderTreeNode;
import no.dravivio.client.appl.favorites.treenodes.SeparatorTreeNode;
import no.dravivio.client.gui.bookmark.Bookmark;
import no.dravivio.client.gui.bookmark.BookmarkFolder;
import no.dravivio.client.gui.bookmark.BookmarkManager;
import no.dravivio.client.gui.bookmark.BookmarkModel;
import no.dravivio.client.gui.bookmark.BookmarkSeparator;
import no.dravivio.client.gui.bookmark.IBookmark;
import no.dravivio.client.gui.tree.AxxTreeModel;
import no.dravivio.client.gui.tree.AxxTreeNode;
import no.dravivio.common.Logger;

/**
 * Model for managing the Favorites tree.
 */
public class FavoritesTreeModel extends AxxTreeModel implements FavoritesConstants {


    /** Unique id. */
	private static final long serialVersionUID = 6508287767997804077L;

    public static final String ITEM_EDITED = "ITEM_EDITED";
    private AxxTreeNode favorites;  /* The tree node we keep the favorites. */
    private AxxTreeNode links;      /* The tree node we keep the links.. */
    private AxxTreeNode root;       /* The root node. */
    private boolean edited;         /* Set if model was edited. */

    /**
     * A Swing change support, so ITEM_EDITED listeners are notified on the event dispatch thread.
     */
    private SwingPropertyChangeSupport changeSupport;

    /** Constructor.  */
    public FavoritesTreeModel() {
        super();

        changeSupport = new SwingPropertyChangeSupport(this);

        favorites = new AxxTreeNode( STR_FAVORITES);
        links = new AxxTreeNode( STR_LINKS);

        root = (AxxTreeNode)(getRoot());
        // Favorites is always child 0 and Links child 1 of the root.
        add(root, favorites);
        add(root, links);

        populate(favorites, BookmarkManager.getInstance().getFavoritesModel());
        populate(links, BookmarkManager.getInstance().getLinksModel());
    }

    /**
     * Populate subtree. Creates nodes for bookmarks in the parent node.
     *
     * @param parent AxxTreeNode. Tree node we will create items in.
     * @param model BookmarkModel. Model for bookmarks.
     */
    private void populate(AxxTreeNode parent, BookmarkModel model) {
        int num = model.size();
        for (int i = 0; i < num; i++) {
            IBookmark item = model.getItem(i);
            addItem(parent, item);
        }
    }

    /**
     * Create a new folder tree node and populate it with the nodes in the manager.
     *
     * @param parent AxxTreeNode. Tree node we will create items in.
     * @param folder BookmarkFolder. Folder that will be added.
     * @param index int. Not used; the folder is added last in the parent.
     */
    private AxxTreeNode createFolder(AxxTreeNode parent, BookmarkFolder folder, int index) {
        FolderTreeNode node = new FolderTreeNode( folder);
        int num = folder.getChildrenCount();
        // The folder node is attached before its children are added, so every insertion under it
        // happens while it is already in the tree.
        add(parent, node);

        for (int i = 0; i < num; i++) {
            IBookmark item = folder.getItem(i);
            addItem(node, item);
        }

        return node;
    }

    void addItem(AxxTreeNode parent, IBookmark item) {
        addItem( parent, item, -1);
    }

    /**
     * Add an <code>IBookmark<code> to the tree.
     *
     * @param parent AxxTreeNode to add item to.
     * @param item IBookmark that will be added to the tree.
     * @param index int. Index to add item. Add at the end if -1.
     * @return AxxTreeNode, The node that was added. Null if not added.
     */
    AxxTreeNode addItem(AxxTreeNode parent, IBookmark item, int index) {
        AxxTreeNode node = null;
        
        // -1 means append. An index beyond the child count is not adjusted here.
        if( index == -1)
            index = parent.getChildCount();

        // Items of any other IBookmark type are skipped, and null is returned.
        if (item instanceof Bookmark)
            insertNodeInto(
                node = new BookmarkTreeNode((Bookmark)item), parent, index);
        else if (item instanceof BookmarkFolder)
            node = createFolder(parent, (BookmarkFolder)item, index);
        else if (item instanceof BookmarkSeparator)
            insertNodeInto(
                node = new SeparatorTreeNode(), parent, index);

        return node;
    }

    /**
     * Return the node we kept the favorites.
     *
     * @return AxxTreeNode the node we kept the favorites.
     */
    public AxxTreeNode getFavoritesNode() {
        return favorites;
    }

    /**
     * Return the node we keep the links.
     *
     * @return AxxTreeNode the node we keep the links.
     */
    public AxxTreeNode getLinksNode() {
        return links;
    }

    /**
     * @param edited boolean. Flag, set to true if model was modified.
     */
    public void setEdited(boolean edited) {
        // Listeners are notified only when the value actually changes.
        boolean oldValue = this.edited;
        this.edited = edited;
        changeSupport.firePropertyChange(ITEM_EDITED, oldValue, edited);
    }

    /**
     * Return the edited flag.
     *
     * @return boolean. true, if model was edited.
     */
    public boolean isEdited() {
        return edited;
    }

    /**
     * @param l PropertyChangeListener. Listener to add.
     */
    public void addPropertyChangeListener(PropertyChangeListener l) {
        changeSupport.addPropertyChangeListener(l);
    }

    /**
     * @param l PropertyChangeListener to remove.
     */
    public void removePropertyChangeListener(PropertyChangeListener l) {
        changeSupport.removePropertyChangeListener(l);
    }

    /**
     * Insert a copy of a node at the position of the referenced node, or last in it
     * if the referenced node is a folder or a top node.
     *
     * @param node AxxTreeNode the original Node.
     * @param insertAfter AxxTreeNode the node giving the insert position.
     * @return AxxTreeNode the new node (clone of node).
     */
    public AxxTreeNode paste(AxxTreeNode node, AxxTreeNode insertAfter) {
        try {
            AxxTreeNode parent = (AxxTreeNode)insertAfter.getParent();
            int index = getIndexOfChild(parent, insertAfter);

            // The insert rules are the same as in DropHandler: a top node or folder receives the
            // copy as its last child, and any other node receives it at its own position.
            if (insertAfter == favorites) {
                parent = favorites;
                index = favorites.getChildCount();
            } else if (insertAfter == links) {
                parent = links;
                index = links.getChildCount();
            } else {
                if (insertAfter instanceof FolderTreeNode) {
                    parent = insertAfter;
                    index = parent.getChildCount();
                }
            }

            IBookmark item = null;
            if (node instanceof BookmarkTreeNode)
                item = ((BookmarkTreeNode)node).getBookmark();
            else if (node instanceof FolderTreeNode)
                item = ((FolderTreeNode)node).getFolder();
            else if (node instanceof SeparatorTreeNode)
                item = new BookmarkSeparator();


            // The flag is set before the clone. If cloning fails, or the node type is unknown so
            // item stays null, the model is still marked edited and null is returned.
            setEdited(true);
            return addItem(parent, (IBookmark)item.clone(), index);
        }
        catch( Throwable t) {
            Logger.getLogger().error( STR_UNABLE_TO_PASTE, t);
        }

        return null;
    }

   /**
    * Create an BookmarkModel based on the content of the node.
    *
    * @param node AxxTreeNode tree to resolve
    * @return BookmarkModel containing all items in the node.
    */
   public BookmarkModel getBookmarkModel(AxxTreeNode node) {
        BookmarkModel model = new BookmarkModel();
        addItems(node, null, model);
        return model;
    }

    /**
     * Add items in tree node to a model.
     *
     * @param parent AxxTreeNode tree node to add to model.
     * @param folder BookmarkFolder we will add items to.
     * @param model BookmarkModel; Bookmark model the item is added to.
     */
    private void addItems(AxxTreeNode parent, BookmarkFolder folder, BookmarkModel model) {
        int num = parent.getChildCount();
        for (int i = 0; i < num; i++) {
            AxxTreeNode child = (AxxTreeNode)parent.getChildAt(i);
            // Each child is handled in its own try, so one failure is logged and the remaining
            // children are still copied.
            try {
                if (child instanceof BookmarkTreeNode) {
                    Bookmark bookmark = ((BookmarkTreeNode)child).getBookmark();
                    model.add(folder, bookmark);
                } else if (child instanceof FolderTreeNode) {
                    BookmarkFolder storedFolder = ((FolderTreeNode)child).getFolder();
                    // A fresh folder carrying only the name is built, and its contents come from
                    // the tree nodes rather than from the stored folder.
                    BookmarkFolder subFolder = new BookmarkFolder(storedFolder.getName());
                    model.add(folder, subFolder);
                    addItems(child, subFolder, model);
                } else if (child instanceof SeparatorTreeNode) {
                    BookmarkSeparator separator = new BookmarkSeparator();
                    model.add(folder, separator);
                }
            }
            catch( Throwable t) {
                Logger.getLogger().error( STR_UNABLE_TO_ADD, t);
            }
        }

    }

    /**
     * Save model back to bookmark service.
     */
    public void save() {
        BookmarkManager manager = BookmarkManager.getInstance();
        BookmarkModel localFavorites = getBookmarkModel(favorites);
        BookmarkModel localLinks = getBookmarkModel(links);

        // The stored models are cleared and refilled from the tree, so the tree replaces their
        // contents entirely.
        manager.getFavoritesModel().removeAll();
        manager.getFavoritesModel().add(localFavorites);
        manager.getLinksModel().removeAll();
        manager.getLinksModel().add(localLinks);
        manager.save();

        setEdited(false);
    }
}
