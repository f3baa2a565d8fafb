package no.dravivio.common;

/**
 * Receiver of status text and progress of a running operation.
 */
public interface IStatusFeedback {

    /**
     * StatusFeedbackSink handles this form and the one with a mode alike.
     */
    public void setStatusText(String status);

    /**
     * @param mode kind of message, as defined by the implementation
     */
    public void setStatusText(String status, int mode);

    /**
     * @param value progress in percent
     */
    public void setStatusProgress(int value);
}
