package no.dravivio.common;

/**
 * IStatusFeedback for when nobody follows the status: it is dropped.
 */
public class StatusDrain extends StatusFeedbackSink {

    public StatusDrain() {
        // A null logger makes every status call do nothing.
        super(null);
    }
}
