package no.dravivio.client.gui;

import java.awt.Component;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;

/**
 * Menu standing for a dropdown button in the overflow menu of a toolbar: its items act as the
 * items of the button's popup menu.
 */
public class AxxDropdownToolbarMenu extends JMenu {

    public AxxDropdownToolbarMenu(String text, Object popupMenu) {
        super(text);
        // Anything other than a JPopupMenu gives an empty menu.
        if (popupMenu instanceof JPopupMenu) {
            Component[] comps = ((JPopupMenu) popupMenu).getComponents();
            for (int i = 0; i < comps.length; i++) {
                // Separators and menu items are copied in order, and other components are skipped.
                if (comps[i] instanceof JSeparator) {
                    addSeparator();
                } else if (comps[i] instanceof JMenuItem) {
                    JMenuItem source = (JMenuItem) comps[i];
                    JMenuItem item = new JMenuItem(source.getText(), source.getIcon());
                    item.setEnabled(source.isEnabled());
                    // With an Action the copy takes its text, icon and state from it.
                    item.setAction(source.getAction());
                    if (source.getAction() == null) {
                        // setAction(null) clears text and icon, so they are set again.
                        item.setText(source.getText());
                        item.setIcon(source.getIcon());
                        // without an Action, the copy fires the listeners of the original item
                        item.setModel(source.getModel());
                    }
                    add(item);
                }
            }
        }
    }
}
