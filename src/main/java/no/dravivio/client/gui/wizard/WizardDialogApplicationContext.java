/*
 * Registers the four actions the wizard dialog's buttons use (next, previous, save and cancel)
 * after the base initialization, so that WizardDialog.initUI can look each of them up by class.
 */
package no.dravivio.client.gui.wizard;

import no.dravivio.client.gui.wfwizard.cmd.CancelAction;
import no.dravivio.client.gui.wizard.cmd.NextAction;
import no.dravivio.client.gui.wizard.cmd.PreviousAction;
import no.dravivio.client.gui.wizard.cmd.SaveAction;

public class WizardDialogApplicationContext extends AbstractWizardApplicationContext {
    public WizardDialogApplicationContext(String id, Class clazz) {
        super(id, clazz);
    }
    
    public void initialize() {
        super.initialize();
        add(new NextAction());
        add(new PreviousAction());
        add(new SaveAction());
        add(new CancelAction());
    }
}
