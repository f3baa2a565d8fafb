/*
 * Configures the inherited save action as "Finish", with no key string.
 */
package no.dravivio.client.gui.wizard.cmd;

public class SaveAction extends no.dravivio.client.gui.wfwizard.cmd.SaveAction {

    public SaveAction() {
        super("Finish", "Finish", "", "", "", ' ');
    }

}
