package no.dravivio.client.gui.bookmark;

import java.util.EventObject;

/**
 * An event which indicates that the bookmark model has changed.
 * 
 */
public class BookmarkModelChangeEvent extends EventObject {

    private IBookmark bookmark;
    private BookmarkFolder folder;

    BookmarkModelChangeEvent(Object source, BookmarkFolder folder, IBookmark bookmark) {
        super(source);
        this.folder = folder;
        this.bookmark = bookmark;
    }

    /**
     * Returns the bookmark item
     */
    public IBookmark getItem() {
        return bookmark;
    }

    /**
     * Returns the folder
     */
    public BookmarkFolder getFolder() {
        return folder;
    }
}
