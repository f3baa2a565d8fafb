/*
 * Keeps the ordered list of wizard activities, the current one and the page plugins that render
 * them, and tells registered WizardModelListeners about every change. The constructor loads the
 * page plugins first, and createActivity then pairs each incoming Activity with the plugin whose
 * id matches. next, previous and the setCurrentActivity overloads move the current item, which is
 * matched by id. The insert, remove and set methods change the list and fire insert/remove events
 * in list order. cleanUp passes cleanup on to the loaded plugins.
 */
package no.dravivio.client.gui.wfwizard;

import java.util.ArrayList;
import java.util.EventListener;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.event.EventListenerList;

import no.dravivio.client.gui.wfwizard.pages.UnknownPage;
import no.dravivio.common.ICleanUp;
import no.dravivio.common.IPlugin;
import no.dravivio.common.PluginContainer;
import no.dravivio.common.PluginManager;
import no.dravivio.im.common.wfm.Activity;

public class WizardModel implements ICleanUp
{
    /**
     * A single placeholder page shared by all models, used for any activity whose id has no
     * matching plugin.
     */
    protected static final UnknownPage UNKNOWN_PAGE = new UnknownPage();
    
    protected ActivityItem current;
    
    /**
     * Maps plugin id to loaded IActivityPage; if two plugins report the same id, the later one in
     * the container list wins.
     */
    protected HashMap plugins = new HashMap();
    /**
     * Order here is the wizard's step order; getCurrentStep and next/previous rely on list
     * indices.
     */
    protected ArrayList activities = new ArrayList();
    
    protected EventListenerList listenerList = new EventListenerList();
    
    
    
    /**
     * The container name is the path with dots turned into underscores, e.g. "a.b.pages" becomes
     * "a_b_pages", while the path itself is still passed as the last argument.
     */
    public WizardModel(String pluginPath)
    {
        PluginContainer mgr = PluginManager.getInstance().getPluginContainer(
                pluginPath.replace('.', '_'), 
                IActivityPage.class.getName(), 
                getClass().getName(), 
                pluginPath);
        ArrayList list = mgr.getPlugins();
        for (int i = 0; i < list.size(); i++)
        {
            IPlugin plugin = (IPlugin)list.get(i);
            plugins.put(plugin.getPluginId(), plugin);
        }
    }
    
    /**
     * setActivities runs inside the constructor, before any caller can have added a listener, so
     * the current item is already chosen when the model is handed out.
     */
    public WizardModel(String pluginPath, Activity[] activities)
    {
        this(pluginPath);
        setActivities(activities);
    }
    
    
    /**
     * Linear search by id that returns the first match, or null when no item has that id.
     */
    public ActivityItem getActivity(String id)
    {
        int num = activities.size();
        for (int i = 0; i < num; i++)
        {
            ActivityItem activity = getActivity(i);
            if (activity.getId().equals(id))
            {
                return activity;
            }
        }
        return null;
    }
    
    public ActivityItem getActivity(int index)
    {
        return (ActivityItem)activities.get(index);
    }
    
    /**
     * With no current item getCurrentStep is -1, so a list of three enables next as long as item 0
     * is not "DISABLED", and next then selects item 0. Only the "DISABLED" state blocks moving on;
     * items in state "ERROR" can still be reached.
     */
    public boolean isNextEnabled()
    {
        int step = getCurrentStep();
        if (step < (activities.size() - 1) && !getActivity(step + 1).getState().equals("DISABLED"))
        {
            return true;
        }
        return false;
    }
    
    /**
     * Returns false at the first activity and when there is no current activity (step -1).
     */
    public boolean isPreviousEnabled()
    {
        if (getCurrentStep() <= 0)
        {
            return false;
        }
        return true;
    }

    public ActivityItem getCurrent()
    {
        return current;
    }
    
    public void next()
    {
        if (isNextEnabled())
        {
            setCurrentActivity(getActivity(getCurrentStep() + 1));
        }
    }
    
    public void previous()
    {
        if (isPreviousEnabled())
        {
            setCurrentActivity(getActivity(getCurrentStep() - 1));
        }
    }
    
    public ActivityItem[] getActivities()
    {
        ActivityItem[] items = new ActivityItem[activities.size()];
        for (int i = 0; i < items.length; i++)
        {
            items[i] = getActivity(i);
        }
        return items;
    }
    
    public int getActivityIndex(String id)
    {
        int num = activities.size();
        for (int i = 0; i < num; i++)
        {
            if (getActivity(i).getId().equals(id))
            {
                return i;
            }
        }
        return -1;
    }
    
    /**
     * -1 when current is null or no longer in the list; it compares by equality with the stored
     * item, not by id.
     */
    public int getCurrentStep()
    {
        return activities.indexOf(current);
    }
    
    public int getActivityCount()
    {
        return activities.size();
    }
    
    public void setCurrentActivity(String id)
    {
        setCurrentActivity(id, false);
    }
    
    /**
     * An unknown id makes item null, so current becomes null and listeners get
     * currentChanged(null). forced re-sends the event even when the item is already current.
     */
    public void setCurrentActivity(String id, boolean forced)
    {
        ActivityItem item = getActivity(id);
        if (item != current || forced)
        {
            current = item;
            EventListener[] list = listenerList.getListeners(WizardModelListener.class);
            for (int i = 0; i < list.length; i++)
            {
                ((WizardModelListener)list[i]).currentChanged(item);
            }
        }
    }
    
    public void setCurrentActivity(ActivityItem item)
    {
        setCurrentActivity(item.getId());
    }
    

    public void addModelListener(WizardModelListener l)
    {
        listenerList.add(WizardModelListener.class, l);
    }
    
    public void removeModelListener(WizardModelListener l)
    {
        listenerList.remove(WizardModelListener.class, l);
    }
    
    
    /**Adds an activity at the beginning (top) of the list.
     * @param activity the activity to add.
     * @return the new ActivityItem.
     */
    public ActivityItem addActivity(Activity activity)
    {
        return insertActivity(activity, null);
    }

    /**
     * @param activity the activity to add.
     * @param insertAfter insert the activity after this activity in the list.
     * @return the new ActivityItem.
     */
    public ActivityItem insertActivity(Activity activity, Activity insertAfter)
    {
        // If insertAfter is null the item goes to the top. If insertAfter is not found,
        // getActivityIndex gives -1, the index becomes 0, the item is also placed at the top, and
        // the event's predecessor is null because getActivity returns null for that id.
        int index = (insertAfter != null) ? index = getActivityIndex(insertAfter.getId()) + 1 : -1;
        ActivityItem item = createActivity(activity);
        if (index != -1)
        {
            activities.add(index, item);
        }
        else
        {
            activities.add(0, item);
        }
        fireActivityInserted(item, (index != -1 ? getActivity(insertAfter.getId()) : null));
        return item;
    }
    
    public void removeActivity(Activity activity)
    {
        ActivityItem item = getActivity(activity.getId());
        activities.remove(item);
        fireActivityRemoved(item);
    }
    
    /**
     * The count is taken first and index 0 is removed each time, so every item is removed and one
     * remove event fires per item, front to back.
     */
    public void removeAllActivities()
    {
        int num = activities.size();
        for (int i = 0; i < num; i++)
        {
            removeActivity(getActivity(0));
        }
    }
    
    /**
     * Listeners first get a remove for each old item, then an insert for each new item with its
     * predecessor (null for the first), so a listener can rebuild its view in order.
     */
    public void setActivities(Activity[] list)
    {
        int num = activities.size();
        for (int i = 0; i < num; i++)
        {
            fireActivityRemoved((ActivityItem)activities.get(i));
        }
        activities = new ArrayList(list.length);
        for (int i = 0; i < list.length; i++)
        {
            activities.add(createActivity(list[i]));
        }
        for (int i = 0; i < list.length; i++)
        {
            fireActivityInserted((ActivityItem)activities.get(i), (i > 0 ? (ActivityItem)activities.get(i - 1) : null));
        }
        // The old current item belongs to the discarded list, so it is looked up again by id in
        // the new one; if that id is gone it becomes null and the first activity is selected.
        if (current != null)
        {
            current = getActivity(current.getId());
        }
        if (current == null && !activities.isEmpty())
        {
            // With no current activity, the first activity in the list is selected.
            setCurrentActivity((ActivityItem)activities.get(0));
        }
        else if (current != null)
        {
            setCurrentActivity(current);
        }
    }
    
    /**
     * Items are built from the matching plugin page; with no plugin for the id, an item with the
     * name "Unknown" and state "ERROR" is shown with the shared placeholder page.
     */
    protected ActivityItem createActivity(Activity activity)
    {
        IActivityPage page = (IActivityPage)plugins.get(activity.getId());
        if (page != null)
        {
            return new ActivityItem(activity, page);
        }
        return new ActivityItem(activity.getId(), "Unknown", "ERROR", UNKNOWN_PAGE);
    }
    
    /**
     * The activity must already be in the list, since the item looked up by its id is used without
     * a null check. The change reaches listeners through activityChanged, not currentChanged.
     */
    public void setActivityState(Activity activity, String state)
    {
        ActivityItem item = getActivity(activity.getId());
        item.setState(state);
        EventListener[] list = listenerList.getListeners(WizardModelListener.class);
        for (int i = 0; i < list.length; i++)
        {
            ((WizardModelListener)list[i]).activityChanged(item);
        }
    }
    
    protected void fireActivityInserted(ActivityItem activity, ActivityItem insertAfter)
    {
        EventListener[] l = listenerList.getListeners(WizardModelListener.class);
        for (int i = 0; i < l.length; i++)
        {
            ((WizardModelListener)l[i]).insert(activity, insertAfter);
        }
    }

    protected void fireActivityRemoved(ActivityItem activity)
    {
        EventListener[] list = listenerList.getListeners(WizardModelListener.class);
        for (int i = 0; i < list.length; i++)
        {
            ((WizardModelListener)list[i]).remove(activity);
        }
    }


    /**
     * @see no.dravivio.common.ICleanUp#cleanUp()
     */
    public void cleanUp()
    {
        // Covers every loaded plugin, not only those in the current list; plugins that don't
        // implement ICleanUp and the shared placeholder page are left alone.
        Iterator iter = plugins.values().iterator();
        while (iter.hasNext())
        {
            IActivityPage plugin = (IActivityPage)iter.next();
            if (plugin instanceof ICleanUp)
            {
                ((ICleanUp)plugin).cleanUp();
            }
        }
    }
}
