/*
 * Configures the inherited previous action with "< Back", "alt LEFT" and 'B'.
 */
package no.dravivio.client.gui.wizard.cmd;

public class PreviousAction extends no.dravivio.client.gui.wfwizard.cmd.PreviousAction {

    public PreviousAction() {
        super("Back", "< Back", "", "", "alt LEFT", 'B');
    }
    
}
