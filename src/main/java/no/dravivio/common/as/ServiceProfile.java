package no.dravivio.common.as;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * A named set of services in start order, with the profile properties (command-line
 * properties included when started by the ApplicationRunner).
 */
public class ServiceProfile extends Properties {

    private static final long serialVersionUID = 1L;

    private final String name;
    /**
     * Insertion order is start order; ServiceStarter shuts down in the reverse order of creation.
     */
    private final List<ServiceProperties> services = new ArrayList<ServiceProperties>();
    /**
     * Transient, so it is null after the profile is deserialised.
     */
    private transient ApplicationRunner application;

    public ServiceProfile(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** Adds a service after those already in the profile. */
    public void add(ServiceProperties service) {
        // Makes this profile the defaults of the service properties, so a key not set on the
        // service falls back to the profile.
        service.setServiceProfile(this);
        services.add(service);
    }

    /** @return the services in start order */
    public List<ServiceProperties> getServices() {
        return services;
    }

    /** @return the properties of the named service, or null if the profile has none */
    public ServiceProperties getServiceProperties(String serviceName) {
        for (ServiceProperties props : services) {
            // add does not check for duplicate names; the first match wins.
            if (props.getName().equals(serviceName)) {
                return props;
            }
        }
        return null;
    }

    /** @return the profile properties */
    public Properties getProperties() {
        return this;
    }

    /** @return the application that runs this profile, null when not run from the command line */
    public ApplicationRunner getApplicationProfile() {
        return application;
    }

    void setApplicationProfile(ApplicationRunner application) {
        this.application = application;
    }

    public String toString() {
        return "ServiceProfile " + name;
    }
}
