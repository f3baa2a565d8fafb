package no.dravivio.client.gui;

import java.awt.Component;

import javax.swing.JMenu;
import javax.swing.JMenuBar;

/**
 * A menu bar kept as a toolbar, so it can be placed, moved and merged in a ToolbarContainer.
 * Menus added to it go into its JMenuBar.
 */
public class AxxMenuBar extends Toolbar {

    private JMenuBar menuBar = new JMenuBar();

    public AxxMenuBar(String id, String name) {
        super(id, name, false);
        menuBar.setOpaque(false);
        menuBar.setBorderPainted(false);
        // Goes straight to the superclass, because this class's addImpl would take a JMenuBar
        // apart and add only its menus.
        super.addImpl(menuBar, null, -1);
    }

    public JMenuBar getMenuBar() {
        return menuBar;
    }

    /**
     * Menus go into the menu bar; the menus of another menu bar are moved into this one.
     */
    protected void addImpl(Component comp, Object c, int index) {
        if (comp instanceof JMenuBar) {
            // Adding a menu to this bar takes it out of the other bar, so the menus are read into
            // an array first.
            Component[] menus = ((JMenuBar) comp).getComponents();
            for (int i = 0; i < menus.length; i++) {
                menuBar.add(menus[i]);
            }
        } else if (comp instanceof JMenu) {
            menuBar.add(comp, index);
        } else {
            super.addImpl(comp, c, index);
        }
    }

    /**
     * The menu with the given name (or, failing that, text), or null.
     */
    public JMenu getMenu(String name) {
        int num = menuBar.getMenuCount();
        for (int i = 0; i < num; i++) {
            JMenu menu = menuBar.getMenu(i);
            // name must not be null. getMenu returns null for components that are not menus, such
            // as separators.
            if (menu != null && (name.equals(menu.getName()) || name.equals(menu.getText()))) {
                return menu;
            }
        }
        return null;
    }

    /**
     * A menu bar counts its menus.
     */
    public int getCount(boolean separators) {
        // getMenuCount counts every component of the bar, whatever separators is.
        return menuBar.getMenuCount();
    }
}
