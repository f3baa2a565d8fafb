/*
 * Stop command that halts running work. It prefers a database operations handler and otherwise
 * asks the refresh handler to stop. It always reports OK, whichever handler was found.
 */
package no.dravivio.client.gui.template.cmd;

import no.dravivio.client.gui.action.AxxAction;
import no.dravivio.client.gui.action.AxxParam;
import no.dravivio.client.gui.action.AxxResult;
import no.dravivio.client.gui.template.IDbOperations;
import no.dravivio.client.gui.template.IRefreshOperations;
import no.dravivio.client.lang.CommonConstants;

public class StopAction extends AxxAction implements CommonConstants {
	public StopAction() {
		super("Stop", "$STOP", "Stop.gif", "$STOP_DESCR", null, "$STOP_MNEMONIC");
	}

	@Override
	public AxxResult execute(AxxParam param) {
		// Try first IDb
		IDbOperations dbOps = appContext.get(IDbOperations.class);
		// A context without IDbOperations stops the refresh handler instead, so IDbOperations
		// takes precedence when both are registered.
		if (dbOps == null) {
			IRefreshOperations refreshOps = appContext.get(IRefreshOperations.class);
			refreshOps.stop();
		} else {
			dbOps.stop();
		}
		return OK;
	}
}
