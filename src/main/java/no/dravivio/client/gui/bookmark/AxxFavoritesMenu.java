/*
 * Builds the Favorites menu: fixed Add and Organize items and a separator, followed by a live copy
 * of the bookmark model's tree in which folders become submenus. A model listener keeps the copy
 * current. It finds the component for a changed or removed item by walking the menu tree and
 * comparing bookmark objects by identity. Clicking a bookmark item opens it against the
 * addressable passed to the constructor.
 */
package no.dravivio.client.gui.bookmark;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

import no.dravivio.client.gui.AxxMenu;
import no.dravivio.client.gui.action.CommandManager;
import no.dravivio.client.gui.addressing.IAddressable;
import no.dravivio.common.lang.TranslationManager;

public class AxxFavoritesMenu extends AxxMenu {

    private static final long serialVersionUID = 8675077331055963094L;

    private BookmarkModel model;
    private IAddressable addressable;
    
    /**
     * Attached only to AxxBookmarkMenuItem components, so the cast of the event source holds.
     */
    private ActionListener actionListener = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            Bookmark bookmark = (Bookmark) ((AxxBookmarkMenuItem) e.getSource()).getBookmarkItem();
            BookmarkManager.invokeBookmark(bookmark, addressable);
        }
    };
    
    public AxxFavoritesMenu(BookmarkModel model, IAddressable addressable) {
        super(TranslationManager.getInstance().getString("$FAVORITES"));
        this.model = model;
        this.addressable = addressable;
        
        model.addModelChangeListener(new BookmarkModelChangeAdapter() {
            public void itemAdded(BookmarkModelChangeEvent e) {
                int num = getMenuComponentCount();
                if (num == 2) {
                    addSeparator();
                }
                addItem(e.getFolder(), e.getItem());
            }

            public void itemChanged(BookmarkModelChangeEvent e) {
                IBookmark item = e.getItem();
                IBookmarkComponent comp =
                    (IBookmarkComponent) getComponent(item);
                if (comp != null) {
                    comp.setName(item.getName());
                    // Folder submenus are JMenu and therefore JMenuItem subclasses, so their text
                    // is updated too; separators only receive the name and icon calls.
                    if (comp instanceof JMenuItem) {
                        ((JMenuItem) comp).setText(item.getName());
                    }
                    comp.setIcon(item.getIcon());
                }
            }

            public void itemRemoved(BookmarkModelChangeEvent e) {
                // The parent is whichever popup menu holds the item, so items nested in submenus
                // are removed from that submenu.
                Component comp = getComponent(e.getItem());
                if (comp != null) {
                    Container parent = comp.getParent();
                    if (parent != null) {
                        parent.remove(comp);
                    }
                }
            }
        });

        JMenuItem addItem = 
            new JMenuItem(TranslationManager.getInstance().getString(
                    "$Favorites." + "ADD_TO_FAVORITES"));
        addItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                BookmarkManager.getInstance().addToFavorites(
                        AxxFavoritesMenu.this.addressable.getAddress());
            }
        });
        add(addItem);
        JMenuItem organizeItem =
            new JMenuItem(TranslationManager.getInstance().getString(
                    "$Favorites." + "ORGANIZE_FAVORITES"));
        organizeItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                String cmd = "OrganizeFavorites.Run(" +
                "views:single,onClose:dispose)";
                CommandManager.getInstance().execute(cmd, null);
            }
        });
        add(organizeItem);
        // This separator ends the fixed part; bookmark components follow it, starting at component
        // index 3.
        addSeparator();
        createItems(this, null);
    }

    private void createItems(JMenu menu, BookmarkFolder folder) {
        // A null folder means the top level, which is read from the model; otherwise the folder's
        // own children are read.
        int num = folder != null ? folder.getChildrenCount() : model.size();
        for (int i = 0; i < num; i++) {
            IBookmark item = folder != null ? folder.getItem(i) : model
                    .getItem(i);
            // Subfolders recurse, so the menu mirrors the full depth of the tree; items of any
            // other type are skipped.
            if (item instanceof BookmarkFolder) {
                AxxBookmarkFolderMenu subMenu = new AxxBookmarkFolderMenu((BookmarkFolder) item);
                subMenu.setIcon(item.getIcon());
                menu.add(subMenu);
                createItems(subMenu, (BookmarkFolder) item);
            } else if (item instanceof Bookmark) {
                AxxBookmarkMenuItem comp = new AxxBookmarkMenuItem((Bookmark) item);
                menu.add(comp);
                comp.addActionListener(actionListener);
            } else if (item instanceof BookmarkSeparator) {
                menu.add(new AxxBookmarkMenuSeparator(item));
            }
        }
    }

    private void addItem(BookmarkFolder folder, IBookmark item) {
        
        // The folder lookup searches the whole menu tree; when nothing is found, including for a
        // null folder, the item goes into this top-level menu.
        JMenu menu = (JMenu) getComponent(folder);
        if (menu == null) {
            menu = this;
        }
        if (item instanceof Bookmark) {
            AxxBookmarkMenuItem comp = new AxxBookmarkMenuItem((Bookmark) item);
            menu.add(comp);
            comp.addActionListener(actionListener);
        } else if (item instanceof BookmarkFolder) {
            folder = (BookmarkFolder) item;
            // The submenu is added before its children, because each recursive call finds its
            // parent by looking this submenu up again by identity.
            menu.add(new AxxBookmarkFolderMenu(folder));

            int num = folder.getChildrenCount();
            for (int i = 0; i < num; i++) {
                addItem(folder, folder.getItem(i));
            }
        } else if (item instanceof BookmarkSeparator) {
            menu.add(new AxxBookmarkMenuSeparator(item));
        }
    }

    private Component getComponent(IBookmark item) {
        return getComponent(this, item);
    }

    /**
     * Depth-first search of the popup's children: it returns a component whose bookmark is the
     * same object as item, and it searches further only inside AxxBookmarkFolderMenu children. The
     * fixed Add and Organize items are passed over because they are not IBookmarkComponent.
     * Returns null when nothing matches, so a bookmark that is equal but not the same object is
     * not found.
     */
    private Component getComponent(JMenu menu, IBookmark item) {
        Component[] comps = menu.getPopupMenu().getComponents();
        for (int i = 0; i < comps.length; i++) {
            if (comps[i] instanceof IBookmarkComponent) {
                if (((IBookmarkComponent) comps[i]).getBookmarkItem() == item) {
                    return comps[i];
                } else if (comps[i] instanceof AxxBookmarkFolderMenu) {
                    Component c = getComponent((JMenu) comps[i], item);
                    if (c != null) {
                        return c;
                    }
                }
            }
        }
        return null;
    }

}
