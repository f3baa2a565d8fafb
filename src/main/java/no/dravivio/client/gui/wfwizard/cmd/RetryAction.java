package no.dravivio.client.gui.wfwizard.cmd;

import no.dravivio.client.gui.action.AxxAction;
import no.dravivio.client.gui.action.AxxParam;
import no.dravivio.client.gui.action.AxxResult;
import no.dravivio.client.gui.wfwizard.ActivityWizard;

public class RetryAction extends AxxAction
{
    public RetryAction()
    {
        // No image and no accelerator; the mnemonic is R.
        super("Retry", "Retry", null, "Initiates a new commit attempt from the current position", null, 'R');
    }
    public AxxResult execute(AxxParam param)
    {
        ActivityWizard wizard = appContext.get(ActivityWizard.class);
        wizard.retry();
        return OK;
    }
}
