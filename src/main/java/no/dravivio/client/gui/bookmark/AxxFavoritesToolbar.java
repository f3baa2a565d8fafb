/*
 * Toolbar with a Links label followed by one component for each top-level bookmark: folders become
 * popup buttons, bookmarks become buttons, and separators become toolbar separators. When the
 * model reports a structure change, the bookmark components are removed and built again from the
 * model on the Swing event thread.
 */
package no.dravivio.client.gui.bookmark;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

import no.dravivio.client.gui.addressing.IAddressable;
import no.dravivio.client.gui.toolbar.AxxEditableToolbar;

public class AxxFavoritesToolbar extends AxxEditableToolbar {

    private final static String TITLE = "Links";
    
    private BookmarkModel model;
    private IAddressable addressable;
    private JLabel label;
    
    /**
     * Serves both the toolbar's bookmark buttons and the menu items inside folder popups, telling
     * them apart by source type.
     */
    private ActionListener actionListener = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            Component source = (Component) e.getSource();
            Bookmark bookmark = null;
            if (source instanceof AxxBookmarkButton) {
                bookmark = (Bookmark) ((AxxBookmarkButton) source)
                        .getBookmarkItem();
            } else {
                bookmark = (Bookmark) ((AxxBookmarkMenuItem) source)
                        .getBookmarkItem();
            }
            if (bookmark != null) {
                BookmarkManager.invokeBookmark(bookmark, addressable);
            }
        }
    };

    public AxxFavoritesToolbar(BookmarkModel model, IAddressable addressable) {
        super(TITLE, TITLE);
        this.model = model;
        model.addModelChangeListener(new BookmarkModelChangeAdapter() {
            public void structureChanged(BookmarkModelChangeEvent e) {
                // The rebuild is queued with invokeLater, so it runs on the Swing event thread.
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        Component[] comps = getComponents();
                        Component arrow = getArrowButton();
                        for (int i=0; i<comps.length; i++) {
                            // Everything except the label and the arrow button is removed,
                            // separators included, so the rebuild starts from an empty set of
                            // items.
                            if (comps[i] != label && comps[i] != arrow) {
                                remove(comps[i]);
                            }
                        }
                        createToolbarItems();
                        // Revalidate and repaint so the toolbar lays out and draws the new items.
                        revalidate();
                        repaint();
                    }
                });
            }
        });
        this.addressable = addressable;
        setSameWidth(false);
        label = new JLabel(TITLE);
        // Six pixels of right padding separate the label from the first item.
        label.setBorder(new EmptyBorder(1, 1, 1, 6));
        add(label);
        createToolbarItems();
    }

    private void createToolbarItems() {
        int num = model.size();
        for (int i = 0; i < num; i++) {
            IBookmark item = model.getItem(i);
            if (item instanceof BookmarkFolder) {
                AxxBookmarkFolderButton folder = new AxxBookmarkFolderButton(
                        (BookmarkFolder) item, actionListener);
                add(folder);
            } else if (item instanceof Bookmark) {
                AxxBookmarkButton btn = new AxxBookmarkButton((Bookmark) item);
                add(btn);
                btn.addActionListener(actionListener);
            } else if (item instanceof BookmarkSeparator) {
                addSeparator();
            }
        }
    }
}
