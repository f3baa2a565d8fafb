package no.dravivio.im.common.wfm;

import java.util.List;

/**
 * Listener for model changes that are caused by a 'set' method.  A set
 * method does not throw an exception.
 */
public interface SetListener extends ChangeListener {
    /**
     * Handle the event of a set method.
     *
     * @param name the name of the attribute or route
     * @param value the value
     */
    public void handleSet(String name, Object value);

    /**
     * Get the list of set listeners.
     *
     * @return the list of listeners
     */
    public List getSetListeners();

}
