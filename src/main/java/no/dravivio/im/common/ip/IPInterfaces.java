package no.dravivio.im.common.ip;

import no.dravivio.common.Logger;
import no.dravivio.common.netw.IPAccessHelper;
import no.dravivio.mgt.DefaultDynamicMBean;
import no.dravivio.mgt.MBeanInfo;
import no.dravivio.mgt.ManagedResource;
import no.dravivio.mgt.NetworkElementResource;

/**
 *  Represents an IP interface
 *
 *
 */
public class IPInterfaces
        extends DefaultDynamicMBean
{

    /**
     * Shared by all instances; only used for warnings when the access helper cannot be obtained.
     */
    private static Logger log = Logger.getLogger();
    private ManagedResource managedResource;
    private NetworkElementResource networkElementResource;
    /** Protocol access helper; set in onCreate or looked up lazily by getAccessHelper. */
    private IPAccessHelper ipAccessHelper = null;


    public IPInterfaces(MBeanInfo minfo) {
        super(minfo);
    }

    /**
     * onCreate callback method for initialization
     */
    @Override
    public void onCreate() {
        super.onCreate();
        // The resource must be fetched after super.onCreate() so the context is ready.
        managedResource = context.getResource();
        try {
            // A resource that is not a NetworkElementResource throws ClassCastException here; it
            // is logged and ipAccessHelper stays null, so getAccessHelper retries the lookup
            // later.
            networkElementResource = (NetworkElementResource) managedResource;
            ipAccessHelper = networkElementResource.getAccessHelper();
        } catch (Exception e) {
            log.warn("Unable to initalize IPAccessHelper", e);
        }
    }

    /**
     * Returns wheter the interface is a management port.
     */
    public Boolean isMgtPort() {
        // Always false for this class.
        return Boolean.FALSE;
    }

    /**
     * Returns Interface IP address
     */
    public String getIP() {
        // The object id of this MBean is used as the interface IP address for every helper query.
        return getId().getObjectId().toString();
    }


    /**
     * Interface status
     * @return true if the interface is connected and false otherwise
     */
    public Boolean getConnected() {
        // Any failure, including a null helper, reports the interface as not connected.
        try {
            return getAccessHelper().getConnected(getIP());
        } catch (Exception e) {
            return Boolean.FALSE;
        }
    }

    /**
     * Last ping response time
     * @return last reponse time
     */
    public Long getLastResponseTime() {
        // Failures are logged and reported as -1, so callers can tell a failed lookup from a real
        // time.
        try {
            IPAccessHelper ipah = getAccessHelper();
            return ipah.getLastResponseTime(getIP());
        } catch (Exception e) {
            log.warn("getLastResponseTime failed", e);
            return new Long(-1L);
        }
    }

    /**
     * Average ping response time
     * @return Average reponse time
     */
    public Long getAvgResponseTime() {
        // No guard here: a null helper throws NullPointerException to the caller.
        return getAccessHelper().getAvgResponseTime(getIP());
    }

    /**
     * Max ping response time
     * @return Max reponse time
     */
    public Long getMaxResponseTime() {
        return getAccessHelper().getMaxResponseTime(getIP());
    }

    /**
     * Min ping response time
     * @return Minimum reponse time
     */
    public Long getMinResponseTime() {
        return getAccessHelper().getMinResponseTime(getIP());
    }

    /**
     * Like the other response-time getters, this throws if no helper could be obtained.
     */
    public Boolean getIsRecommendedInterface() {
        return getAccessHelper().isRecommendedInterface(getIP());
    }

    /**
     * Returns ipAccessHelper a protocol access helper class, looking it up from the
     * network element resource if it has not been set yet.
     * @return the protocol access helper instance or null if not available
     */
    protected IPAccessHelper getAccessHelper() {
        try {
            // Lookup is retried on every call until it succeeds; once set, the helper is reused.
            if (ipAccessHelper == null) {
                managedResource = context.getResource();
                networkElementResource = (NetworkElementResource) managedResource;
                ipAccessHelper = networkElementResource.getAccessHelper();
            }
        } catch (Throwable t) {
            log.warn("Failed to get ipAccessHelper", t);
        }
        return ipAccessHelper;
    }


}
