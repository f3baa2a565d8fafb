/*
 * Looks up notification definitions by id in the DEFAULT container of the "trapdef" configuration
 * type, which NotificationDictionaryLoader fills with ConfigEntry values. getInstance resolves
 * that container on its first call and stores it in a static field that every lookup method reads,
 * so getInstance must be called before any lookup. An unknown id logs a warning and gives null, or
 * false for clearability.
 */
package no.dravivio.mgt.notification;

import no.dravivio.common.Logger;
import no.dravivio.common.config.ConfigContainer;
import no.dravivio.common.config.ConfigManager;
import no.dravivio.common.config.ConfigTypeManager;

/**
 * Resolves type, description and clearability of notifications by id from the "trapdef"
 * configuration.
 * 
 */
public class NotificationDictionary {

    private static Logger log = Logger.getLogger();

    private static NotificationDictionary _INSTANCE = null;

    private static ConfigContainer CONFIG = null;

    private NotificationDictionary() {
        super();
    }

    public static NotificationDictionary getInstance() {
        if (_INSTANCE == null) {
            ConfigManager confmgr = ConfigManager.Default.lookup();
            ConfigTypeManager typemgr = confmgr.getTypeManager("trapdef");
            CONFIG = typemgr.getContainer("DEFAULT", true);

            _INSTANCE = new NotificationDictionary();
        }

        return _INSTANCE;
    }

    public String getType(String id) {
        // The loader stores entries as ConfigEntry, so the cast matches what it adds.
        ConfigEntry ce = (ConfigEntry) CONFIG.get(id);
        if (ce != null) {
            return ce.type;
        }

        log.warn("Not able to resolve type for id '" + id + "'");
        return null;
    }

    public String getDescription(String id) {
        ConfigEntry ce = (ConfigEntry) CONFIG.get(id);
        if (ce != null) {
            return ce.desc;
        }

        log.warn("Not able to resolve description for id '" + id + "'");
        return null;
    }

    public boolean getIsClearable(String id) {
        ConfigEntry ce = (ConfigEntry) CONFIG.get(id);
        if (ce != null) {
            return ce.isc;
        }

        log.warn("Not able to resolve isClearable for id '" + id + "'");
        return false;
    }

    /**
     * Checks presence without logging, unlike the three getters above.
     */
    public boolean hasConfigEntry(String id) {
        return CONFIG.get(id) != null;
    }

    public static class ConfigEntry {
        private String type;
        private String desc;
        private boolean isc;

        public ConfigEntry(String type, String desc, String clear) {
            super();
            this.type = type;
            this.desc = desc;

            // Boolean.valueOf ignores case, so "TRUE" or "true" makes the entry clearable; any
            // other text gives false.
            if (clear != null) {
                this.isc = Boolean.valueOf(clear).booleanValue();
            } else {
                this.isc = false;
            }
        }
    }
}
