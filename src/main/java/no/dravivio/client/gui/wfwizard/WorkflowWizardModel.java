/*
 * Binds a wizard model to a workflow engine that is looked up by id. Engine callbacks update this
 * model's activity tree and are passed on to the registered WizardModelListeners. Changes of the
 * current activity made in the wizard are sent back to the engine. Pages created for activities
 * get the same engine, and cleanUp releases the model before the engine.
 */
package no.dravivio.client.gui.wfwizard;

import java.util.EventListener;

import no.dravivio.bs.BSLookup;
import no.dravivio.client.gui.wfwizard.pages.UnknownPage;
import no.dravivio.common.Logger;
import no.dravivio.im.common.wfm.Activity;
import no.dravivio.im.common.wfm.WFEngine;
import no.dravivio.im.common.wfm.WorkflowListener;
import no.dravivio.mgt.MBeanException;

public class WorkflowWizardModel extends WizardModel
{
    /**
     * Set in the constructor and shared by the listener, the created pages, setCurrentActivity and
     * cleanUp.
     */
    private WFEngine wfe;
    public WorkflowWizardModel(String id, String pluginPath) throws MBeanException
    {
        super(pluginPath);
        wfe = BSLookup.getWorkflowEngine(id);
        // Registered in the constructor, so engine events from then on reach this model; each
        // callback hands off to an inherited model method.
        wfe.addWorkflowListener(new WorkflowListener() {
            public void workflowStateChanged(String id)
            {
                // Each state change is sent to every WizardModelListener in listenerList, in the
                // order the array returns them.
                EventListener[] list = listenerList.getListeners(WizardModelListener.class);
                for (int i = 0; i < list.length; i++)
                    ((WizardModelListener) list[i]).workflowStateChanged(id);
            }
            public void insert(Activity activity, Activity parent)
            {
                insertActivity(activity, parent);
            }
            public void remove(Activity activity)
            {
                removeActivity(activity);
            }
            public void activityChanged(Activity activity)
            {
                setActivityState(activity, activity.getState());
            }
        });
    }
    public WorkflowWizardModel(String id, String pluginPath, String startActivityId) throws MBeanException
    {
        this(id, pluginPath);
        // Runs after the delegated constructor has attached the listener, so anything the engine
        // reports from here on already updates the model.
        wfe.set("START_ACTIVITY", startActivityId);
    }
    public void setCurrentActivity(String newId)
    {
        ActivityItem item = getActivity(newId);
        // Choosing the item that is already current does nothing, and the engine is not called.
        if (item != current)
        {
            try
            {
                IActivityPage page = item.getPage();
                // Items whose page is an UnknownPage become current in the wizard but are never
                // reported to the engine.
                if (!(page instanceof UnknownPage))
                {
                    wfe.setCurrentActivity(newId);
                }
            }
            catch (Throwable t)
            {
                Logger.getLogger().error("Unable to set new current activity: " + newId, t);
            }
            // Runs even when the engine call above threw, because the failure is only logged, so
            // the wizard still moves to the new item.
            super.setCurrentActivity(newId);
        }
    }
    public WFEngine getWorkflowEngine()
    {
        return wfe;
    }
    protected ActivityItem createActivity(Activity activity)
    {
        ActivityItem item = super.createActivity(activity);

        IActivityPage page = item.getPage();
        // Only WorkflowPage pages get the engine; pages of other types are returned unchanged.
        if (page instanceof WorkflowPage)
            ((WorkflowPage) page).setWorkflowEngine(wfe);
        return item;
    }
    public void cleanUp()
    {
        // The model is cleaned up first, then the engine whose listener it holds.
        super.cleanUp();
        wfe.cleanUp();
    }
}
