package no.dravivio.common.db;

/**
 * Receives the modifications of stored resources.
 */
public interface IResourceModificationListener {

    /**
     * Called on the notifying thread; ResourceNotificationHub logs a RuntimeException thrown here
     * and carries on.
     */
    public void resourceModified(ResourceModificationEvent event);
}
