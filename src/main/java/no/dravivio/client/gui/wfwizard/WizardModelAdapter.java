/*
 * Empty implementations of every WizardModelListener callback, so a subclass overrides only the
 * events it needs.
 */
package no.dravivio.client.gui.wfwizard;

import no.dravivio.im.common.wfm.Activity;

public abstract class WizardModelAdapter implements WizardModelListener
{
    public void currentChanged(ActivityItem item){}
    public void activityChanged(Activity activity) {}
    public void insert(Activity activity, Activity insertAfter) {}
    public void remove(Activity activity) {}
    public void workflowStateChanged(String state) {}
}
