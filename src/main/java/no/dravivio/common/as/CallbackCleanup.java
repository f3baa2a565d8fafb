package no.dravivio.common.as;

/**
 * Holder of callbacks that forgets a callback when the callback asks for cleanup.
 */
public interface CallbackCleanup {

    /**
     * Called from CleanableCallback.doCleanup with the callback to forget.
     */
    public void removeCallback(CleanableCallback callback);
}
