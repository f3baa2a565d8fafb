package no.dravivio.common.config;

import no.dravivio.common.as.BaseService;
import no.dravivio.common.as.ServiceLocator;

/**
 * Service serving the config containers of each type, bound as "ConfigManager".
 */
public interface ConfigManager extends BaseService {

    /**
     * @param type the config type
     * @param id the container id
     * @param create true to create an empty container if there is none
     * @return the container, or null if the type is unknown or there is no container
     */
    public ConfigContainer getContainer(String type, String id, boolean create);

    /** @return the type manager of the type, or null if the type is unknown */
    public ConfigTypeManager getTypeManager(String type);

    /** Finds the running ConfigManager. */
    public static class Default {

        /** @return the ConfigManager service, started if it is not running */
        public static ConfigManager lookup() {
            // The cast fails if something other than a ConfigManager is bound under this name.
            return (ConfigManager) ServiceLocator.getInstance().lookup("ConfigManager", true);
        }
    }
}
