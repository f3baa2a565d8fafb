package no.dravivio.common.netw;

import java.io.Serializable;

/**
 * The result of one ping of an IP address.
 */
public class PingReport implements Serializable {

    private String ip;
    private long responseTime;
    private boolean connected;

    /**
     * @param responseTime milliseconds the answer took
     */
    public PingReport(String ip, long responseTime, boolean connected) {
        // Fields are set only here, so a report never changes after it is made.
        this.ip = ip;
        this.responseTime = responseTime;
        this.connected = connected;
    }

    public String getIp() {
        return ip;
    }

    public long getResponseTime() {
        return responseTime;
    }

    public boolean isConnected() {
        return connected;
    }
}
