package no.dravivio.client.gui;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JMenuItem;

import no.dravivio.client.gui.action.CommandAction;
import no.dravivio.common.lang.TranslationManager;
import no.dravivio.common.resource.ImageResource;

/**
 * Menu item that translates "$" keys, remembers its command action and can show its icon gray
 * until it is armed.
 */
public class AxxMenuItem extends JMenuItem {

    private CommandAction commandAction;
    private boolean grayEnabled;
    private Icon colorIcon;

    public AxxMenuItem(String text) {
        super(translate(text));
    }

    public AxxMenuItem(String text, ImageIcon icon) {
        super(translate(text), icon);
    }

    public AxxMenuItem(Action action) {
        super(action);
    }

    /**
     * Texts starting with "$" are resource keys and are translated; others are used as they are.
     */
    static String translate(String text) {
        // Returns null for null.
        return (text != null && text.startsWith("$")) ? TranslationManager.getInstance().getString(text) : text;
    }

    public CommandAction getCommandAction() {
        return commandAction;
    }

    public void setCommandAction(CommandAction commandAction) {
        this.commandAction = commandAction;
    }

    /**
     * With gray enabled the icon is shown gray and turns to color while the item is armed.
     */
    public void setGrayEnabled(boolean enabled) {
        grayEnabled = enabled;
        // Sets the colored icon again so it is grayed or restored under the new setting. Falls
        // back to the shown icon when none is stored.
        setIcon(colorIcon != null ? colorIcon : getIcon());
    }

    public void setIcon(Icon icon) {
        // The colored icon is kept even while a gray one is shown, so it can be restored.
        colorIcon = icon;
        // Only an ImageIcon can be grayed; other icons are always shown in color.
        if (grayEnabled && icon instanceof ImageIcon) {
            super.setIcon(ImageResource.getGrayImage((ImageIcon) icon));
        } else {
            super.setIcon(icon);
        }
    }

    public void menuSelectionChanged(boolean isIncluded) {
        super.menuSelectionChanged(isIncluded);
        if (grayEnabled && colorIcon instanceof ImageIcon) {
            // super.setIcon leaves colorIcon holding the colored icon. Going through this class's
            // setIcon would store the gray image as the colored one.
            super.setIcon(isIncluded ? colorIcon : ImageResource.getGrayImage((ImageIcon) colorIcon));
        }
    }
}
