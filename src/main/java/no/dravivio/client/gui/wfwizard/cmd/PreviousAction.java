package no.dravivio.client.gui.wfwizard.cmd;

import no.dravivio.client.gui.action.AxxAction;
import no.dravivio.client.gui.action.AxxParam;
import no.dravivio.client.gui.action.AxxResult;
import no.dravivio.client.gui.wizard.IWizardOperations;

public class PreviousAction extends AxxAction
{
    /**
     * Takes a custom id, label, image, description, accelerator and mnemonic.
     */
    public PreviousAction(String id, String name, String image, String descr, String accel, char mnem)
    {
        super(id, name, image, descr, accel, mnem);
    }

    public PreviousAction()
    {
        // Default binding is Alt+Left with mnemonic P.
        super("Back", "< Back", null, "Goes to the previous page", "alt LEFT", 'P');
    }

    public AxxResult execute(AxxParam param)
    {
        IWizardOperations wizard = appContext.get(IWizardOperations.class);
        wizard.previous();
        return OK;
    }
}
