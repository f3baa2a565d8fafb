package no.dravivio.mgt.security;

import javax.security.auth.callback.PasswordCallback;

/**
 * Password callback whose type marks the password as required for the handler.
 */
public class RequiredPasswordCallback extends PasswordCallback {
	/**
	 * Constructs a PasswordCallback with a prompt.
	 * <P>
	 *
	 * @param prompt
	 *            the prompt used to request the information.
	 * @param echoOn
	 *            true if the password should be displayed as it is being
	 *            typed
	 */
	public RequiredPasswordCallback(String prompt, boolean echoOn) {
		super(prompt, echoOn);
	}
}
