package no.dravivio.client.gui;

import javax.swing.JSeparator;
import javax.swing.SwingConstants;

/**
 * Separator for toolbars (vertical by default) and menus.
 */
public class AxxSeparator extends JSeparator {

    public AxxSeparator() {
        // Vertical suits toolbars. AxxMenu.addSeparator passes HORIZONTAL for menus.
        super(SwingConstants.VERTICAL);
    }

    public AxxSeparator(int orientation) {
        super(orientation);
    }
}
