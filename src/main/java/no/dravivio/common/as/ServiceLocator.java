package no.dravivio.common.as;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.naming.InitialContext;
import javax.naming.NamingException;

import no.dravivio.common.Logger;

/**
 * Registry of the running services by name. A service of the current profile that is
 * not running yet is created and started on lookup; a name the process does not serve is
 * asked for from the bound "ConnectorFactory".
 */
public class ServiceLocator {

    private static Logger log = Logger.getLogger();

    private static final ServiceLocator instance = new ServiceLocator();

    private final Map<String, BaseService> services = new HashMap<String, BaseService>();

    public static ServiceLocator getInstance() {
        return instance;
    }

    /** Registers a service under a name, replacing any service bound to it before. */
    public synchronized void bind(String name, BaseService service) {
        services.put(name, service);
    }

    /** Removes the service bound to a name. */
    public synchronized void unbind(String name) {
        services.remove(name);
    }

    /**
     * @param name the service name
     * @param create true to start the service from the current profile if it is not
     *            started, or fetch it through the ConnectorFactory if it is not found
     * @return the service, or null if not found
     */
    public BaseService lookup(String name, boolean create) {
        // Each get takes the lock on its own; lookup itself holds none across the steps below.
        BaseService service = get(name);
        if (create) {
            // No lock is held while a service starts: its startup may wait for other threads
            // that look up services.
            ServiceStarter starter = (ServiceStarter) get("ServiceStarter");
            // Looking up "ServiceStarter" itself skips the starter, so the starter is never
            // started through a lookup.
            if (starter != null && starter != service) {
                // Null when the profile has no service of this name. A service that runs already
                // is returned as it is.
                BaseService started = starter.start(name);
                if (started != null) {
                    service = started;
                }
            }
            // Only names that are neither bound nor in the profile go to the ConnectorFactory.
            if (service == null) {
                service = createConnector(name, new Class[0]);
            }
        }
        return service;
    }

    /**
     * Fetches a remote service through the bound ConnectorFactory, and binds it.
     * @return the connector, or null without a ConnectorFactory or if it fails
     */
    BaseService createConnector(String name, Class[] interfaces) {
        ConnectorFactory factory = (ConnectorFactory) get("ConnectorFactory");
        if (factory == null) {
            return null;
        }
        BaseService service = null;
        try {
            service = (BaseService) factory.createConnector(name, interfaces);
            // Bound so that later lookups find the connector without asking the factory again.
            bind(name, service);
        } catch (IOException e) {
            // An IOException is logged and null is returned, so callers see the name as not found.
            log.error("Unable to get connector for " + name, e);
        }
        return service;
    }

    private synchronized BaseService get(String name) {
        return services.get(name);
    }

    /** @return a naming context for the given environment */
    public InitialContext getInitialContext(Properties props) throws NamingException {
        return new InitialContext(props);
    }
}
