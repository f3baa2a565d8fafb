package no.dravivio.common.netw;

/**
 * Keeps the reachability and ping times of the IP addresses of a network element.
 */
public interface IPAccessHelper {

    public boolean getConnected(String ip);

    /** @return true if the address is the one recommended for reaching the element */
    public Boolean isRecommendedInterface(String ip);

    /**
     * These wrapper types may be null, unlike the boolean of getConnected.
     */
    public Long getLastResponseTime(String ip);

    public Long getAvgResponseTime(String ip);

    public Long getMaxResponseTime(String ip);

    public Long getMinResponseTime(String ip);
}
