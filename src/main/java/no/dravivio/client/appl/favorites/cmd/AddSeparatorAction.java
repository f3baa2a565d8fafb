/*
 * Inserts a separator node into the favorites tree with the same placement rule as the other add
 * actions. It goes inside the favorites node, the links node or a folder, or just before any other
 * selected node.
 */
package no.dravivio.client.appl.favorites.cmd;

import no.dravivio.client.appl.favorites.FavoritesConstants;
import no.dravivio.client.appl.favorites.FavoritesTreeModel;
import no.dravivio.client.appl.favorites.treenodes.FolderTreeNode;
import no.dravivio.client.appl.favorites.treenodes.SeparatorTreeNode;
import no.dravivio.client.gui.AxxTree;
import no.dravivio.client.gui.action.AxxAction;
import no.dravivio.client.gui.action.AxxParam;
import no.dravivio.client.gui.action.AxxResult;
import no.dravivio.client.gui.tree.AxxTreeNode;

public class AddSeparatorAction
        extends AxxAction
        implements FavoritesConstants {
    private static final long serialVersionUID = -259981443965581861L;

    public AddSeparatorAction() {
        super("AddSeparator", "$Favorites.ADD_SEPARATOR", "20x20/AddSeparator.gif",
              "$Favorites.ADD_SEPARATOR_DESCR", null, "$Favorites.ADD_SEPARATOR_MNEMONIC");
    }

    /**
     * Expects a selected node; when nothing is selected this action is disabled by updateActions.
     */
    public AxxResult execute(AxxParam param) {
        AxxTree tree = appContext.get(AxxTree.class);
        AxxTreeNode selected = (AxxTreeNode)tree.getSelectedNode();
        AxxTreeNode parent =  (AxxTreeNode)selected.getParent();
        FavoritesTreeModel model = (FavoritesTreeModel)tree.getModel();
        int index = model.getIndexOfChild(parent, selected);

        // The separator carries no data, so nothing else needs setting before it is inserted.
        SeparatorTreeNode node = new SeparatorTreeNode();

        // Containers receive the new node as a child, other nodes get it as a sibling
        if ((selected == model.getFavoritesNode())
                             || (selected == model.getLinksNode())
                             || (selected instanceof FolderTreeNode)) {
            // Collapse and expand redraw the container so the separator shows.
            model.add(selected, node);
            tree.setExpandedState(selected, false);
            tree.setExpandedState(selected, true);
        }
        else {
            // The separator takes the selected node's index, so it appears directly above that
            // node.
            model.insertNodeInto(node, parent, index);
        }

        tree.setSelectedNode(node);
        model.setEdited(true);

        return null;
    }
}
