package no.dravivio.im.common.wfm;

import java.util.List;

/**
 * Listener for model changes that are caused by a 'clear' method.
 */
public interface ClearListener extends ChangeListener {
    /**
     * Handle the event of a clear method.
     *
     * @param name the name of the attribute or route
     */
    public void handleClear(String name);

    /**
     * Get the list of clear listeners.
     * @return the list of listeners
     */
	public List getClearListeners();
}
