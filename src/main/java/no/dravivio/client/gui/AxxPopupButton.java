/*
 * Toolbar button whose every press, through its own action listener, shows its popup menu with the
 * popup's top left corner at the button's bottom left corner. The popup can be given at
 * construction or swapped later with setPopupMenu.
 */
package no.dravivio.client.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JPopupMenu;

import no.dravivio.client.gui.toolbar.ToolbarButton;
import no.dravivio.common.resource.ResourceService;

/**
 * Toolbar button that shows its popup menu below itself when pressed.
 */
public class AxxPopupButton extends ToolbarButton {

    protected JPopupMenu popup;

    public AxxPopupButton(ImageIcon icon) {
        this(null, icon, null);
    }

    public AxxPopupButton(String text, String iconName, JPopupMenu popup) {
        // The icon is looked up by resource name; a null name leaves the button without an icon.
        this(text, iconName != null ? ResourceService.getInstance().getImage(iconName) : null, popup);
    }

    public AxxPopupButton(String text, ImageIcon icon, JPopupMenu popup) {
        // Text starting with "$" is translated before it reaches the button.
        super(AxxMenuItem.translate(text), icon);
        this.popup = popup;
        addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                showPopup();
            }
        });
    }

    /**
     * Shows the popup menu, if any, under the button.
     */
    protected void showPopup() {
        // A missing or empty popup is not shown, so a press then does nothing visible.
        if (popup != null && popup.getComponentCount() > 0) {
            popup.show(this, 0, getHeight());
        }
    }

    public JPopupMenu getPopupMenu() {
        return popup;
    }

    public void setPopupMenu(JPopupMenu popup) {
        this.popup = popup;
    }
}
