package no.dravivio.client.gui.bookmark;

import javax.swing.Icon;

/**
 * The bookmark component interface.
 */

public interface IBookmarkComponent {

    /**
     * Returns the bookmark item.
     * @return a bookmark.
     */
    public IBookmark getBookmarkItem();
 
    /**
     * Sets the name of this bookmark component.
     */
    public void setName(String name);
    
    /**
     * Sets an Icon for this bookmark component.
     */
    public void setIcon(Icon icon);
}
