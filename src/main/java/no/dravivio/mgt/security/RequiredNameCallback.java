package no.dravivio.mgt.security;

import javax.security.auth.callback.NameCallback;

/**
 *
 * Name callback that must have a value to be considered satisfied.
 *
 */
public class RequiredNameCallback extends NameCallback {

	/**
	 * Creates a RequiredNameCallback.
	 * @param prompt, is the prompt shown to the user. For example
	 * "User name".
	 */
	public RequiredNameCallback(String prompt) {
		super(prompt);
	}

	/**
	 * Constructs a RequiredNameCallback.
	 * @param prompt The prompt used to request the name. For example
	 * "user name".
	 * @param defaultName The name to be used as the default name
	 * displayed with the prompt
	 */
	public RequiredNameCallback(String prompt, String defaultName) {
		super(prompt, defaultName);
	}
}
