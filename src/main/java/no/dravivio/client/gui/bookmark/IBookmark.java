package no.dravivio.client.gui.bookmark;

import javax.swing.Icon;

/**
 * Represents an item in a Bookmarklist.
 */
public interface IBookmark {
    /**
     * Returns the name of this bookmark.
     * @return String, a name.
     */
    public String getName();

    /**
     * Sets the name of this bookmark.
     * @param name, a name.
     */
    public void setName(String name);

    /**
     * Returns the icon for this bookmark.
     * @return a icon.
     */
    public Icon getIcon();

    /**
     * Returns the icon name for this bookmark.
     * @return a String, an icon name.
     */
    public String getIconName();

    /**
     * Clone method
     * @return clone
     * @throws CloneNotSupportedException
     */
    public Object clone() throws CloneNotSupportedException;
}
