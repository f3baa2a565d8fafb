/*
 * Handles drops on the favorites tree in two ways. A listener given to TreeDropHandler moves
 * existing bookmark, folder or separator nodes, and drop turns a dragged MOID path into a new
 * bookmark. Both ways use the same placement rule: dropping on the Favorites or Links top node, or
 * on a folder, appends as that node's last child; otherwise the item takes the target's index
 * among the target's siblings. Afterwards the parent is collapsed and re-expanded, the new node is
 * selected, and the model is flagged as edited.
 */
package no.dravivio.client.appl.favorites;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;

import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import no.dravivio.client.appl.favorites.treenodes.BookmarkTreeNode;
import no.dravivio.client.appl.favorites.treenodes.FolderTreeNode;
import no.dravivio.client.appl.favorites.treenodes.SeparatorTreeNode;
import no.dravivio.client.appl.mgttree.MOIDTransferable;
import no.dravivio.client.gui.AxxTree;
import no.dravivio.client.gui.addressing.MOIDPath;
import no.dravivio.client.gui.bookmark.Bookmark;
import no.dravivio.client.gui.tree.AxxTreeNode;
import no.dravivio.client.gui.tree.TreeDropHandler;
import no.dravivio.client.gui.tree.TreeDropListener;

/**
 * DropHandler for Favorites tree.
 */
public class DropHandler extends TreeDropHandler {
    public DropHandler( final AxxTree tree) {
        // Only nodes[0] is moved, and only when it is a bookmark, folder or separator node.
        super(  tree, new TreeDropListener() { public void drop(TreeNode dest, TreeNode[] nodes) {
            AxxTreeNode node = (AxxTreeNode)nodes[0];

            if (node instanceof BookmarkTreeNode || node instanceof FolderTreeNode || node instanceof SeparatorTreeNode) {

                int index = dest.getParent().getIndex(dest);
                AxxTreeNode parent = (AxxTreeNode)dest.getParent();

                FavoritesTreeModel model = (FavoritesTreeModel)tree.getModel();
                // The index was taken before this removal. For example, moving the child at 1 onto
                // its sibling at 3 inserts at 3, which after removal lies just after the target.
                model.removeNodeFromParent(node);

                if (dest == model.getFavoritesNode()) {
                    parent = model.getFavoritesNode();
                    index = parent.getChildCount();
                } else if (dest == model.getLinksNode()) {
                    parent = model.getLinksNode();
                    index = parent.getChildCount();
                } else {
                    if (dest instanceof FolderTreeNode) {
                        parent = (AxxTreeNode)dest;
                        index = parent.getChildCount();
                    }
                }

                model.insertNodeInto(node, parent, index);

                // Collapsing and then expanding leaves the parent open with the inserted node
                // visible.
                tree.setExpandedState(parent, false);
                tree.setExpandedState(parent, true);
                tree.setSelectedNode(node);
                model.setEdited(true);
            }
        }});
    }

    /**
     * @param e DropTargetDragEvent
     * @see  TreeDropHandler#dragOver(DropTargetDragEvent)
     */
    public void dragOver(DropTargetDragEvent e) {
        super.dragOver(e);
        DataFlavor[] flavors = e.getCurrentDataFlavors();

        boolean supported = false;
        for (int i = 0; i < flavors.length; i++) {
            DataFlavor flavor = flavors[i];
            // The path flavor is matched by identity with the shared MOIDTransferable instance.
            // Any flavor whose representation class is exactly TreeNode is also accepted.
            if (flavor == MOIDTransferable.pathFlavor || flavor.getRepresentationClass() == TreeNode.class)
                supported = true;
        }

        if (!supported)
            e.rejectDrag();
    }

    /**
     * @see TreeDropHandler#drop(DropTargetDropEvent)
     */
    public void drop(DropTargetDropEvent e) {
        try {
            Transferable trans = e.getTransferable();
            // A transfer without a MOID path throws here, and the catch passes the event to
            // TreeDropHandler's own drop handling.
            MOIDPath path = (MOIDPath)trans.getTransferData(MOIDTransferable.pathFlavor);

            // x and y are inherited from TreeDropHandler.
            TreePath destPath = tree.getClosestPathForLocation(x, y);
            AxxTreeNode dest = (AxxTreeNode)destPath.getLastPathComponent();

            Bookmark bookmark = new Bookmark(path.getLast().getObjectId().toString(), null, "object://" + path.toString(), null);

            AxxTreeNode parent = (AxxTreeNode)dest.getParent();
            int index = parent.getIndex(dest);

            FavoritesTreeModel model = (FavoritesTreeModel)tree.getModel();
            if (dest == model.getFavoritesNode()) {
                parent = model.getFavoritesNode();
                index = parent.getChildCount();
            } else if (dest == model.getLinksNode()) {
                parent = model.getLinksNode();
                index = parent.getChildCount();
            } else {
                if (dest instanceof FolderTreeNode) {
                    parent = dest;
                    index = parent.getChildCount();
                }
            }

            // The drop is accepted only after the target and parent are resolved, so a failure
            // before this point still reaches the fallback.
            e.acceptDrop(DnDConstants.ACTION_COPY_OR_MOVE);

            AxxTreeNode node = model.addItem(parent, bookmark, index);
            tree.setExpandedState(parent, false);
            tree.setExpandedState(parent, true);
            tree.setSelectedNode(node);
            model.setEdited(true);

            e.dropComplete(true);
        } catch (Throwable t) {
            // Catching Throwable sends any failure, such as a missing flavor or a failed cast, to
            // the superclass drop.
            super.drop(e);
        }
    }
}
