/*
 * Menu separator that keeps its bookmark item for identity lookups; setIcon does nothing, because
 * JSeparator has no icon to set.
 */
package no.dravivio.client.gui.bookmark;

import javax.swing.Icon;
import javax.swing.JSeparator;

public class AxxBookmarkMenuSeparator extends JSeparator
        implements IBookmarkComponent {

        private IBookmark item;
        
        public AxxBookmarkMenuSeparator(IBookmark item) {
            this.item = item;
        }
        
        // empty
        public void setIcon(Icon icon) {}

        public IBookmark getBookmarkItem() {
            return item;
        }

    }
