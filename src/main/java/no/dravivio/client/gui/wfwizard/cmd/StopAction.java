package no.dravivio.client.gui.wfwizard.cmd;

import no.dravivio.client.gui.action.AxxAction;
import no.dravivio.client.gui.action.AxxParam;
import no.dravivio.client.gui.action.AxxResult;
import no.dravivio.client.gui.wfwizard.ActivityWizard;

public class StopAction extends AxxAction
{
    public StopAction()
    {
        // No image and no accelerator; the mnemonic is S.
        super("Stop", "Stop", null, "Stops the current save", null, 'S');
    }
    public AxxResult execute(AxxParam param)
    {
        ActivityWizard wizard = appContext.get(ActivityWizard.class);
        wizard.stop();
        return OK;
    }
}
