package no.dravivio.common.config;

import java.util.EventListener;

/**
 * Listens for config containers being read again.
 */
public interface ConfigUpdateListener extends EventListener {

    /**
     * Called by init() on a read after the first, while the container's lock is still held.
     */
    public void configUpdated(ConfigUpdateEvent evt);
}
