/*
 * Menu item showing a bookmark's name and icon; it returns that same bookmark object from
 * getBookmarkItem, so action listeners can recover it.
 */
package no.dravivio.client.gui.bookmark;

import javax.swing.JMenuItem;

public class AxxBookmarkMenuItem extends JMenuItem implements IBookmarkComponent {

    private Bookmark bookmark;

    public AxxBookmarkMenuItem(Bookmark bookmark) {
        super(bookmark.getName());
        setIcon(bookmark.getIcon());
        this.bookmark = bookmark;
    }

    public IBookmark getBookmarkItem() {
        return bookmark;
    }

}
