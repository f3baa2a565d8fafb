package no.dravivio.client.gui;

import no.dravivio.common.ContextStore;
import no.dravivio.common.Env;

/**
 * Context store with a predefined "env" context that falls back to the
 * application manager for unknown contexts.
 * 
 */
public class DefaultContextStore extends ContextStore {

	/**
	 * Create context store
	 */
	public DefaultContextStore() {
		super();

		// Predefined contexts:
		addContext("env", Env.getInstance());
	}

	/**
	 * Get the context with a specific object. <br>
	 * This method will look in the context, and if not found there, it calls
	 * getContext in the application manager.
	 * 
	 * @param id
	 *            the context object name
	 * @return the context object
	 */
	@Override
	public String getContext(String id) {
		// A null from this store means the id is unknown here, so lookup continues in the
		// application manager.
		String result = super.getContext(id);

		if (result != null)
			return result;

		// If not found, look in application manager
		return ApplicationManager.getInstance().getContext(id);
	}

}
