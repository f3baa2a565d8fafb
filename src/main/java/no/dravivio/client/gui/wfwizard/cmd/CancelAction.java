package no.dravivio.client.gui.wfwizard.cmd;

import no.dravivio.client.gui.action.AxxAction;
import no.dravivio.client.gui.action.AxxParam;
import no.dravivio.client.gui.action.AxxResult;
import no.dravivio.client.gui.wizard.IWizardOperations;

public class CancelAction extends AxxAction
{
    public CancelAction()
    {
        // Arguments are id, label, image, description, accelerator and mnemonic; here the image
        // and accelerator are empty.
        super("Cancel", "Cancel" , "", "Cancels the wizard",  "", 'C');
    }

    public AxxResult execute(AxxParam param)
    {
        IWizardOperations wizard = appContext.get(IWizardOperations.class);
        wizard.cancel();
        return OK;
    }
}
