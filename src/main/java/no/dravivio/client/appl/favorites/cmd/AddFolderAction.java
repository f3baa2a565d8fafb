/*
 * Inserts a new folder node into the favorites tree, either inside the selected container or as a
 * sibling placed just before the selected node. It then selects the folder and marks the model
 * edited.
 */
package no.dravivio.client.appl.favorites.cmd;

import no.dravivio.client.appl.favorites.FavoritesConstants;
import no.dravivio.client.appl.favorites.FavoritesTreeModel;
import no.dravivio.client.appl.favorites.treenodes.FolderTreeNode;
import no.dravivio.client.gui.AxxTree;
import no.dravivio.client.gui.action.AxxAction;
import no.dravivio.client.gui.action.AxxParam;
import no.dravivio.client.gui.action.AxxResult;
import no.dravivio.client.gui.bookmark.BookmarkFolder;
import no.dravivio.client.gui.tree.AxxTreeNode;

public class AddFolderAction
        extends AxxAction
        implements FavoritesConstants {
    private static final long serialVersionUID = 1077254665652599957L;

    public AddFolderAction() {
        super("AddFolder", "$Favorites.ADD_FOLDER", "20x20/AddFolder.gif",
              "$Favorites.ADD_FOLDER_DESCR", null, "$Favorites.ADD_FOLDER_MNEMONIC");
    }

    /**
     * Expects a selected node, which updateActions guarantees by disabling this action when the
     * selection is null.
     */
    public AxxResult execute(AxxParam param) {
        AxxTree tree = appContext.get(AxxTree.class);
        AxxTreeNode selected = (AxxTreeNode)tree.getSelectedNode();
        AxxTreeNode parent =  (AxxTreeNode)selected.getParent();
        FavoritesTreeModel model = (FavoritesTreeModel)tree.getModel();
        int index = model.getIndexOfChild(parent, selected);

        // The folder name is a plain literal, unlike the bookmark action's "$UNTITLED" resource
        // key.
        BookmarkFolder folder = new BookmarkFolder("Folder");
        FolderTreeNode node = new FolderTreeNode(folder);

        // Containers receive the new node as a child, other nodes get it as a sibling
        if ((selected == model.getFavoritesNode())
                             || (selected == model.getLinksNode())
                             || (selected instanceof FolderTreeNode)) {
            // Collapse and expand redraw the container so the new folder becomes visible.
            model.add(selected, node);
            tree.setExpandedState(selected, false);
            tree.setExpandedState(selected, true);
        }
        else {
            // Inserting at the selected node's own index places the folder just before it; the
            // selected node shifts down by one.
            model.insertNodeInto(node, parent, index);
        }

        tree.setSelectedNode(node);
        model.setEdited(true);

        return null;
    }
}
