package no.dravivio.client.gui.action;

import java.awt.Component;

import no.dravivio.client.gui.ApplicationContext;
import no.dravivio.client.gui.AxxMenu;
import no.dravivio.client.gui.AxxPopupMenu;
import no.dravivio.client.gui.AxxRecentMenu;
import no.dravivio.client.gui.Toolbar;

/**
 * GUI dynamic factory for intializing dynamically configured GUI elements.
 *
 */
public class GUIFactory
{
    /**
     * An order entry equal to this string (case-sensitive) marks a separator position rather than
     * an action id.
     */
    public static final String SEPARATOR = "Separator";

    /**
     * Layout a set of actions on a toolbar according to configured order.
     *
     * @param toolbar Toolbar to layout actions on.
     * @param order Order of id's needs to be selected.
     * @param switches Switch on or off individual action keys.
     * @param context Application context with actions to layout.
     */
    public static void initToolbar(Toolbar toolbar, String[] order, String[] switches, ApplicationContext context)
    {
        // Add toolbaritems
        boolean addSeparator = false;
        // Separators are deferred: a pending separator is only emitted before the next item
        // actually added, never first, never trailing, and several in a row collapse into one.
        boolean firstComp = true;

        for (int i=0; i < order.length; i++)
        {
            String actionId = order[i];

            if (SEPARATOR.equals(actionId))
            {
                addSeparator = true;
            }
            else
            {
                // Is feature in switches selected ?
                if (switches == null || isIn(actionId, switches) == true)
                {
                    AxxAction action = context.getAction(actionId);

                    // Ids with no registered action are skipped silently, and a pending separator
                    // stays pending for the next added item.
                    if (action != null)
                    {
                        // No separator before the first added item, so the toolbar never starts
                        // with one.
                        if (addSeparator == true && firstComp == false)
                        {
                            toolbar.addSeparator();
                        }
                        addSeparator = false;
                        firstComp = false;

                        toolbar.add(action);
                    }
                }
            }
        }
    }

    /**
     * More advanced toolbar initializer that allow inclusion from context, but
     * also dynamically created components to be laid out.
     *
     * @param toolbar Toolbar.
     * @param components Array of mixed action id's and components.
     * @param context Application context.
     */
    public static void initToolbar(Toolbar toolbar, Object[] components, ApplicationContext context)
    {
        // Add toolbaritems
        boolean addSeparator = false;
        // Separator tracking here only counts String-resolved actions; Components added directly
        // neither consume a pending separator nor clear firstComp.
        boolean firstComp = true;

        for (int i=0; i < components.length; i++)
        {
            Object o = components[i];

            // Entries that are neither String nor Component, including null, are ignored.
            if (o instanceof String)
            {
                String actionId = o.toString();

                if (SEPARATOR.equals(actionId))
                {
                    addSeparator = true;
                }
                else
                {
                    AxxAction action = context.getAction(actionId);

                    if (action != null)
                    {
                        if (addSeparator == true && firstComp == false)
                        {
                            toolbar.addSeparator();
                        }
                        addSeparator = false;
                        firstComp = false;

                        toolbar.add(action);
                    }
                }
            }
            else if (o instanceof Component)
            {
                // Direct components are added in array order without any switch filtering.
                toolbar.add((Component)o);
            }
        }
    }

    /**
     * Replacement for array.contains that is missing on String[] in java.
     *
     * @param id Id needle to search for.
     * @param array Array of string ids.
     * @return True if found, false otherwise.
     */
    public static boolean isIn(String id, String[] array)
    {
        // A null array counts as not found; a null id with a non-empty array throws
        // NullPointerException.
        if (array != null)
        {
            for (int i=0; i < array.length; i++)
            {
                if (id.equals(array[i]))
                {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Layout a set of actions in a popup according to configured order.
     *
     * @param menu AxxPopupMenu to layout actions on.
     * @param order Order of id's needs to be selected.
     * @param switches Switch on or off individual action keys.
     * @param context Application context with actions to layout.
     */
    public static void initPopup(AxxPopupMenu menu, String[] order, String[] switches, ApplicationContext context)
    {
        // Add popup items
        boolean addSeparator = false;
        boolean firstComp = true;

        for (int i=0; i < order.length; i++)
        {
            String id = order[i];

            if (SEPARATOR.equals(id))
            {
                addSeparator = true;
            }
            else
            {
                // Is feature in switches selected ?
                if (switches == null || isIn(id, switches) == true)
                {
                    // Actions take precedence; only when no action exists for the id is the
                    // context's plain object store tried.
                    AxxAction action = context.getAction(id);

                    if (action != null)
                    {
                        if (addSeparator == true && firstComp == false)
                        {
                            menu.addSeparator();
                        }
                        addSeparator = false;
                        firstComp = false;

                        menu.add(action);
                    }
                    else
                    {
                        // The stored object must be a Component, otherwise this cast throws
                        // ClassCastException.
                        Component comp = (Component)context.get(id);

                        if (comp != null)
                        {
                            if (addSeparator == true && firstComp == false)
                            {
                                menu.addSeparator();
                            }
                            addSeparator = false;
                            firstComp = false;

                            menu.add(comp);
                        }
                        else
                        {
                            // Unlike the toolbar and menu variants, unresolved ids are reported
                            // through the context rather than skipped silently.
                            context.warn("No matching action or component for id: " + id + " in application context");
                        }
                    }
                }
            }
        }
    }

    /**
     * Layout a set of actions on a AxxMenu according to configured order.
     *
     * @param menu AxxMenu to layout actions on.
     * @param order Order of id's needs to be selected.
     * @param switches Switch on or off individual action keys.
     * @param context Application context with actions to layout.
     */
    public static void initMenu(AxxMenu menu, String[] order, String[] switches, ApplicationContext context)
    {
        // Add menuitems
        boolean addSeparator = false;
        boolean firstComp = true;

        for (int i=0; i < order.length; i++)
        {
            String actionId = order[i];

            if (SEPARATOR.equals(actionId))
            {
                addSeparator = true;
            }
            else
            {
                // Is feature in switches selected ?
                if (switches == null || isIn(actionId, switches) == true)
                {
                    // The id "Recent" always builds a fresh AxxRecentMenu and registers it in the
                    // context under that id, so each call replaces any earlier registration.
                    if ("Recent".equals(actionId))
                    {
                        AxxRecentMenu recent = new AxxRecentMenu(context);
                        context.add(actionId, recent);

                        if (addSeparator == true && firstComp == false)
                        {
                            menu.addSeparator();
                        }
                        addSeparator = false;
                        firstComp = false;

                        menu.add(recent);
                    }
                    else
                    {
                        AxxAction action = context.getAction(actionId);

                        if (action != null)
                        {
                            if (addSeparator == true && firstComp == false)
                            {
                                menu.addSeparator();
                            }
                            addSeparator = false;
                            firstComp = false;

                            menu.add(action);
                        }
                    }
                }
            }
        }
    }
}
