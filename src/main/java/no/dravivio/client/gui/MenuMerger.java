package no.dravivio.client.gui;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JSeparator;

import no.dravivio.common.lang.TranslationManager;

/**
 * Merges the menus of the applications docked in the desktop into the desktop's menu bar.
 * <p>
 * The desktop's menu configuration marks merge points (a menu or menu item with a
 * <code>merge</code> key). The menu named <i>name</i> of application <i>appId</i> goes to the
 * merge point <code>appId.name</code>, or else <code>name</code>: a merge point in the menu bar
 * takes the whole menu, one inside a menu takes its items. A menu with no merge point adds its
 * items to the desktop menu of the same name. The merge points are removed once all
 * applications are merged. Help menus are not merged (see Desktop.setAppFocus).
 */
public class MenuMerger {

    /**
     * Created on first request by getInstance; every caller shares this one merger and its merge
     * points.
     */
    private static MenuMerger instance;

    /**
     * Filled by the menu builder and emptied only by removeMergePoints; until then every mergeMenu
     * call can use the same points.
     */
    private Map<String, JMenuItem> mergePoints = new HashMap<String, JMenuItem>();

    /** The applications' menus that merge points in the menu bar took whole. */
    private List<JMenu> wholeMenus = new ArrayList<JMenu>();

    public static synchronized MenuMerger getInstance() {
        if (instance == null)
            instance = new MenuMerger();
        return instance;
    }

    /**
     * The merge points by merge key, filled while the menus are built.
     */
    public Map<String, JMenuItem> getMergePoints() {
        return mergePoints;
    }

    /**
     * Merges the menus of an application menu bar into the desktop's menu bar.
     */
    public void mergeMenu(AxxMenuBar appBar, String appId) {
        Desktop desktop = Desktop.getInstance();
        if (desktop == null || desktop.getToolbarContainer() == null)
            return;
        AxxMenuBar target = (AxxMenuBar) desktop.getToolbarContainer().getToolbar(DesktopWindow.MENU);
        if (target == null)
            return;
        JMenuBar targetBar = target.getMenuBar();

        // getComponents returns an array, so moving menus out of the application's bar does not
        // disturb this loop.
        Component[] menus = appBar.getMenuBar().getComponents();
        for (int i = 0; i < menus.length; i++) {
            if (!(menus[i] instanceof JMenu))
                continue;
            JMenu menu = (JMenu) menus[i];
            String name = menu.getName();
            // the help menu stays the application's: the desktop shows it in place of its own
            // while the application has the focus
            if (TranslationManager.getInstance().getString("$HELP").equals(name))
                continue;
            // The key qualified with the application id is tried first, so a merge point meant for
            // one application wins over a general one of the same name.
            JMenuItem point = mergePoints.get(appId + "." + name);
            if (point == null)
                point = mergePoints.get(name);

            // A point that is in no container counts as missing, and the menu is merged by name
            // instead.
            if (point != null && point.getParent() != null) {
                Container parent = point.getParent();
                // The menu or its items are inserted at the point's index, ahead of the point,
                // which moves down and stays below them.
                int index = indexOf(parent, point);
                if (parent instanceof JMenuBar) {
                    // Adding a component takes it out of its old container, so the menu leaves the
                    // application's bar.
                    parent.add(menu, index);
                    wholeMenus.add(menu);
                } else {
                    Component[] items = menu.getMenuComponents();
                    // index++ keeps the items in their original order, all above the merge point.
                    for (int j = 0; j < items.length; j++)
                        parent.add(items[j], index++);
                }
            } else {
                JMenu same = findMenu(targetBar, name);
                // a menu of an application placed whole (the Viewer's Favorites) takes no items
                // of another one (the Favorites of the view docked in the Viewer)
                if (same != null && !wholeMenus.contains(same)) {
                    Component[] items = menu.getMenuComponents();
                    // A separator goes in only when both menus have items, so an empty desktop
                    // menu never starts with one.
                    if (items.length > 0 && same.getMenuComponentCount() > 0)
                        same.addSeparator();
                    for (int j = 0; j < items.length; j++)
                        same.add(items[j]);
                }
            }
        }
        targetBar.revalidate();
    }

    /**
     * Gives the component count when the component is not found, so adding at that index appends.
     */
    private static int indexOf(Container parent, Component comp) {
        Component[] comps = parent.getComponents();
        for (int i = 0; i < comps.length; i++)
            if (comps[i] == comp)
                return i;
        return comps.length;
    }

    private static JMenu findMenu(JMenuBar bar, String name) {
        if (name == null)
            return null;
        for (int i = 0; i < bar.getMenuCount(); i++) {
            JMenu menu = bar.getMenu(i);
            if (menu != null && name.equals(menu.getName()))
                return menu;
        }
        return null;
    }

    /**
     * Takes the merge points out of the menus.
     */
    public void removeMergePoints() {
        Iterator<JMenuItem> i = new ArrayList<JMenuItem>(mergePoints.values()).iterator();
        while (i.hasNext()) {
            JMenuItem point = i.next();
            Container parent = point.getParent();
            if (parent != null) {
                parent.remove(point);
                parent.validate();
            }
        }
        // From here on, mergeMenu finds no points and merges every menu into the desktop menu of
        // the same name.
        mergePoints.clear();
    }

    public void removeDoubleSeparators(AxxMenuBar menuBar) {
        JMenuBar bar = menuBar.getMenuBar();
        for (int i = 0; i < bar.getMenuCount(); i++) {
            JMenu menu = bar.getMenu(i);
            if (menu != null)
                removeDoubleSeparators(menu);
        }
    }

    /**
     * Removes the separators at the top and bottom of the menu and those that follow another
     * separator with no visible item between; submenus likewise.
     */
    public void removeDoubleSeparators(JMenu menu) {
        Component[] comps = menu.getMenuComponents();
        // Starting as true removes any separators at the top of the menu.
        boolean afterSeparator = true;
        Component lastSeparator = null;
        for (int i = 0; i < comps.length; i++) {
            Component comp = comps[i];
            // Hidden items are passed over, so a separator that follows only hidden items counts
            // as double.
            if (comp instanceof JSeparator) {
                if (afterSeparator) {
                    menu.remove(comp);
                } else {
                    afterSeparator = true;
                    lastSeparator = comp;
                }
            } else if (comp.isVisible()) {
                afterSeparator = false;
                if (comp instanceof JMenu)
                    removeDoubleSeparators((JMenu) comp);
            }
        }
        // Example: [sep, A, sep, sep, hidden B] leaves [A, hidden B]: the first separator is
        // leading, the fourth doubles the third, and the third is trailing.
        if (afterSeparator && lastSeparator != null)
            menu.remove(lastSeparator);
    }
}
