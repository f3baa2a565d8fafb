/*
 * Select-all command on control A. It forwards to the ISelectOperations held by the application
 * context and always reports OK, leaving what counts as "all" to that implementation.
 */
package no.dravivio.client.gui.template.cmd;

import no.dravivio.client.gui.action.AxxAction;
import no.dravivio.client.gui.action.AxxParam;
import no.dravivio.client.gui.action.AxxResult;
import no.dravivio.client.gui.template.ISelectOperations;
import no.dravivio.client.lang.CommonConstants;

public class SelectAllAction extends AxxAction implements CommonConstants {

	public SelectAllAction() {
		super("SelectAll", "$SELECT_ALL", null, "$SELECT_ALL_DESCR", "control A", "$SELECT_ALL_MNEMONIC");
	}

	@Override
	public AxxResult execute(AxxParam param) {
		final ISelectOperations ops = appContext.get(ISelectOperations.class);
		// Selection scope depends on the focused implementation registered in the context.
		ops.selectAll();
		return OK;
	}
}
