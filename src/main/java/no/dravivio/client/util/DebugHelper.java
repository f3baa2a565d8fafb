/*
 * Adds a debug submenu with two items that log a text dump of a component hierarchy. Each listener
 * keeps the component and calls the recursive tree method only when its item is chosen, so the log
 * shows the hierarchy as it is at click time, not when the menu was built.
 */
package no.dravivio.client.util;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import no.dravivio.common.Logger;

/**
 * Debug aids for the GUI.
 */
public class DebugHelper {

    private static final Logger log = Logger.getLogger(DebugHelper.class);

    /**
     * Adds a debug menu to the popup: log the component tree of the component, or of its window.
     */
    public static void initDebugMenu(JPopupMenu popup, final Component comp) {
        JMenu menu = new JMenu("Debug");
        JMenuItem item = new JMenuItem("Log component tree");
        item.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                log.info("Component tree:\n" + tree(comp, ""));
            }
        });
        menu.add(item);
        item = new JMenuItem("Log window tree");
        item.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                Component root = comp;
                // Climbs the parents to the root of the hierarchy, which for a shown component is
                // its top-level window.
                while (root.getParent() != null) {
                    root = root.getParent();
                }
                log.info("Window tree:\n" + tree(root, ""));
            }
        });
        menu.add(item);
        // The separator keeps the debug submenu apart from any items already in the popup.
        popup.addSeparator();
        popup.add(menu);
    }

    /** One line for the component and each one below it, indented by depth. */
    private static String tree(Component c, String indent) {
        StringBuffer sb = new StringBuffer();
        // A null name prints as empty, and only invisible components get a marker.
        sb.append(indent).append(c.getClass().getName()).append(' ').append(c.getName() == null ? "" : c.getName())
            .append(' ').append(c.getBounds()).append(c.isVisible() ? "" : " hidden").append('\n');
        if (c instanceof Container) {
            Component[] children = ((Container) c).getComponents();
            for (int i = 0; i < children.length; i++) {
                // Each level adds two spaces of indent, and the recursion depth equals the depth
                // of the hierarchy.
                sb.append(tree(children[i], indent + "  "));
            }
        }
        return sb.toString();
    }
}
