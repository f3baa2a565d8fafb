/*
 * Holds an ordered top-level list of bookmark items, optionally tied to a config file that is read
 * on construction and written by save through BookmarkXmlHandler. Each add or remove, at top level
 * or inside a folder, notifies registered listeners with an event naming the folder, null for top
 * level, and the item. Bulk operations also send a single structureChanged notice.
 */
package no.dravivio.client.gui.bookmark;

import java.util.EventListener;
import java.util.Vector;

import javax.swing.event.EventListenerList;

import no.dravivio.common.Logger;

/**
 * A model for bookmarks.
 */
public class BookmarkModel {

    /**
     * Top-level items only; nested items live inside their BookmarkFolder.
     */
    private Vector bookmarks;

    private String configFile;

    private EventListenerList listenerList;

    public BookmarkModel() {
        // A model without a config file starts empty and loads nothing.
        this(null);
    }

    public BookmarkModel(String configFile) {
        this.configFile = configFile;
        listenerList = new EventListenerList();
        bookmarks = new Vector();
        if (configFile != null) {
            load();
        }
    }

    private void load() {
        // Clearing first means a reload replaces items rather than duplicating them. A failed read
        // is logged at info level and leaves whatever items were parsed before the failure.
        removeAll();
        try {
            BookmarkXmlHandler parser = new BookmarkXmlHandler();
            parser.loadBookmarks(configFile, this);
        } catch (Throwable t) {
            Logger.getLogger().info("Unable to load bookmarks from " + configFile, t);
        }
    }

    public void save() {
        try {
            BookmarkXmlHandler handler = new BookmarkXmlHandler();
            handler.saveBookmarks(configFile, this);
        } catch (Throwable t) {
            Logger.getLogger().error("Unable to save bookmarks to " + configFile, t);
        }
    }

    public void add(IBookmark item) {
        add(null, item);
    }

    public void add(BookmarkModel model) {
        try {
            // Each top-level item of the other model is cloned and added, firing itemAdded per
            // item, then one structureChanged.
            int num = model.size();
            for (int i = 0; i < num; i++) {
                add((IBookmark) model.getItem(i).clone());
            }
            fireStructureChanged();
        } catch (CloneNotSupportedException t) {}
    }

    public void add(BookmarkFolder folder, IBookmark item) {

        // A null folder means the top-level list; otherwise the item goes into that folder and the
        // event carries the folder.
        if (folder == null) {
            bookmarks.add(item);
        } else {
            folder.add(item);
        }

        fireItemAdded(folder, item);
    }

    public void remove(IBookmark item) {
        remove(null, item);
    }

    public void remove(BookmarkFolder folder, IBookmark item) {

        if (folder == null) {
            bookmarks.remove(item);
        } else {
            folder.remove(item);
        }

        fireItemRemoved(folder, item);
    }

    public void removeAll() {
        int num = size();
        // Index 0 is removed num times because each removal shifts the rest down. With 3 items the
        // loop removes the head three times, firing itemRemoved each time, and then sends
        // structureChanged.
        for (int i = 0; i < num; i++) {
            remove(getItem(0));
        }
        fireStructureChanged();
    }

    protected void fireItemAdded(BookmarkFolder folder, IBookmark item) {
        // getListeners returns an array snapshot, so listeners added or removed during dispatch do
        // not change this round.
        EventListener[] list = listenerList.getListeners(BookmarkModelChangeListener.class);
        BookmarkModelChangeEvent e = new BookmarkModelChangeEvent(this, folder, item);
        for (int i = 0; i < list.length; i++) {
            ((BookmarkModelChangeListener) list[i]).itemAdded(e);
        }
    }

    protected void fireItemRemoved(BookmarkFolder folder, IBookmark item) {
        EventListener[] list = listenerList.getListeners(BookmarkModelChangeListener.class);
        BookmarkModelChangeEvent e = new BookmarkModelChangeEvent(this, folder, item);
        for (int i = 0; i < list.length; i++) {
            ((BookmarkModelChangeListener) list[i]).itemRemoved(e);
        }
    }

    protected void fireItemChanged(BookmarkFolder folder, IBookmark item) {
        EventListener[] list = listenerList.getListeners(BookmarkModelChangeListener.class);
        BookmarkModelChangeEvent e = new BookmarkModelChangeEvent(this, folder, item);
        for (int i = 0; i < list.length; i++) {
            ((BookmarkModelChangeListener) list[i]).itemChanged(e);
        }
    }

    protected void fireStructureChanged() {
        EventListener[] list = listenerList.getListeners(BookmarkModelChangeListener.class);
        BookmarkModelChangeEvent e = new BookmarkModelChangeEvent(this, null, null);
        for (int i = 0; i < list.length; i++) {
            ((BookmarkModelChangeListener) list[i]).structureChanged(e);
        }
    }

    public void addModelChangeListener(BookmarkModelChangeListener l) {
        listenerList.add(BookmarkModelChangeListener.class, l);
    }

    public void removeModelChangeListener(BookmarkModelChangeListener l) {
        listenerList.remove(BookmarkModelChangeListener.class, l);
    }

    public int size() {
        return bookmarks.size();
    }

    public IBookmark getItem(int index) {
        return (IBookmark) bookmarks.get(index);
    }

}
