package no.dravivio.common.config;

import java.util.EventObject;

/**
 * Tells that a config container has been read again; the source is the container.
 */
public class ConfigUpdateEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    public ConfigUpdateEvent(ConfigContainer source) {
        // The source must not be null; EventObject throws IllegalArgumentException on null.
        super(source);
    }
}
