package no.dravivio.common;

/**
 * IStatusFeedback that only logs the status, at debug level, to the given logger (if any).
 */
public class StatusFeedbackSink implements IStatusFeedback {

    private Logger log;

    public StatusFeedbackSink(Logger log) {
        this.log = log;
    }

    public void setStatusText(String status) {
        // With no logger, or debug off, the status is dropped.
        if (log != null && log.isDebugEnabled()) {
            log.debug(status);
        }
    }

    public void setStatusText(String status, int mode) {
        // The mode is ignored.
        setStatusText(status);
    }

    /**
     * Progress is never logged.
     */
    public void setStatusProgress(int value) {
    }
}
