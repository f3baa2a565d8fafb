package no.dravivio.client.gui.wfwizard.cmd;

import no.dravivio.client.gui.action.AxxAction;
import no.dravivio.client.gui.action.AxxParam;
import no.dravivio.client.gui.action.AxxResult;
import no.dravivio.client.gui.wfwizard.ActivityItem;
import no.dravivio.client.gui.wfwizard.ActivityWizard;
import no.dravivio.client.gui.wfwizard.IActivityPage;
import no.dravivio.client.gui.wfwizard.WizardModel;

public class RefreshAction extends AxxAction
{
    public RefreshAction()
    {
        super("Refresh", "Refresh", null, "Reloads the current configuration for this page", "F5", 'R');
    }

    public AxxResult execute(AxxParam param)
    {
        ActivityWizard wizard = appContext.get(ActivityWizard.class);
        WizardModel model = wizard.getModel();

        // Assumes the model has a current item; there is no null check.
        ActivityItem item = model.getCurrent();
        IActivityPage page = item.getPage();
        page.refresh();
        // Done before the call below so the page is already marked uncached when it is selected
        // again.
        page.setCached(false);

        // Calls the two-argument form, not the one-argument setCurrentActivity, which in
        // WorkflowWizardModel returns at once when the item is already current.
        model.setCurrentActivity(item.getId(), true);
        return OK;
    }
}
