package no.dravivio.client.gui.wfwizard;

import no.dravivio.im.common.wfm.WorkflowListener;

/**
 * Adds current-activity events to the workflow events from WorkflowListener.
 */
public interface WizardModelListener extends WorkflowListener
{
    /**
     * Called when a new active activity is set.
     * 
     * @param item the new active ActivityItem.
     */
    public void currentChanged(ActivityItem item);
}
