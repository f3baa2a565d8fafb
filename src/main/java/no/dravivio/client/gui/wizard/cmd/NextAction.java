/*
 * Configures the inherited next action with "Next >", "alt RIGHT" and 'N'.
 */
package no.dravivio.client.gui.wizard.cmd;

public class NextAction extends no.dravivio.client.gui.wfwizard.cmd.NextAction {

    public NextAction() {
        super("Next", "Next >", "", "", "alt RIGHT", 'N');
    }

}
