/*
 * Moves the management tree panel up through goUp on the panel held in the application context,
 * ignoring its parameters.
 */
package no.dravivio.client.appl.mgttree.cmd;

import no.dravivio.client.appl.mgttree.ManagementTreePanel;
import no.dravivio.client.gui.action.AxxAction;
import no.dravivio.client.gui.action.AxxParam;
import no.dravivio.client.gui.action.AxxResult;

public class Up extends AxxAction{
	private static final long serialVersionUID = 1682860614318507351L;

	public Up() {
		super("Up", "$UP", "Up.gif", "$ManagementTree.UP_DESCR", null, ' ');
	}

	public AxxResult execute(AxxParam params) {
		ManagementTreePanel panel = appContext.get(ManagementTreePanel.class);
		panel.goUp();
		return OK;
	}
}
