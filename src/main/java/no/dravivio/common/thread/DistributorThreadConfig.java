package no.dravivio.common.thread;

import java.util.Properties;

/**
 * Settings of a kind of repeated task run by the DistributorThreadContainer: each task
 * runs once per interval (seconds), task starts at least minDelay (milliseconds) apart,
 * on a number of threads.
 */
public class DistributorThreadConfig {

    String name;
    /**
     * In seconds.
     */
    long interval;
    /**
     * In milliseconds.
     */
    int minDelay;
    int threads;

    public DistributorThreadConfig(String name, long interval, int minDelay, int threads) {
        this.name = name;
        this.interval = interval;
        this.minDelay = minDelay;
        this.threads = threads;
    }

    /**
     * Takes the settings given in the properties as &lt;name&gt;.interval,
     * &lt;name&gt;.minDelay and &lt;name&gt;.threads.
     */
    public void readProperties(Properties props) {
        // A missing key keeps the current value. A value that is not a number throws
        // NumberFormatException, and the fields read before it stay changed.
        interval = Long.parseLong(props.getProperty(name + ".interval", String.valueOf(interval)));
        minDelay = Integer.parseInt(props.getProperty(name + ".minDelay", String.valueOf(minDelay)));
        threads = Integer.parseInt(props.getProperty(name + ".threads", String.valueOf(threads)));
    }

    public String getName() {
        return name;
    }
}
