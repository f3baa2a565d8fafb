package no.dravivio.client.gui.bookmark;

import java.util.EventListener;

/**
 * A listener for bookmark model change events.
 * 
 */
public interface BookmarkModelChangeListener extends EventListener {

    /**
     * An item added to the tree.
     */
    public void itemAdded(BookmarkModelChangeEvent e);

    /**
     * An item removed from the tree.
     */
    public void itemRemoved(BookmarkModelChangeEvent e);

    /**
     * An item in the tree has changed.
     */
    public void itemChanged(BookmarkModelChangeEvent e);

    /**
     * The structure of the tree has changed.
     */
    public void structureChanged(BookmarkModelChangeEvent e);
}
