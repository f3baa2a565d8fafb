package no.dravivio.common;

/**
 * A plugin found and created by the PluginManager.
 */
public interface IPlugin {

    /**
     * @return the id the plugin is known by in its PluginContainer
     */
    public String getPluginId();
}
