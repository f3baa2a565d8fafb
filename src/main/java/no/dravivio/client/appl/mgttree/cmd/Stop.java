/*
 * Cancels whatever operation the application thread is currently running; ExpandOp enables this
 * action while its refresh runs.
 */
package no.dravivio.client.appl.mgttree.cmd;

import no.dravivio.client.appl.mgttree.ManagementTreeConstants;
import no.dravivio.client.gui.action.AxxAction;
import no.dravivio.client.gui.action.AxxParam;
import no.dravivio.client.gui.action.AxxResult;

/**
 * Command for cancelling the operation currently running on the application thread.
 *
 */
public class Stop extends AxxAction implements ManagementTreeConstants {
	private static final long serialVersionUID = 7046337953332378753L;

	public Stop() {
		super("Stop", "$STOP", "Stop.gif", "$ManagementTree.STOP_DESCR", null, "$STOP_MNEMONIC");
	}

	public AxxResult execute(AxxParam params) {
		appContext.getAppThread().cancelCurrent(false);
		return OK;
	}
}
