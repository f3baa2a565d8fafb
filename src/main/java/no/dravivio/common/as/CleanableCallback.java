package no.dravivio.common.as;

/**
 * A callback that can remove itself from the service it was given to.
 */
public interface CleanableCallback {

    /** Gives the callback the service that holds it. */
    public void setCleanup(CallbackCleanup cleanup);

    /** Removes the callback from the service given in setCleanup. */
    public void doCleanup();
}
