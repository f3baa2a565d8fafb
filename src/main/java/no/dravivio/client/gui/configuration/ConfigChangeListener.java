package no.dravivio.client.gui.configuration;

/**
 * Receives editor changes through AbstractConfigEditor.fireConfigChangeEvent.
 */
public interface ConfigChangeListener {
    /**
     * Notifies that something inside the monitored node has changed. What has
     * changed should be provided as part of the event data. New children being
     * added should be notified to this listener as well.
     */
    public void configChanged(ConfigChangeEvent e);
}
