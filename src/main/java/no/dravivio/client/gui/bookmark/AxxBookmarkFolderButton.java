/*
 * Toolbar popup button for a bookmark folder, whose popup mirrors the folder's tree. Nested
 * folders become submenus, bookmarks become menu items wired to the given listener, and separators
 * become separators. The items are built into a throwaway JMenu, and that menu's popup becomes the
 * button's popup.
 */
package no.dravivio.client.gui.bookmark;

import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JMenu;
import javax.swing.JPopupMenu;
import javax.swing.SwingConstants;

import no.dravivio.client.gui.AxxPopupButton;

public class AxxBookmarkFolderButton extends AxxPopupButton implements IBookmarkComponent {

    private BookmarkFolder folder;
    
    public AxxBookmarkFolderButton(BookmarkFolder folder,
            ActionListener actionListener) {
        super(folder.getName(), (ImageIcon) null, null);
        this.folder = folder;
        setPopupMenu(popup = new JPopupMenu());
        setShowGrayIcon(false);
        setIcon(BookmarkFolder.ICON);
        JMenu menu = new JMenu();
        createItems(menu, folder, actionListener);
        setPopupMenu(menu.getPopupMenu());
    }
    
    private void createItems(JMenu menu, BookmarkFolder folder,
            ActionListener actionListener) {
        int num = folder.getChildrenCount();
        // Walks the children in order and recurses into subfolders; items of any other type are
        // skipped.
        for (int i=0; i<num; i++) {
            IBookmark item = folder.getItem(i);
            if (item instanceof BookmarkFolder) {
                AxxBookmarkFolderMenu subMenu = new AxxBookmarkFolderMenu((BookmarkFolder) item);
                subMenu.setIcon(item.getIcon());
                menu.add(subMenu);
                createItems(subMenu, (BookmarkFolder) item, actionListener);
            }
            else if (item instanceof Bookmark) {
                AxxBookmarkMenuItem comp = new AxxBookmarkMenuItem((Bookmark) item);
                menu.add(comp);
                comp.addActionListener(actionListener);
            }
            else if (item instanceof BookmarkSeparator) {
                menu.add(new AxxBookmarkMenuSeparator(item));
            }
        }
    }

    public void setShowLabel(boolean visible) {
        // The visible argument is ignored: the label is always shown, centred vertically, with the
        // text to the right of the icon.
        super.setShowLabel(true);
        setVerticalTextPosition(SwingConstants.CENTER);
        setHorizontalTextPosition(SwingConstants.RIGHT);
    }

    public IBookmark getBookmarkItem() {
        return folder;
    }

}
