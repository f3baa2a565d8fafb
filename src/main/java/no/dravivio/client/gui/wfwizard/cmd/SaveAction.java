package no.dravivio.client.gui.wfwizard.cmd;

import no.dravivio.client.gui.action.AxxAction;
import no.dravivio.client.gui.action.AxxParam;
import no.dravivio.client.gui.action.AxxResult;
import no.dravivio.client.gui.wizard.AbstractWizard;

public class SaveAction extends AxxAction
{
    /**
     * Takes a custom id, label, image, description, accelerator and mnemonic.
     */
    public SaveAction(String id, String name, String image, String descr, String accel, char mnem)
    {
        super(id, name, image, descr, accel, mnem);
    }

    public SaveAction()
    {
        // Ctrl+S is the shortcut; the space character stands in for the mnemonic.
        super("Save", "Finish",  null, "Saves the wizard configuration", "control S", ' ');
    }

    public AxxResult execute(AxxParam param)
    {
        AbstractWizard wizard = appContext.get(AbstractWizard.class);
        wizard.finish();
        return OK;
    }
}
