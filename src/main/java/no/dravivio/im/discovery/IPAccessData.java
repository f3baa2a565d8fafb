package no.dravivio.im.discovery;

import java.util.HashMap;

/**
 * Per-group state kept between calls to an IPAccessPlugin; it holds no lock, so each plugin call
 * updates it without guarding.
 */
public class IPAccessData {
    // Plugin must decide what is shortest time interval they accept between two ip-changes
    public static final long MIN_CHANGE_TIME = 60 * 1000;
    // Plugin has no reason to wait more than MAX_CHANGE_TIME
    public static final long MAX_CHANGE_TIME = 10 * 60 * 1000;

    private HashMap pingStats;
    private String lastRecommendedIP = null;
    private String previousRecommendedIP = null;
    /**
     * The hold starts at one minute; lastChangeTime 0 means the first call is always past the
     * hold.
     */
    private long timeUntilNextChange = IPAccessData.MIN_CHANGE_TIME;
    private long lastChangeTime = 0;

    /**
     * Creates a IPAccessData, for use with IPAccessPlugins
     * @param pingStats Should contain a IPResponseTimes object for every known ip, with the ip as key
     */
    public IPAccessData(HashMap pingStats) {
        this.pingStats = pingStats;
    }

    public String getLastRecommendedIP() {
        return lastRecommendedIP;
    }

    public long getLastChangeTime() {
        return lastChangeTime;
    }

    public long getTimeUntilNextChange() {
        return timeUntilNextChange;
    }

    public void setLastChangeTime(long lastChangeTime) {
        this.lastChangeTime = lastChangeTime;
    }

    public void setLastRecommendedIP(String lastRecommendedIP) {
        this.lastRecommendedIP = lastRecommendedIP;
    }

    public void setTimeUntilNextChange(long timeUntilNextChange) {
        // The cap keeps the repeated doubling at most 10 minutes; values below MIN_CHANGE_TIME are
        // not raised.
        if (timeUntilNextChange > MAX_CHANGE_TIME) {
            this.timeUntilNextChange = MAX_CHANGE_TIME;
        } else {
            this.timeUntilNextChange = timeUntilNextChange;
        }
    }

    public HashMap getPingStats() {
        return pingStats;
    }

    public String getPreviousRecommendedIP() {
        return previousRecommendedIP;
    }

    public void setPreviousRecommendedIP(String previousRecommendedIP) {
        this.previousRecommendedIP = previousRecommendedIP;
    }
}
