package no.dravivio.mgt.server.rmi;

import java.rmi.server.RMIClientSocketFactory;
import java.rmi.server.RMIServerSocketFactory;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import no.dravivio.common.Logger;
import no.dravivio.common.as.ApplicationRunner;
import no.dravivio.common.as.ServiceProfile;

/**
 * Helper class for initializing the RMI communication. It retrieves port
 * numbers from ServiceProfile and associates ClientSocketFactory and
 * ServerSocketFactory with each other.
 */
public class RMIPortConfig {

    /** Logging facility. */
    private static Logger log = Logger.getLogger();

    /** Singleton. */
    private static RMIPortConfig instance;

    /** 
     * This property tells on which port RMI objects should be lookup. 
     */
    public static final String RMI_OBJECTS_PORT = "RMIObjectsPort";

    /** This property tells on which port RMI is running. */
    public static final String RMIREGISTRY_PROP = "RMIRegistry.port";

    /** This property tells if a the jvm default sockets should be used. */
    public static final String RMI_SOCKET_FACTORY = "RMISocketFactory.native";

    private String rmiRegHost;

    private String nativeFactory = "false";

    private int rmiRegPort = -1;


    /**
     * A private constructor.
     */
    private RMIPortConfig() {
        // The setting is read once, when the singleton is built, so later profile changes have no
        // effect.
        nativeFactory = ApplicationRunner.getCurrentProfile().getProperty(RMI_SOCKET_FACTORY, "false");
    }

  
    /**
     * Returns the sole instance of this class.
     * 
     * @return the sole instance of this class.
     */
    public static RMIPortConfig getInstance() {
        // Not synchronized, so concurrent first calls may each build an instance.
        if (null == instance) {
            instance = new RMIPortConfig();
        }
        return instance;
    }

 
    /**
     * Returns Client Socket Factory which can be used to initialize client
     * sockets used in RMI communication.
     * 
     * @return Client Socket Factory according by data from ServiceProfile
     */
    public RMIClientSocketFactory getClientSocketFactory() {
        return getClientSocketFactory((String) null);
    }


    /**
     * Returns Client Socket Factory which can be used to initialize client
     * sockets used in RMI communication.
     * 
     * @param sessionId
     *            is the id of RMI session or null to create new one
     * @return Client Socket Factory according by data from ServiceProfile
     */
    public RMIClientSocketFactory getClientSocketFactory(String sessionId) {
        RMIClientSocketFactory rc = null;
        // Anything other than exactly "false", for example "FALSE", selects the JVM default
        // sockets and returns null.
        if (nativeFactory.equals("false")) {
            if (isClient()) {
                rc = new OnewayClientSocketFactory(sessionId);
                // Remembered per thread so that a later getServerSocketFactory call on the same
                // thread can pair its server factory with this client factory. Entries are never
                // removed.
                threadToClientFactory.put(Thread.currentThread(), rc);
            } else {
                // Servers use the JVM default client sockets.
                rc = null;
            }
        }
        return rc;
    }

    /**
     * Client factory of each thread; threads of a client export call-back objects at the same time.
     */
    private Map threadToClientFactory = Collections.synchronizedMap(new HashMap());

    /** 
     * The default Registry port.
     */
    public static final int DEF_RMIREF_PORT = 13170;


    private boolean isClient() {
        ServiceProfile currentProfile = ApplicationRunner.getCurrentProfile();
        // Decided from the profile name on every call, so switching profiles changes the result.
        boolean isClient = currentProfile.getName().endsWith("Client") || currentProfile.getName().endsWith("AdminTool");
        if (!isClient) {
            // MediatorClient may act as both a server and a client. The
            // profile must set property IsMediatorClient to TRUE, before
            // this method is able to set the correct return value.
            isClient = Boolean.valueOf(currentProfile.getProperty("IsMediatorClient", "FALSE")).booleanValue();
        }
        return isClient;
    }


    static OnewayServerSocketFactory ssf = null;


    /**
     * Returns Server Socket Factory which can be used to initialize server
     * sockets used in RMI communication.
     * 
     * @return Server Socket Factory according by data from ServiceProfile
     */
    public RMIServerSocketFactory getServerSocketFactory() {
        return getServerSocketFactory((String) null);
    }


    /**
     * Returns Server Socket Factory which can be used to initialize server
     * sockets used in RMI communication.
     * 
     * @param sessionId
     *            is the id of RMI session or null to create new one
     * @return Server Socket Factory according by data from ServiceProfile
     */
    public RMIServerSocketFactory getServerSocketFactory(String sessionId) {
        RMIServerSocketFactory rc = null;
        if (nativeFactory.equals("false")) {
            if (isClient()) {
                // Each call replaces the shared static factory, so it refers to the most recently
                // created one.
                ssf = new OnewayServerSocketFactory(sessionId);
                rc = ssf;
                // Needs a prior getClientSocketFactory call on this same thread; without one, cf
                // is null and the next line throws NullPointerException.
                OnewayClientSocketFactory cf = (OnewayClientSocketFactory) threadToClientFactory.get(Thread
                        .currentThread());
                cf.associateServerSocketFactory((OnewayServerSocketFactory) rc);
            } else {
                rc = null;
            }
        }
        return rc;
    }


    /**
     * Returns Server port used in RMI communication. Clients get 0. Otherwise
     * the RMI objects port is used if given, else the port following the
     * registry port (default 13170).
     * 
     * @return Server RMI Port
     */
    public int getServerPort() {
        int rc = -1;
        if (isClient()) {
            // 0 lets RMI choose any free port.
            rc = 0;
        } else {
            String s = ApplicationRunner.getCurrentProfile().getProperty(RMI_OBJECTS_PORT);
            if (null != s) {
                // Unlike the registry fallback, a bad value here throws NumberFormatException
                // instead of using the default.
                rc = Integer.parseInt(s);
            } else {
                s = ApplicationRunner.getCurrentProfile().getProperty(RMIREGISTRY_PROP);
                if (null != s) {
                    try {
                        rc = Integer.parseInt(s);
                    } catch (NumberFormatException nfe) {
                        log.error("Unable to parse string: " + s + ", falling back to " + DEF_RMIREF_PORT, nfe);
                        rc = DEF_RMIREF_PORT;
                    }
                } else {
                    log.info("No RMI registry port given, falling back to " + DEF_RMIREF_PORT);
                    rc = DEF_RMIREF_PORT;
                }
                // The object port is one above the registry port: for example, registry 13170
                // gives 13171. This applies only when RMIObjectsPort is unset.
                rc++; // reserve port for registry
            }
        }
        return rc;
    }


    /**
     * Returns the registry port used in RMI communication, or -1 if no
     * connection string has been set.
     * 
     * @return the registry port.
     */
    public int getRMIRegistryPort() {
        return rmiRegPort;
    }


    /**
     * Returns the registry host name used in RMI communication.
     * 
     * @return the registry host name.
     */
    public String getRMIRegistryHost() {
        return rmiRegHost;
    }


    /**
     * Initializes the registry connection string.
     * 
     * @param s
     *            a connection string.
     */
    public void setRMIRegistryConnectionString(String s) {
        // "host:1234" gives host "host" and port 1234. "host" alone takes the port from the
        // profile, or 13170 if none is set.
        int colonIdx = s.indexOf(':');
        String port = null;
        if (-1 < colonIdx) {
            rmiRegHost = s.substring(0, colonIdx);
            // A trailing colon, as in "host:", gives an empty port, which fails to parse and falls
            // back to 13170.
            port = s.substring(colonIdx + 1);
        } else {
            rmiRegHost = s;
        }

        if (null == port) {
            port = ApplicationRunner.getCurrentProfile().getProperty(RMIREGISTRY_PROP);
        }
        int n = RMIPortConfig.DEF_RMIREF_PORT;
        try {
            // If both the string and the profile give no port, parseInt(null) throws
            // NumberFormatException, and the default is used.
            n = Integer.parseInt(port);
        } catch (NumberFormatException nfe) {
            log.error("Unable to parse string: " + port + ", falling back to " + DEF_RMIREF_PORT, nfe);
        }
        rmiRegPort = n;
    }

}
