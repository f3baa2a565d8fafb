package no.dravivio.client.gui.wfwizard.cmd;

import no.dravivio.client.gui.action.AxxAction;
import no.dravivio.client.gui.action.AxxParam;
import no.dravivio.client.gui.action.AxxResult;
import no.dravivio.client.gui.wfwizard.ActivityWizard;

public class ContinueAction extends AxxAction
{
    public ContinueAction()
    {
        // No image and no accelerator; the mnemonic is I.
        super("Continue", "Continue", null, "Ignore errors and continue", null, 'I');
    }
    public AxxResult execute(AxxParam param)
    {
        ActivityWizard wizard = appContext.get(ActivityWizard.class);
        wizard.continueOperation();
        return OK;
    }
}
