package no.dravivio.common.as;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import no.dravivio.common.Logger;

/**
 * Starts the services of a profile in order: each service class is created by
 * reflection, bound in the ServiceLocator, given its ServiceProperties in init() and
 * started. A service looked up before its turn is started at the lookup. Bound as
 * "ServiceStarter".
 */
public class ServiceStarter implements BaseService {

    private static Logger log = Logger.getLogger();

    private final ServiceProfile profile;

    /** Names of the services created here, in creation order. */
    private final List<String> created = new ArrayList<String>();
    private final Set<String> initialised = new HashSet<String>();
    private final Set<String> started = new HashSet<String>();
    private boolean ready = false;

    private ServiceStarter(ServiceProfile profile) {
        this.profile = profile;
    }

    /**
     * Makes the profile the current one and binds a starter for it. The services of the
     * starter bound before, if any, are shut down first.
     */
    public static ServiceStarter create(ServiceProfile profile) {
        ServiceLocator sl = ServiceLocator.getInstance();
        // Passing false keeps the lookup from starting anything while the previous profile is
        // being replaced.
        ServiceStarter previous = (ServiceStarter) sl.lookup("ServiceStarter", false);
        if (previous != null) {
            // Shut down before the new profile becomes current, so the old services are unbound
            // before new ones take their names.
            previous.shutdown();
        }
        ApplicationRunner.setCurrentProfile(profile);
        ServiceStarter starter = new ServiceStarter(profile);
        sl.bind("ServiceStarter", starter);
        return starter;
    }

    /**
     * Creates and initialises the services of the profile that are not running.
     * @param props properties added to the profile, may be null
     */
    public void init(Properties props) {
        if (props != null) {
            profile.putAll(props);
        }
        for (ServiceProperties service : profile.getServices()) {
            // Creates and initialises only. Starting is left to startup or to a later lookup.
            create(service);
        }
    }

    /** Starts the services of the profile in order, creating those not created yet. */
    public void startup() {
        for (ServiceProperties service : profile.getServices()) {
            // Already started services are skipped, so a service started at an earlier lookup
            // keeps its single start.
            start(service.getName());
        }
        ready = true;
    }

    /**
     * Shuts down and unbinds the services created here, last created first, then cleans up
     * the registered singletons.
     */
    public void shutdown() {
        ready = false;
        ApplicationRunner.setStatus(ApplicationStatus.SHUTTING_DOWN);
        List<String> names;
        synchronized (this) {
            // Copied and cleared under the lock; the services are shut down outside it.
            names = new ArrayList<String>(created);
            created.clear();
            initialised.clear();
            started.clear();
        }
        // Reverse of creation order.
        Collections.reverse(names);
        ServiceLocator sl = ServiceLocator.getInstance();
        for (String name : names) {
            BaseService service = sl.lookup(name, false);
            sl.unbind(name);
            try {
                service.shutdown();
            } catch (Exception e) {
                log.error("Failed shutting down service " + name, e);
            }
        }
        SingletonRegister.getInstance().cleanUp();
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Starts the named service of the profile unless it runs already or is still being
     * initialised.
     * @return the service, or null if the profile has no such service
     */
    BaseService start(String name) {
        ServiceProperties props = profile.getServiceProperties(name);
        if (props == null) {
            return null;
        }
        BaseService service = create(props);
        boolean doStart;
        synchronized (this) {
            // Starts only a service whose init has returned, and only once. A lookup made during
            // the service's own init returns it unstarted.
            doStart = initialised.contains(name) && started.add(name);
        }
        if (doStart) {
            log.debug("Starting service " + name);
            service.startup();
        }
        return service;
    }

    /**
     * Creates, binds and initialises a service unless one is bound to its name. A service
     * whose class is an interface runs elsewhere and is fetched through the ConnectorFactory.
     */
    private BaseService create(ServiceProperties props) {
        String name = props.getName();
        ServiceLocator sl = ServiceLocator.getInstance();
        BaseService service;
        synchronized (this) {
            // The check and the bind below share one lock, so two threads cannot both create the
            // same service.
            service = sl.lookup(name, false);
            if (service != null) {
                return service;
            }
            try {
                Class<?> cl = Class.forName(props.getClassName());
                if (cl.isInterface()) {
                    // Connectors are not added to created, so shutdown leaves them bound.
                    return sl.createConnector(name, new Class[] { cl });
                }
                service = (BaseService) cl.newInstance();
            } catch (Exception e) {
                // Also covers a class that is not a BaseService or has no public no-argument
                // constructor.
                throw new IllegalStateException("Unable to create service " + name + " ("
                        + props.getClassName() + ")", e);
            }
            // Bound before init, so a lookup of this name during its init finds it instead of
            // creating it again.
            sl.bind(name, service);
            created.add(name);
        }
        log.debug("Initialising service " + name);
        // init runs outside the lock, so other threads may get the service from the locator before
        // its init returns.
        service.init(props);
        synchronized (this) {
            initialised.add(name);
        }
        return service;
    }
}
