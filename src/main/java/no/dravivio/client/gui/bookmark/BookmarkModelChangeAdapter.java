package no.dravivio.client.gui.bookmark;

/**
 * Adapter for model change listeners.
 */
public class BookmarkModelChangeAdapter implements BookmarkModelChangeListener {
    /** 
     * An item added.
     */
    public void itemAdded(BookmarkModelChangeEvent e) {}
    /** 
     * An item removed.
     */
    public void itemRemoved(BookmarkModelChangeEvent e) {}
    /** 
     * An item changed.
     */
    public void itemChanged(BookmarkModelChangeEvent e) {}
    /** 
     * The tree structure changed.
     */
    public void structureChanged(BookmarkModelChangeEvent e) {}
}
