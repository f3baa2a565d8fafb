package no.dravivio.common.msg;

import java.util.ArrayList;
import java.util.List;

import no.dravivio.common.ICallback;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.spi.LoggingEvent;

/**
 * Appender that keeps the messages of the loggers named by setClasses (a logger matches when its
 * name starts with one of them) and hands each new one to the callbacks as a formatted String.
 */
public class FilterAppender extends AppenderSkeleton {

    private String[] classes = new String[0];
    private List<String> logs = new ArrayList<String>();
    private List<ICallback> callbacks = new ArrayList<ICallback>();

    public FilterAppender() {
        // Time, level padded to five characters, then text: "14:03:07 WARN  Link down".
        layout = new PatternLayout("%d{HH:mm:ss} %-5p %m");
    }

    public synchronized void setClasses(String[] classes) {
        this.classes = classes;
    }

    public synchronized void addCallback(ICallback callback) {
        callbacks.add(callback);
    }

    /**
     * A copy; later messages do not change the returned array.
     */
    public synchronized String[] getLogs() {
        return logs.toArray(new String[logs.size()]);
    }

    public synchronized void clear() {
        logs.clear();
    }

    protected synchronized void append(LoggingEvent event) {
        String name = event.getLoggerName();
        for (int i = 0; i < classes.length; i++) {
            // Prefix match on the trimmed name, so "no.dravivio.netw" keeps its sub-loggers too;
            // with no names nothing is kept.
            if (name.startsWith(classes[i].trim())) {
                String msg = layout.format(event);
                logs.add(msg);
                for (ICallback cb : callbacks) {
                    cb.call(msg);
                }
                // Stops at the first match, so a message is kept and sent once however many names
                // match.
                return;
            }
        }
    }

    public boolean requiresLayout() {
        return true;
    }

    public void close() {
        closed = true;
    }
}
