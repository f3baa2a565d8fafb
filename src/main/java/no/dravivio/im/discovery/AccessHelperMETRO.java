package no.dravivio.im.discovery;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import no.dravivio.common.Logger;

/**
 * Picks one address from a group of ping-tested addresses and damps flapping: a switch back to the
 * address used before doubles the hold time, up to IPAccessData.MAX_CHANGE_TIME, while a switch to
 * any other address resets it to MIN_CHANGE_TIME.
 */
public class AccessHelperMETRO implements IPAccessPlugin {

    private static final Logger logger = Logger.getLogger();

    public AccessHelperMETRO() {
    }

    /**
     * The method performs a few checks on the ipAccessData object and based on the values in
     * it, the method decides whether to change the recommendeded ip or not. If the recommeded
     * ip has changed, the method updates the ipAccessData object.
     * @param ipAccessData IPAccessData All the information the NELan object has collected about this
     * group of ip-addresses. This parameter contains the last ip-address it has recommended, and when this
     * was last changed. See the IPAccessData object for more information
     * @return String The recommended IP
     */
    public String getRecommendedIP(IPAccessData ipAccessData) {
        String recommendedIP = null;
        boolean changeTimeLock = false;
        long timeSinceLastChange = System.currentTimeMillis() - ipAccessData.getLastChangeTime();
        long timeUntilNextChange = ipAccessData.getTimeUntilNextChange();
        // Are we within the interval where the ip should stay the same?
        // Should be less than [maxSwitchTime], otherwise the ip could stand still forever,
        // even though an equipment has changed IP
        if ((timeSinceLastChange < timeUntilNextChange) && (timeSinceLastChange <= IPAccessData.MAX_CHANGE_TIME)) {
            IPResponseTimes iprt = (IPResponseTimes) ipAccessData.getPingStats().get(ipAccessData.getLastRecommendedIP());
            // With no ping entry for the last address, that address is kept as is and no state is
            // updated.
            if (iprt == null) {
                return ipAccessData.getLastRecommendedIP();
            } else if (iprt.getConnected()) {
                changeTimeLock = true;
            } else {
                // A disconnected last address drops the hold, so a fresh pick can be made at once.
                logger.debug("Last ip not connected, ignoring timelock");
            }
        }
        if (!changeTimeLock) {
            recommendedIP = getShortestPingTimeInterface(ipAccessData.getPingStats());
            if (recommendedIP != null && !recommendedIP.equals(ipAccessData.getLastRecommendedIP())) {
                if (recommendedIP.equals(ipAccessData.getPreviousRecommendedIP())) {
                    // Example: a hold of 2 minutes becomes 4, then 8, then is capped at 10 by the
                    // setter.
                    ipAccessData.setTimeUntilNextChange(2 * ipAccessData.getTimeUntilNextChange());
                    if (logger.isDebugEnabled()) {
                        logger.debug("Recommended IP switched back, increasing switch time: " + (ipAccessData.getTimeUntilNextChange() / 60000) + " minutes.");
                    }
                } else {
                    ipAccessData.setTimeUntilNextChange(IPAccessData.MIN_CHANGE_TIME);
                    if (logger.isDebugEnabled()) {
                        logger.debug("New recommended IP: " + recommendedIP + ", resetting switch time.");
                    }
                }
            }
        }
        // With nothing connected, or the hold active, the last address stays in use; it is null
        // before any pick has been made.
        if (recommendedIP == null) {
            recommendedIP = ipAccessData.getLastRecommendedIP();
        }
        if (recommendedIP != null && !recommendedIP.equals(ipAccessData.getLastRecommendedIP())) {
            if (logger.isDebugEnabled()) {
                logger.debug(this + " changed recommended ip from " + ipAccessData.getLastRecommendedIP() + " to " + recommendedIP);
            }
            // Previous and last change only together with a real address change, so previous
            // always differs from last.
            ipAccessData.setPreviousRecommendedIP(ipAccessData.getLastRecommendedIP());
            ipAccessData.setLastRecommendedIP(recommendedIP);
            ipAccessData.setLastChangeTime(System.currentTimeMillis());
        }
        return recommendedIP;
    }

    /**
     * Returns the ip-address with the lowest reponsetime. If no entry's can be found, null is returned
     * @param pingStats HashMap A Map containing IPResponseTimes objects, with IP_Address-String as key.
     * @return String The recommended ip
     */
    public String getShortestPingTimeInterface(HashMap pingStats) {
        String recommendedIP = null;
        Collection keys = pingStats.keySet();
        Iterator keyIterator = keys.iterator();
        Collection values = pingStats.values();
        Iterator valueIterator = values.iterator();
        // Keys and values are walked in step; a HashMap iterates both views in the same order, so
        // each key matches its value.
        if (keys.size() > 0) {
            long minResponseTime = Long.MAX_VALUE;
            String ip;
            IPResponseTimes element;
            while (valueIterator.hasNext()) {
                ip = (String) keyIterator.next();
                element = (IPResponseTimes) valueIterator.next();
                // Negative averages are skipped, and ties keep the first address found in map
                // order.
                if (element.getConnected() && element.getAvgResponseTime() < minResponseTime && element.getAvgResponseTime() >= 0) {
                    minResponseTime = element.getAvgResponseTime();
                    recommendedIP = ip;
                }
            }
        }
        return recommendedIP;
    }

}
