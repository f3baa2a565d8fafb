/*
 * Sets up the management application context, named "Mgt", and registers its six management
 * command actions, so that dialogs, attribute changes, operation calls and macros can be invoked
 * through it.
 */
package no.dravivio.client.appl.mgt;

import no.dravivio.client.appl.mgt.cmd.ConfirmationAction;
import no.dravivio.client.appl.mgt.cmd.InvokeOperationAction;
import no.dravivio.client.appl.mgt.cmd.RunMacroAction;
import no.dravivio.client.appl.mgt.cmd.SetAttributesAction;
import no.dravivio.client.appl.mgt.cmd.SetManagementAction;
import no.dravivio.client.appl.mgt.cmd.ToggleAttributeAction;
import no.dravivio.client.gui.ApplicationContext;

/**
 * Management Application Context
 */
public class MgtApplicationContext extends ApplicationContext {
    public MgtApplicationContext() {
        super("Mgt", null);
    }

    /**
     * Initialize application.
     */
    @Override
    public void initialize() {
        // Registration runs in initialize, not the constructor, so the actions are added to the
        // context only when initialize is called.
        add(new SetAttributesAction());
        add(new SetManagementAction());
        add(new InvokeOperationAction());
        add(new RunMacroAction());
        add(new ToggleAttributeAction());
        add(new ConfirmationAction());
    }
}
