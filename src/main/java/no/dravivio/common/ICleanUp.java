package no.dravivio.common;

/**
 * Implemented by objects that hold resources (threads, listeners, subscriptions)
 * to be released when their owner goes away.
 */
public interface ICleanUp {

    /**
     * OpThread ends its thread here, dropping its waiting operations.
     */
    public void cleanUp();
}
