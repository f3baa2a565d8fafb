/*
 * Sets up the application context for the form wizard under the name "FormWizard" with FormWizard
 * as its window class. On initialize it registers the Next, Previous, Finish, Refresh and Cancel
 * actions, which FormWizard looks up by class to back its buttons.
 */
package no.dravivio.client.appl.formwizard;

import no.dravivio.client.appl.formwizard.cmd.CancelAction;
import no.dravivio.client.appl.formwizard.cmd.FinishAction;
import no.dravivio.client.appl.formwizard.cmd.NextAction;
import no.dravivio.client.appl.formwizard.cmd.PreviousAction;
import no.dravivio.client.appl.formwizard.cmd.RefreshAction;
import no.dravivio.client.gui.ApplicationContext;

public class FormWizardApplicationContext extends ApplicationContext {

    public FormWizardApplicationContext() {
        super("FormWizard", FormWizard.class);
    }

	public void initialize() {
		add(new NextAction());
		add(new PreviousAction());
        add(new FinishAction());
        add(new RefreshAction());
        add(new CancelAction());
	}

}
