/*
 * Inserts a new untitled bookmark node into the favorites tree next to the selected node, or
 * inside it when that node is a container. It gets the tree from the application context and marks
 * the model as edited.
 */
package no.dravivio.client.appl.favorites.cmd;

import no.dravivio.client.appl.favorites.FavoritesConstants;
import no.dravivio.client.appl.favorites.FavoritesTreeModel;
import no.dravivio.client.appl.favorites.treenodes.BookmarkTreeNode;
import no.dravivio.client.appl.favorites.treenodes.FolderTreeNode;
import no.dravivio.client.gui.AxxTree;
import no.dravivio.client.gui.action.AxxAction;
import no.dravivio.client.gui.action.AxxParam;
import no.dravivio.client.gui.action.AxxResult;
import no.dravivio.client.gui.bookmark.Bookmark;
import no.dravivio.client.gui.tree.AxxTreeNode;

public class AddBookmarkAction
        extends AxxAction
        implements FavoritesConstants {
    private static final long serialVersionUID = -4998129998306030900L;

    public AddBookmarkAction() {
        super("AddFavorite", "$Favorites.ADD_FAVORITE", "20x20/AddFavorite.gif",
              "$Favorites.ADD_FAVORITE_DESCR", "$Favorites.ADD_FAVORITE_HOT_KEY",
              "$Favorites.ADD_FAVORITE_MNEMONIC");
    }

    /**
     * A selected node is required; updateActions disables this action when nothing is selected.
     */
    public AxxResult execute(AxxParam param) {
        AxxTree tree = appContext.get(AxxTree.class);
        AxxTreeNode selected = (AxxTreeNode)tree.getSelectedNode();
        AxxTreeNode parent =  (AxxTreeNode)selected.getParent();
        FavoritesTreeModel model = (FavoritesTreeModel)tree.getModel();
        // The parent and index are only used by the sibling branch below.
        int index = model.getIndexOfChild(parent, selected);

        Bookmark bookmark = new Bookmark("$UNTITLED", null, null, null);
        BookmarkTreeNode node = new BookmarkTreeNode(bookmark);

        // Containers receive the new node as a child, other nodes get it as a sibling
        if ((selected == model.getFavoritesNode())
                             || (selected == model.getLinksNode())
                             || (selected instanceof FolderTreeNode)) {
            // Collapsing and then expanding the container redraws its children so the appended
            // node shows up.
            model.add(selected, node);
            tree.setExpandedState(selected, false);
            tree.setExpandedState(selected, true);
        }
        else {
            // The new node takes the selected node's index and pushes it down; a bookmark selected
            // at index 2 moves to 3, and the new node sits at 2.
            model.insertNodeInto(node, parent, index);
        }

        // Selecting the new node shows its edit panel; setEdited marks the model as changed.
        tree.setSelectedNode(node);
        model.setEdited(true);

        return null;
    }
}
