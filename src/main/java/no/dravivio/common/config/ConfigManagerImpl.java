package no.dravivio.common.config;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import no.dravivio.common.Logger;
import no.dravivio.common.as.DefaultBaseService;

/**
 * The ConfigManager service. Properties: <code>Config.RootDir</code>, the folder of the
 * config files (default ../res/config/), and <code>ConfigTypes.load</code>, the name of a
 * properties file on the classpath next to this class (without ".properties", default
 * ConfigTypes) giving for each type its loader class and, after a comma, its container
 * class:
 *
 * <pre>
 * mbeans = no.dravivio.mgt.deploy.MBeanLoader, no.dravivio.mgt.deploy.MBeanConfigContainer
 * constraints = , no.dravivio.common.val.ConstraintRepositoryImpl
 * </pre>
 *
 * A type without a loader has no files; its containers are created empty.
 */
public class ConfigManagerImpl extends DefaultBaseService implements ConfigManager {

    private static Logger log = Logger.getLogger();

    /**
     * Relative path, resolved against the working directory of the process.
     */
    static final String DEFAULT_ROOT = "../res/config/";

    private final Map<String, ConfigTypeManager> typeManagers = new HashMap<String, ConfigTypeManager>();

    public ConfigManagerImpl() {
    }

    public ConfigManagerImpl(Properties props) {
        init(props);
    }

    /** Reads the config types. */
    public void init(Properties props) {
        super.init(props);
        File root = new File(props.getProperty("Config.RootDir", DEFAULT_ROOT));
        // E.g. ConfigTypes.load=MyTypes reads MyTypes.properties.
        String typesFile = props.getProperty("ConfigTypes.load", "ConfigTypes") + ".properties";
        Properties types = new Properties();
        // A name without a leading "/" is looked up in this class's package.
        InputStream is = ConfigManagerImpl.class.getResourceAsStream(typesFile);
        if (is == null) {
            // With no types file no type is known, and every getContainer returns null.
            log.warn("No config types " + typesFile + " found");
        } else {
            try {
                try {
                    types.load(is);
                } finally {
                    is.close();
                }
            } catch (IOException e) {
                log.error("Failed reading config types " + typesFile, e);
            }
        }
        synchronized (typeManagers) {
            // On init again, the old type managers and their containers are dropped.
            typeManagers.clear();
            for (String type : types.stringPropertyNames()) {
                // E.g. "a.Loader, b.Cont" gives "a.Loader" and " b.Cont", trimmed below. A value
                // without a comma uses ConfigContainerImpl.
                String[] classes = types.getProperty(type).split(",");
                try {
                    Class loader = null;
                    // An empty loader part, as in ", X", leaves the type without files.
                    if (classes[0].trim().length() > 0) {
                        loader = Class.forName(classes[0].trim());
                    }
                    Class container = ConfigContainerImpl.class;
                    if (classes.length > 1) {
                        container = Class.forName(classes[1].trim());
                    }
                    typeManagers.put(type, new ConfigTypeManagerImpl(type, root, loader, container));
                } catch (ClassNotFoundException e) {
                    // A missing class drops only this type; the other types are still registered.
                    log.error("Config type " + type + " not available: class " + e.getMessage() + " not found");
                }
            }
        }
    }

    public ConfigTypeManager getTypeManager(String type) {
        synchronized (typeManagers) {
            return typeManagers.get(type);
        }
    }

    public ConfigContainer getContainer(String type, String id, boolean create) {
        ConfigTypeManager typeManager = getTypeManager(type);
        return typeManager == null ? null : typeManager.getContainer(id, create);
    }
}
