/*
 * Tree cell renderer for favorites that keeps the default text and selection painting and replaces
 * only the icon according to the node type.
 */
package no.dravivio.client.appl.favorites;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

import no.dravivio.client.appl.favorites.treenodes.BookmarkTreeNode;
import no.dravivio.client.appl.favorites.treenodes.SeparatorTreeNode;
import no.dravivio.client.gui.bookmark.Bookmark;
import no.dravivio.client.gui.bookmark.BookmarkManager;
import no.dravivio.common.resource.ResourceService;

/**
 * Renderer for favorites tree.
 */
public class FavoritesRenderer extends DefaultTreeCellRenderer {
    /**
     * Icons are loaded once when the class loads and are shared by every renderer instance.
     */
    private static final Icon SEPARATOR = ResourceService.getInstance().getImage("Separator.gif");
    private static final Icon FOLDER = ResourceService.getInstance().getImage("Folder.gif");
    private static final Icon FOLDER_OPEN = ResourceService.getInstance().getImage("Folder_open.gif");

    /**
     * @see javax.swing.tree.TreeCellRenderer#getTreeCellRendererComponent(JTree, Object, boolean, boolean, boolean, int, boolean)
     */
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf,
        int row, boolean hasFocus) {

        super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);

        if (value instanceof BookmarkTreeNode) {
            Bookmark bookmark = ((BookmarkTreeNode)value).getBookmark();
            Icon icon = bookmark.getIcon();
            // A bookmark without its own icon gets the manager's default icon for its address.
            if( icon == null)
                icon = BookmarkManager.getInstance().getDefaultIcon( bookmark.getAddress());
            setIcon( icon);
        }
        else {
            // Every other node, including the Favorites and Links top nodes, is drawn with a
            // folder icon that follows its expanded state.
            if (value instanceof SeparatorTreeNode)
                setIcon(SEPARATOR);
            else
                setIcon(expanded ? FOLDER_OPEN : FOLDER);
        }
        // Returns the same renderer component for every cell, reconfigured on each call.
        return this;
    }
}
