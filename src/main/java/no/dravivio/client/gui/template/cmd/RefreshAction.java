/*
 * Refresh command on F5. It hands the request to whatever IRefreshOperations implementation the
 * application context holds and returns OK without checking any outcome.
 */
package no.dravivio.client.gui.template.cmd;

import no.dravivio.client.gui.action.AxxAction;
import no.dravivio.client.gui.action.AxxParam;
import no.dravivio.client.gui.action.AxxResult;
import no.dravivio.client.gui.template.IRefreshOperations;
import no.dravivio.client.lang.CommonConstants;

public class RefreshAction extends AxxAction implements CommonConstants {

	public RefreshAction() {
		super("Refresh", "$REFRESH", "Refresh.png", "$REFRESH_TABLE_DESCR", "F5", "$REFRESH_TABLE_MNEMONIC");
	}

	@Override
	public AxxResult execute(AxxParam param) {
		final IRefreshOperations ops = appContext.get(IRefreshOperations.class);
		// How the refresh is done is left to the registered implementation.
		ops.refresh();
		return OK;
	}
}
