package no.dravivio.im.discovery;

public interface IPAccessPlugin {
    /**
     * Return the recommended access ip for this network element, or
     * null if the no recommendation regarding access ip is found
     *
     * @param ipAccessData the set of ip access data that is relevant for the
     *  plugin in order to make an access ip recommendation
     * @return the access ip, or null of no access ip is recommended
     */
    String getRecommendedIP(IPAccessData ipAccessData);
}
