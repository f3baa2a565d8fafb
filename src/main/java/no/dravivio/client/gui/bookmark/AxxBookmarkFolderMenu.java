/*
 * Submenu for a bookmark folder, titled from its name and given its icon; getBookmarkItem returns
 * the folder itself, so menus can find this submenu by identity.
 */
package no.dravivio.client.gui.bookmark;

import no.dravivio.client.gui.AxxMenu;

public class AxxBookmarkFolderMenu extends AxxMenu
        implements IBookmarkComponent {

        private BookmarkFolder folder;
        
        public AxxBookmarkFolderMenu(BookmarkFolder folder) {
            super(folder.getName());
            setIcon(folder.getIcon());
            this.folder = folder;
        }

        public IBookmark getBookmarkItem() {
            return folder;
        }

    }
