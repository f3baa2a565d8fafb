package no.dravivio.client.gui.wfwizard.cmd;

import no.dravivio.client.gui.action.AxxAction;
import no.dravivio.client.gui.action.AxxParam;
import no.dravivio.client.gui.action.AxxResult;
import no.dravivio.client.gui.wfwizard.ActivityWizard;

public class RollbackAction extends AxxAction
{
    public RollbackAction()
    {
        // No image and no accelerator; the mnemonic is B.
        super("Rollback", "Rollback", null, "Rolls back the system to the state it was before commit was started", null, 'B');
    }
    public AxxResult execute(AxxParam param)
    {
        ActivityWizard wizard = appContext.get(ActivityWizard.class);
        wizard.rollback();
        return OK;
    }
}
