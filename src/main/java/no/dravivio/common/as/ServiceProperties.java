package no.dravivio.common.as;

import java.util.Properties;

/**
 * Name, class and properties of one service of a ServiceProfile. Properties not set for
 * the service are read from the profile.
 */
public class ServiceProperties extends Properties {

    private static final long serialVersionUID = 1L;

    private final String name;
    private final String className;
    private ServiceProfile profile;

    /**
     * @param name the name the service is looked up by
     * @param className the class of the service
     * @param props the service's own properties, may be null
     */
    public ServiceProperties(String name, String className, Properties props) {
        this.name = name;
        this.className = className;
        if (props != null) {
            // Only the entries of props are copied, not its defaults. Later changes to props do
            // not reach the service.
            putAll(props);
        }
    }

    public String getName() {
        return name;
    }

    public String getClassName() {
        return className;
    }

    public ServiceProfile getServiceProfile() {
        return profile;
    }

    /** Called when added to a profile; the profile then supplies the defaults. */
    void setServiceProfile(ServiceProfile profile) {
        this.profile = profile;
        // defaults is only the getProperty fallback; get() and keySet() do not see the profile's
        // values.
        this.defaults = profile;
    }
}
