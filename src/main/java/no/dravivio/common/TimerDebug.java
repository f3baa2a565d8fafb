/*
 * Times named stretches by keeping each name's start time in one shared map, so start and stop may
 * be called from different places.
 */
package no.dravivio.common;

import java.util.HashMap;

import no.dravivio.common.util.Duration;

/**
 * Measures named stretches of code and logs their time at debug level.
 */
public class TimerDebug {

    private static final Logger log = Logger.getLogger(TimerDebug.class);

    private static HashMap<String, Long> starts = new HashMap<String, Long>();

    public static synchronized void start(String name) {
        starts.put(name, new Long(System.currentTimeMillis()));
    }

    public static synchronized void stop(String name) {
        // Removing the start makes a repeated stop, or a stop without a start, log nothing;
        // starting a name twice keeps only the later start.
        Long start = starts.remove(name);
        if (start != null && log.isDebugEnabled()) {
            log.debug(name + " took " + Duration.asString(System.currentTimeMillis() - start.longValue()));
        }
    }
}
