package no.dravivio.client.gui.wfwizard;

import java.awt.Component;

import no.dravivio.client.gui.DesktopWindow;
import no.dravivio.common.IStatusFeedback;
import no.dravivio.common.Logger;
import no.dravivio.im.common.feedback.IMultiStatusFeedback;
import no.dravivio.im.common.wfm.WFEngine;

/**
 * This class is intended for use where pages get and set workflow attributes and
 * displays common wizard messages.
 */
public abstract class WorkflowPage extends ActivityPage
{
    /**
     * Not referenced by the methods in this file.
     */
    private static final String TITLE = "Workflow Warning";
    
    protected WFEngine mgr;
    
    
    public void setWorkflowEngine(WFEngine mgr)
    {
        this.mgr = mgr;
    }
    
    /**
     * Sets the data in the manager.
     * 
     * @param id the ID of the data item.
     * @param value the value to set the item to.
     */
    public void set(String id, Object value)
    {
        // Failures are shown in a dialog when the page has a component, and are always logged; the
        // caller gets no exception.
        try
        {
            mgr.set(id, value);
        }
        catch (Throwable t)
        {
            Component comp = getComponent();
            String msg = "Unable to set value " + id;
            if (comp != null)
            {
                DesktopWindow.getDesktopWindow(comp).getApplicationContext().showExceptionDialog(msg, t);
            }
            Logger.getLogger().warn(msg, t);
        }
    }
    
    /**
     * Fetches data form the manager.
     * 
     * @param id the ID of the value to fetch.
     * @return the value of the item.
     */
    public Object get(String id)
    {
        // A null context is passed through to the engine.
        return get(null, id);
    }
    
    /**
     * Fetches data form the manager using a given context.
     * 
     * @param context the context to use.
     * @param id the ID of the value to fetch.
     * @return the value of the item.
     */
    public Object get(Object context, String id)
    {
        Object value = null;
        try
        {
            // On failure the method returns null, so callers cannot tell an error from a null
            // value.
            value = mgr.get(context, id);
        }
        catch (Throwable t)
        {
            Component comp = getComponent();
            String msg = "Unable to get value " + id;
            if (comp != null)
            {
                DesktopWindow.getDesktopWindow(comp).getApplicationContext().showExceptionDialog(msg, t);
            }
            Logger.getLogger().warn(msg, t);
        }
        return value;
    }
    
    /**
     * Fetches data form the manager.
     * 
     * @param id the ID of the value to fetch.
     * @param feedback the IStatusFeedback to use (for progress).
     * @return the value of the item.
     */
    public Object get(String id, IStatusFeedback feedback)
    {
        Object value = null;
        try
        {
            value = mgr.get(id, feedback);
        }
        catch (Throwable t)
        {
            Component comp = getComponent();
            String msg = "Unable to get value " + id;
            if (comp != null)
            {
                DesktopWindow.getDesktopWindow(comp).getApplicationContext().showExceptionDialog(msg, t);
            }
            Logger.getLogger().warn(msg, t);
        }
        return value;
    }

    /**
     * Fetches data form the manager.
     * 
     * @param id the ID of the value to fetch.
     * @param feedback the IMultiStatusFeedback to use (for progress).
     * @return the value of the item.
     */
    public Object get(String id, IMultiStatusFeedback feedback)
    {
        Object value = null;
        try
        {
            value = mgr.get(id, feedback);
        }
        catch (Throwable t)
        {
            Component comp = getComponent();
            String msg = "Unable to get value " + id;
            if (comp != null)
            {
                DesktopWindow.getDesktopWindow(comp).getApplicationContext().showExceptionDialog(msg, t);
            }
            Logger.getLogger().warn(msg, t);
        }
        return value;
    }
    
    public String getNeType()
    {
        // Cast fails if the engine stores a non-String under "NETYPE".
        return (String)get("NETYPE");
    }
}
