/*
 * Toolbar button for a single bookmark: it shows the bookmark's name with the text to the right of
 * the icon, uses its description as a tooltip, and returns the bookmark from getBookmarkItem.
 */
package no.dravivio.client.gui.bookmark;

import no.dravivio.client.gui.AxxButton;
import no.dravivio.common.resource.ResourceService;

public class AxxBookmarkButton extends AxxButton implements IBookmarkComponent {

    private Bookmark bookmark;
    
    public AxxBookmarkButton(Bookmark bookmark) {
        super(bookmark.getName(), null);
        this.bookmark = bookmark;
        String iconName = bookmark.getIconName();
        setShowGrayIcon(false);
        // A non-empty icon name loads that image; otherwise the default icon for the bookmark's
        // address is used.
        if (iconName != null && !iconName.equals("")) {
            setIcon(ResourceService.getInstance().getImage(bookmark.getIconName()));
        } else {
            setIcon(BookmarkManager.getInstance().getDefaultIcon(bookmark.getAddress()));
        }
        setVerticalTextPosition(AxxButton.CENTER);
        setHorizontalTextPosition(AxxButton.RIGHT);
        String desc = bookmark.getDescription();
        if (desc != null && !desc.equals("")) {
            setToolTipText(desc);
        }
        else {
            setToolTipText(null);
        }
    }

    /**
     * Has no body, so calls leave the button as the constructor built it.
     */
    public void setShowLabel(boolean visible) {
    }

    public IBookmark getBookmarkItem() {
        return bookmark;
    }

}
