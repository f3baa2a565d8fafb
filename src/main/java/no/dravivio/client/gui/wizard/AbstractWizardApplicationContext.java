/*
 * Context for wizard windows that adds the next, previous, save and stop actions after the
 * inherited initialization.
 */
package no.dravivio.client.gui.wizard;

import no.dravivio.client.gui.template.CommonWindowApplicationContext;
import no.dravivio.client.gui.wfwizard.cmd.NextAction;
import no.dravivio.client.gui.wfwizard.cmd.PreviousAction;
import no.dravivio.client.gui.wfwizard.cmd.SaveAction;
import no.dravivio.client.gui.wfwizard.cmd.StopAction;

public class AbstractWizardApplicationContext extends CommonWindowApplicationContext {

	public AbstractWizardApplicationContext(String id, Class cls) {
		super(id, cls);		
	}

	public void initialize() {
		super.initialize();
		add(new NextAction());
		add(new PreviousAction());
		add(new SaveAction());
		add(new StopAction());		
	}
}
