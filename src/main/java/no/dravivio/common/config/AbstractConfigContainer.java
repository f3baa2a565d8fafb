package no.dravivio.common.config;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import no.dravivio.common.Logger;

/**
 * Keeps the listeners told when configuration is read again.
 */
public abstract class AbstractConfigContainer {

    private static Logger log = Logger.getLogger();

    /**
     * Copy-on-write, so listeners may add or remove listeners while being told, and firing needs
     * no lock.
     */
    private final List<ConfigUpdateListener> listeners = new CopyOnWriteArrayList<ConfigUpdateListener>();

    public void addConfigUpdateListener(ConfigUpdateListener listener) {
        listeners.add(listener);
    }

    public void removeConfigUpdateListener(ConfigUpdateListener listener) {
        listeners.remove(listener);
    }

    /** Tells the listeners; a failing listener is logged and the others are still told. */
    protected void fireConfigUpdated(ConfigUpdateEvent evt) {
        // Iterates over a snapshot, so a listener added during firing is not told of this event.
        for (ConfigUpdateListener listener : listeners) {
            try {
                listener.configUpdated(evt);
            } catch (Exception e) {
                log.error("Config update listener failed", e);
            }
        }
    }
}
