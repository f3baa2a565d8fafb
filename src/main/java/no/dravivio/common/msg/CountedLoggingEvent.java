package no.dravivio.common.msg;

import org.apache.log4j.spi.LoggingEvent;

/**
 * A logging event that stands for a message logged count times in a row; the text tells the count.
 */
public class CountedLoggingEvent extends LoggingEvent {

    private static final long serialVersionUID = 2911539613358214727L;

    private int count;

    public CountedLoggingEvent(LoggingEvent event, int count) {
        // Keeps the given event's time, level, logger and throwable; only the text changes: "Link
        // down" with count 4 gives "Link down (repeated 4 times)".
        super(event.getFQNOfLoggerClass(), event.getLogger(), event.getTimeStamp(), event.getLevel(),
                event.getRenderedMessage() + " (repeated " + count + " times)", event.getThreadName(),
                event.getThrowableInformation(), event.getNDC(), event.getLocationInformation(),
                event.getProperties());
        this.count = count;
    }

    public int getCount() {
        return count;
    }
}
