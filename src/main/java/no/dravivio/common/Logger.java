package no.dravivio.common;

import org.apache.log4j.Level;

/**
 * Logger of the framework, a thin layer over a log4j logger.
 * getLogger() with no argument names the logger after the calling class.
 */
public class Logger {

    /** The log4j logger written to. */
    protected org.apache.log4j.Logger log;

    /**
     * For a subclass, the name found is the subclass itself, since only Logger's own frames are
     * skipped.
     */
    protected Logger() {
        this(org.apache.log4j.Logger.getLogger(callerName()));
    }

    protected Logger(org.apache.log4j.Logger log) {
        this.log = log;
    }

    /** Name of the class that called into Logger. */
    private static String callerName() {
        // Walks the stack from the innermost frame; the first class that is not Logger is the
        // caller.
        StackTraceElement[] st = new Throwable().getStackTrace();
        for (int i = 0; i < st.length; i++) {
            if (!st[i].getClassName().equals(Logger.class.getName())) {
                return st[i].getClassName();
            }
        }
        // Only when every frame is Logger's is the logger named "root".
        return "root";
    }

    public static Logger getLogger() {
        // Each call makes a new wrapper; log4j returns the same underlying logger for the same
        // name.
        return getLogger(callerName());
    }

    public static Logger getLogger(Class c) {
        return getLogger(c.getName());
    }

    public static Logger getLogger(String name) {
        return new Logger(org.apache.log4j.Logger.getLogger(name));
    }

    public boolean isDebugEnabled() {
        return log.isDebugEnabled();
    }

    public void setLevel(Level level) {
        // Changes the shared log4j logger, so every wrapper of the same name sees the new level.
        log.setLevel(level);
    }

    public void debug(Object msg) {
        log.debug(msg);
    }

    public void debug(Object msg, Throwable t) {
        log.debug(msg, t);
    }

    public void info(Object msg) {
        log.info(msg);
    }

    public void info(Object msg, Throwable t) {
        log.info(msg, t);
    }

    /** Logs the message at info level with the stack of the place it was called from. */
    public void infoWhere(Object msg) {
        // The Throwable is never thrown; it only carries the stack trace into the log.
        log.info(msg, new Throwable("logged from"));
    }

    public void warn(Object msg) {
        log.warn(msg);
    }

    public void warn(Object msg, Throwable t) {
        log.warn(msg, t);
    }

    public void error(Object msg) {
        log.error(msg);
    }

    public void error(Object msg, Throwable t) {
        log.error(msg, t);
    }

    public void fatal(Object msg) {
        log.fatal(msg);
    }

    public void fatal(Object msg, Throwable t) {
        log.fatal(msg, t);
    }
}
