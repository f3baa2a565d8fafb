package no.dravivio.client.gui.toolbar;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JToggleButton;

import no.dravivio.client.gui.IToolbarComponent;
import no.dravivio.client.gui.action.CommandAction;
import no.dravivio.client.util.GUIUtil;
import no.dravivio.common.resource.ImageResource;

/**
 * A toggle button for toolbars that can show its label under the icon or move it into the tooltip,
 * and that may use a gray icon.
 */
public class ToggleToolbarButton extends JToggleButton implements IToolbarComponent {
    protected boolean showLabel = true;
    private String label;
    private CommandAction commandAction;
    private boolean showGrayIcon;
    private Icon colorIcon;

    /**
     * Constructs an instance of ToggleToolbarButton.
     */
    public ToggleToolbarButton() {
        super();
        init();
    }

    /**
     * Constructs an instance of ToggleToolbarButton.
     *
     * @param text Text to use as label for this button.
     */
    public ToggleToolbarButton(String text) {
        super(text);
        init();
    }

    /**
     * Constructs an instance of ToggleToolbarButton.
     *
     * @param text     Text to use as label for this button.
     * @param selected Describes whether the button is selected at startup.
     */
    public ToggleToolbarButton(String text, boolean selected) {
        super(text, selected);
        init();
    }

    /**
     * Constructs an instance of ToggleToolbarButton.
     *
     * @param text Text to use as label for this button.
     * @param icon Icon to use for this button.
     */
    public ToggleToolbarButton(String text, Icon icon) {
        super(text, icon);
        init();
    }

    /**
     * Constructs an instance of ToggleToolbarButton.
     *
     * @param text     Text to use as label for this button.
     * @param icon     Icon to use for this button.
     * @param selected Describes whether the button is selected at startup.
     */
    public ToggleToolbarButton(String text, Icon icon, boolean selected) {
        super(text, icon, selected);
        init();
    }

    /**
     * Constructs an instance of ToggleToolbarButton.
     *
     * @param a Action to use for this button.
     */
    public ToggleToolbarButton(final Action a) {
        super(a);
        init();

        a.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent e) {
                // Follows the action's "toggleState" property, which must hold a Boolean, so the
                // selected state stays in step.
                if (e.getPropertyName().equals("toggleState"))
                    setSelected(((Boolean) e.getNewValue()).booleanValue());
            }
        });
    }

    /**
     * Constructs an instance of ToggleToolbarButton.
     *
     * @param icon Icon to use for this button.
     */
    public ToggleToolbarButton(Icon icon) {
        super(icon);
        init();
    }

    /**
     * Constructs an instance of ToggleToolbarButton.
     *
     * @param icon     Icon to use for this button.
     * @param selected Describes whether the button is selected at startup.
     */
    public ToggleToolbarButton(Icon icon, boolean selected) {
        super(icon, selected);
        init();
    }


    private void init() {
        super.setRequestFocusEnabled(false);
        // Applies the default label placement before any icon is set.
        setShowLabel(showLabel);
        setShowGrayIcon(true);
        // clear any mnemonic.
        setMnemonic(0);
    }

    /**
     * @param visible boolean true shows label, false attaches label to tooltip
     * @see no.dravivio.client.gui.toolbar.ToggleToolbarButton#setText(String)
     */
    public void setShowLabel(boolean visible) {
        showLabel = visible;

        if (showLabel) {
            // Shows the label below the icon and clears the tooltip; when it is hidden, the label
            // becomes the tooltip instead.
            super.setText(label);
            setVerticalTextPosition(JButton.BOTTOM);
            setHorizontalTextPosition(JButton.CENTER);
            setToolTipText(null);
        } else {
            super.setText(null);
            setVerticalTextPosition(JButton.CENTER);
            setHorizontalTextPosition(JButton.RIGHT);
            setToolTipText(label);
        }
    }

    /**
     * @see no.dravivio.client.gui.toolbar.ToggleToolbarButton#setShowLabel(boolean)
     */
    public void setText(String text) {
        // A trailing "..." is removed, so "Open..." shows as "Open".
        if (text != null && text.endsWith("...")) text = text.substring(0, text.length() - 3);
        label = text;

        if (showLabel)
            super.setText(label);
        else
            setToolTipText(label);
    }

    public CommandAction getCommandAction() {
        return commandAction;
    }

    public void setCommandAction(CommandAction commandAction) {
        this.commandAction = commandAction;
    }

    public void setShowGrayIcon(boolean enabled) {
        this.showGrayIcon = enabled;
        // Sets the stored color icon again so the new gray setting takes effect.
        setIcon(colorIcon);
    }

    public void setIcon(Icon icon) {
        this.colorIcon = icon;
        // The icon must be an ImageIcon for the cast to work.
        Icon grayIcon = icon != null ? ImageResource.getGrayImage((ImageIcon) icon) : null;

        if (GUIUtil.IS_XP_OR_LATER || !showGrayIcon) {
            super.setIcon(icon);
        } else {
            setRolloverIcon(icon);
            super.setIcon(grayIcon);
            setSelectedIcon(icon);
        }
        setDisabledIcon(grayIcon != null ? ImageResource.getDisabledImage((ImageIcon) grayIcon) : null);
    }

    public void setAction(Action action) {
        super.setAction(action);

        // The action's NAME value, if any, goes through setText so the label and tooltip rules apply.
        Object name = action != null ? action.getValue(Action.NAME) : null;
        setText(name != null ? name.toString() : null);
    }
}
