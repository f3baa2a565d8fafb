package no.dravivio.common;

/**
 * A job run on an OpThread.
 */
public abstract class Operation {

    public static final Boolean SUCCESS = Boolean.TRUE;
    public static final Boolean ERROR = Boolean.FALSE;

    private boolean cancelled = false;

    /**
     * Does the work.
     * @return the result, such as SUCCESS or ERROR
     */
    public abstract Object execute();

    /** Asks the operation to stop; the operation polls isCancelled(). */
    public void cancel() {
        // Only sets a flag. execute must poll isCancelled, and the flag stays set once raised.
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
