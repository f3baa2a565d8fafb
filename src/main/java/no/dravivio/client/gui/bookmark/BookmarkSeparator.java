/*
 * A divider item with no name or icon: every getter returns null, setName is ignored, and clone
 * makes a new separator since there is no state to copy.
 */
package no.dravivio.client.gui.bookmark;

import javax.swing.Icon;

/**
 * A separator 
 *
 */
public class BookmarkSeparator implements IBookmark {

    public Icon getIcon() {
        return null;
    }

    public String getIconName() {
        return null;
    }

    public String getName() {
        return null;
    }

    public void setName(String name) {}

    @Override
    public Object clone() throws CloneNotSupportedException {
        return new BookmarkSeparator();
    }

}
