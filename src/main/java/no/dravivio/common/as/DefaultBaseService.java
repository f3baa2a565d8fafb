package no.dravivio.common.as;

import java.util.Properties;

/**
 * Base class for services keeping their properties and ready state. Subclasses call
 * the super methods.
 */
public class DefaultBaseService implements BaseService {

    private Properties properties;
    /**
     * False until startup, and false again after shutdown. init alone does not make the service
     * ready.
     */
    private boolean ready = false;

    public void init(Properties props) {
        this.properties = props;
    }

    public void startup() {
        ready = true;
    }

    public void shutdown() {
        ready = false;
    }

    public boolean isReady() {
        return ready;
    }

    /** @return the properties given to init, a ServiceProperties when started from a profile */
    public Properties getProperties() {
        return properties;
    }

    /** @return the name the service is registered under, or null if it has no ServiceProperties */
    public String getName() {
        // Only a ServiceProperties carries a name, so plain Properties given to init yield null.
        if (properties instanceof ServiceProperties) {
            return ((ServiceProperties) properties).getName();
        }
        return null;
    }
}
