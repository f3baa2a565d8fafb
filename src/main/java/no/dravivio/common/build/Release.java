package no.dravivio.common.build;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Release information of the build, read from release.properties next to this class:
 * release, ics, java.version (the Java version the release supports) and
 * product.&lt;application name&gt; (the product name of an application).
 */
public class Release {

    /**
     * Loaded when the class initialises. A read error then fails the class initialisation.
     */
    private static Release instance = new Release();

    private Properties props = new Properties();

    private Release() {
        InputStream in = Release.class.getResourceAsStream("release.properties");
        // Without the resource every static getter returns null, and getProductName returns the
        // application name.
        if (in != null) {
            try {
                props.load(in);
                in.close();
            } catch (IOException e) {
                throw new IllegalStateException("Unable to read release.properties: " + e);
            }
        }
    }

    public static Release getInstance() {
        return instance;
    }

    public static String getRelease() {
        return instance.props.getProperty("release");
    }

    public static String getIcs() {
        return instance.props.getProperty("ics");
    }

    public static String getSupportedJavaVersion() {
        return instance.props.getProperty("java.version");
    }

    /** @return the product name of the application, the application name if none is given */
    public String getProductName(String appName) {
        // Example: appName "x" reads the key "product.x".
        return props.getProperty("product." + appName, appName);
    }
}
