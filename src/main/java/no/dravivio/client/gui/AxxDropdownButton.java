/*
 * Puts a ToolbarButton for the action in the center and an arrow button on the east side; the
 * arrow shows the caller's popup menu just below the main button, lined up with its left edge. The
 * action, text, icon and enabled accessors all pass through to the main button, and setEnabled
 * also switches the arrow. buildHistoryMenu lets code that shows the menu's items elsewhere have
 * the popup listeners fill the menu first.
 */
package no.dravivio.client.gui;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingConstants;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.plaf.basic.BasicArrowButton;

import no.dravivio.client.gui.action.CommandAction;
import no.dravivio.client.gui.toolbar.ToolbarButton;

/**
 * A toolbar button for an action with an arrow button beside it that opens a menu of choices.
 */
public class AxxDropdownButton extends JPanel implements IToolbarComponent {

    private ToolbarButton mainButton;
    private PopupButton popupButton = new PopupButton();
    /**
     * Supplied by the caller, not built here; its popup listeners may fill it each time it is
     * about to be shown.
     */
    private JPopupMenu popupMenu;

    public AxxDropdownButton(Action action, JPopupMenu popupMenu) {
        super(new BorderLayout());
        setOpaque(false);
        this.popupMenu = popupMenu;
        mainButton = new ToolbarButton(action);
        add(mainButton, BorderLayout.CENTER);
        add(popupButton, BorderLayout.EAST);
    }

    /**
     * The arrow button; it fills the menu through its popup listeners and shows it.
     */
    public class PopupButton extends BasicArrowButton {
        PopupButton() {
            // SOUTH makes the arrow point down.
            super(SwingConstants.SOUTH);
            // Not focusable, so clicking the arrow leaves the focus where it was.
            setFocusable(false);
            addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // Placed against the main button rather than the arrow, at its bottom edge.
                    popupMenu.show(mainButton, 0, mainButton.getHeight());
                }
            });
        }

        /**
         * Lets the popup listeners fill the menu before it is shown elsewhere, as in the overflow
         * menu of a toolbar.
         */
        public void buildHistoryMenu() {
            // Calls popupMenuWillBecomeVisible on each listener directly with a fresh event and
            // never shows the menu, so only listeners that build items in that call affect the
            // result.
            PopupMenuListener[] list = popupMenu.getPopupMenuListeners();
            PopupMenuEvent e = new PopupMenuEvent(popupMenu);
            for (int i = 0; i < list.length; i++) {
                list[i].popupMenuWillBecomeVisible(e);
            }
        }
    }

    public JButton getMainButton() {
        return mainButton;
    }

    public PopupButton getPopupButton() {
        return popupButton;
    }

    public JPopupMenu getPopupMenu() {
        return popupMenu;
    }

    public String getText() {
        return mainButton.getText();
    }

    public Icon getIcon() {
        return mainButton.getIcon();
    }

    public Icon getDisabledIcon() {
        return mainButton.getDisabledIcon();
    }

    public Action getAction() {
        return mainButton.getAction();
    }

    public void setAction(Action action) {
        mainButton.setAction(action);
    }

    public CommandAction getCommandAction() {
        return mainButton.getCommandAction();
    }

    public void setCommandAction(CommandAction ca) {
        mainButton.setCommandAction(ca);
    }

    public boolean isEnabled() {
        // The enabled state is read from the main button alone; setEnabled keeps both buttons in
        // step.
        return mainButton.isEnabled();
    }

    public void setEnabled(boolean enabled) {
        mainButton.setEnabled(enabled);
        popupButton.setEnabled(enabled);
    }

    public void setMargin(Insets insets) {
        // Only the main button's margin changes; the arrow keeps its own size.
        mainButton.setMargin(insets);
    }
}
