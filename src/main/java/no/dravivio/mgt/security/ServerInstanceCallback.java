package no.dravivio.mgt.security;

import javax.security.auth.callback.NameCallback;

/**
 * This callbackhander represents a dialog asking for any host name
 * related to an Axxess server instance.
 * 
 */
public class ServerInstanceCallback extends NameCallback {

	static final long serialVersionUID= 8340445197174501432L;

	/**
	 * Creates dialog with given prompt.
	 *
	 * @param prompt	a String containing the user prompt.
	 */
	public ServerInstanceCallback(String prompt) {
		// The prompt is passed unchanged to NameCallback, which rejects a null or empty prompt.
		super(prompt);
	}

	/**
	 * Creates dialog with given prompt and default name.
	 *
	 * @param prompt	a String containing the user prompt.
	 * @param defaultName a String containing the default name with 
	 *      which to prompt the user. If the value passed is null, then
	 *      the user will be prompted for input with no default.
	 */
	public ServerInstanceCallback(String prompt, String defaultName) {
		// A null defaultName means no default; NameCallback rejects an empty one.
		super(prompt, defaultName);
	}
}
