/*
 * Declares a single shutdown callback that receives a ManagedResource.
 */
package no.dravivio.mgt;

public interface ShutdownListener {

    public void shutdown(ManagedResource r);

}
