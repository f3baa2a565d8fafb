/*
 * Form dialog on the desktop configured through an Env: setParams hides buttons and loads the form
 * address, while getParams reports nothing back.
 */
package no.dravivio.client.appl.formviewer;

import no.dravivio.client.gui.Desktop;
import no.dravivio.client.gui.addressing.Address;
import no.dravivio.common.Env;
import no.dravivio.common.IEnvParam;

public class FormDialog extends no.dravivio.client.gui.forms.FormDialog implements IEnvParam {
	// environment constants
	private static final String ENV_ADDRESS = "address";
	private static final String ENV_APPLY = "apply";
	private static final String ENV_REFRESH = "refresh";
	private static final String ENV_OKBTN = "ok";
	private static final String ENV_CLOSE = "close";
	
	/**
	 * Default constructor.
	 */
	public FormDialog() {
		super("Form Dialog", Desktop.getInstance(), false);
	}

	/**
	 * Gets current parameters.
	 */
	public Env getParams(Env env) {
		return null;
	}
	
	/**
	 * Sets parameters.
	 */
	public void setParams(Env env) {
		String tmp = env.getString(ENV_ADDRESS);
		// Apply and OK stay visible unless their flags are explicitly false, while refresh is read
		// without a default given here.
		if (!env.getBoolean(ENV_APPLY, true))
			getApplyButton().setVisible(false);
		if (!env.getBoolean(ENV_OKBTN, true))
			getOkButton().setVisible(false);
		if (!env.getBoolean(ENV_REFRESH))
			getRefreshButton().setVisible(false);
		// The CLOSE button set is selected only when close is explicitly true.
		if (env.getBoolean(ENV_CLOSE, false))
			setButtons(CLOSE);
		// The address is applied last, after the button set-up; with no address entry the dialog
		// keeps its current form.
		if (tmp != null) {
			Address a = new Address(tmp);
			setAddress(a);
		}
	}
}
