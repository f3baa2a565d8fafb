package no.dravivio.common.as;

import java.util.Properties;

/**
 * A service of a service profile: created by the ServiceStarter or the ServiceLocator,
 * initialised with its properties, then started.
 */
public interface BaseService {

    /** Reads the service properties; other services may be looked up here. */
    public void init(Properties props);

    /** Starts the service. */
    public void startup();

    /** Stops the service and releases what it holds. */
    public void shutdown();

    /** @return true while the service is started */
    public boolean isReady();
}
