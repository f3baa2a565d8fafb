package no.dravivio.common.msg;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Appender;
import org.apache.log4j.spi.LoggingEvent;

/**
 * Holds back log messages that repeat the previous one of an appender and counts them, so that
 * the appender can send one CountedLoggingEvent for the whole run.
 */
public class RepeatFilter {

    /** Last message per appender. */
    private static Map<Appender, LoggingEvent> last = new HashMap<Appender, LoggingEvent>();

    /** How many times in a row the last message came, per appender. */
    private static Map<Appender, Integer> counts = new HashMap<Appender, Integer>();

    /**
     * Returns the event itself when it differs from the previous one and nothing is held back,
     * null when it repeats the previous one (it is counted), or the held-back run as a
     * CountedLoggingEvent when a different message ends it.
     */
    public static synchronized LoggingEvent getRepeatedMessage(Appender appender, LoggingEvent event) {
        LoggingEvent prev = last.get(appender);
        // last and counts always hold the same appenders, so a count exists whenever prev does.
        int count = (prev == null) ? 0 : counts.get(appender).intValue();
        // Same level, logger and text count as a repeat; time and thread are not compared.
        if (prev != null && prev.getLevel().equals(event.getLevel())
                && prev.getLoggerName().equals(event.getLoggerName())
                && String.valueOf(prev.getRenderedMessage()).equals(event.getRenderedMessage())) {
            counts.put(appender, new Integer(count + 1));
            return null;
        }
        last.put(appender, event);
        counts.put(appender, new Integer(1));
        // The count includes the first event, already passed on: A, A, A, then B returns "A
        // (repeated 3 times)".
        return (1 < count) ? new CountedLoggingEvent(prev, count) : event;
    }

    /**
     * Returns the run held back for the appender, if the last message repeated, and forgets it.
     */
    public static synchronized LoggingEvent getRepeatedMessage(Appender appender) {
        LoggingEvent prev = last.get(appender);
        int count = (prev == null) ? 0 : counts.get(appender).intValue();
        // A single message is not a run; it stays held as the last one.
        if (1 < count) {
            last.remove(appender);
            counts.remove(appender);
            return new CountedLoggingEvent(prev, count);
        }
        return null;
    }
}
