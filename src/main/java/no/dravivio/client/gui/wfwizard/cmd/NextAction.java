package no.dravivio.client.gui.wfwizard.cmd;

import no.dravivio.client.gui.action.AxxAction;
import no.dravivio.client.gui.action.AxxParam;
import no.dravivio.client.gui.action.AxxResult;
import no.dravivio.client.gui.wizard.IWizardOperations;

public class NextAction extends AxxAction
{
    /**
     * Lets callers give their own id, label, image, description, accelerator and mnemonic.
     */
    public NextAction(String id, String name, String image, String descr, String accel, char mnem)
    {
        super(id, name, image, descr, accel, mnem);
    }

    public NextAction()
    {
        // Default binding is Alt+Right with mnemonic N.
        super("Next", "Next >", null, "Goes to the next page. If disabled, you will need to select among the items above.", "alt RIGHT", 'N');
    }

    public AxxResult execute(AxxParam param)
    {
        IWizardOperations wizard = appContext.get(IWizardOperations.class);
        wizard.next();
        return OK;
    }
}
