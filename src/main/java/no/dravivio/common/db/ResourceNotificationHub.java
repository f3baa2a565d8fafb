/*
 * Process-wide relay that passes each resource modification event on to every registered listener.
 * The add and remove methods change the shared listener list under the hub's lock. Delivery takes
 * a snapshot of that list under the same lock and then calls the listeners outside it. This way a
 * listener may add or remove listeners while it is being notified, without disturbing the loop in
 * progress.
 */
package no.dravivio.common.db;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import no.dravivio.common.Logger;

/**
 * Passes the modifications of stored resources on to the listeners of the process.
 */
public class ResourceNotificationHub implements IResourceModificationProvider, IResourceModificationListener {
    private static Logger log = Logger.getLogger(ResourceNotificationHub.class);
    private static ResourceNotificationHub instance;

    private List<IResourceModificationListener> listeners = new ArrayList<IResourceModificationListener>();

    /**
     * Creates the single hub on first use; being synchronized, concurrent first calls all get the
     * same instance.
     */
    public static synchronized ResourceNotificationHub getInstance() {
        if (instance == null) {
            instance = new ResourceNotificationHub();
        }
        return instance;
    }

    public synchronized void addResourceModificationListener(IResourceModificationListener listener) {
        // A listener that is already registered is skipped, so it is not notified twice for one
        // event.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void removeResourceModificationListener(IResourceModificationListener listener) {
        listeners.remove(listener);
    }

    /**
     * Tells every listener of the modification; a failing listener does not stop the others.
     */
    public void resourceModified(ResourceModificationEvent event) {
        List<IResourceModificationListener> copy;
        synchronized (this) {
            copy = new ArrayList<IResourceModificationListener>(listeners);
        }
        for (Iterator<IResourceModificationListener> i = copy.iterator(); i.hasNext();) {
            try {
                i.next().resourceModified(event);
            } catch (RuntimeException e) {
                log.error("Resource modification listener failed for " + event.getResourceName(), e);
            }
        }
    }
}
