/*
 * Interface through which listeners subscribe to and unsubscribe from resource modification
 * events.
 */
package no.dravivio.common.db;

/**
 * Source of resource modification events.
 */
public interface IResourceModificationProvider {

    public void addResourceModificationListener(IResourceModificationListener listener);

    public void removeResourceModificationListener(IResourceModificationListener listener);
}
