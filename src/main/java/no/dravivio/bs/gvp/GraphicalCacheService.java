package no.dravivio.bs.gvp;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import no.dravivio.bs.BSLookup;
import no.dravivio.common.DirectoryView;
import no.dravivio.common.ICleanUp;
import no.dravivio.common.Logger;
import no.dravivio.common.as.DefaultBaseService;
import no.dravivio.common.as.ServiceLocator;
import no.dravivio.common.db.IDataview;
import no.dravivio.common.db.IStorage;
import no.dravivio.common.db.Storage;
import no.dravivio.common.msg.CommunicationException;
import no.dravivio.common.msg.DatabaseException;
import no.dravivio.im.IMLookup;
import no.dravivio.mgt.notification.DBResourceModNotification;
import no.dravivio.mgt.notification.Notification;
import no.dravivio.mgt.notification.NotificationHandler;
import no.dravivio.mgt.notification.NotificationListener;
import no.dravivio.mgt.notification.NotificationType;
import no.dravivio.mgt.notification.filter.TypeFilter;

/**
 * The GraphicalCacheService holds the information that is needed by the GVP.
 */
public class GraphicalCacheService extends DefaultBaseService implements ICleanUp, NotificationListener {

    private static final Logger log = Logger.getLogger();
    /**
     * Holds one LinkedHashMap per storage id, keyed by path; all reads and writes of the inner
     * maps are meant to happen while holding this map's monitor.
     */
    private Map cache = new HashMap();
    private boolean enabled = false;
    private int maxMaps;
    private int maxTemplates;
    private int maxImages;

    public static final String DS_MAP = "map";
    public static final String DS_IMAGE = "image";
    public static final String DS_TEMPLATE = "template";

    /**
     * Initiates the GraphicalCacheSevice.
     * @param profile the profile for the service
     */
    public void init(Properties profile) {
        super.init(profile);

        // Only the exact string "true" turns the cache on; any other value, including "TRUE",
        // leaves it off and get() always goes to storage.
        enabled = profile.getProperty("graphicalCache.enabled", "false").equals("true");

        if (enabled) {
            // The limits are parsed only when the cache is enabled, so they stay 0 otherwise; a
            // non-numeric value makes parseInt throw out of init.
            maxMaps = Integer.parseInt(profile.getProperty("graphicalCache.maxMaps", "30"));
            maxTemplates = Integer.parseInt(profile.getProperty("graphicalCache.maxTemplates", "100"));
            maxImages = Integer.parseInt(profile.getProperty("graphicalCache.maxImages", "15"));
        }

    }

    /**
     * Loads up the information into the cache
     */
    public void startup() {
        // Failures while touching the storage views are only logged, so startup still registers
        // the notification listener and completes.
        try {
            BSLookup.getGVPMBean();
            DirectoryView dv = Storage.getDirectoryView(DS_MAP);
            dv.getResources(dv.getRoot());
            dv = Storage.getDirectoryView(DS_IMAGE);
            dv = Storage.getDirectoryView(DS_TEMPLATE);
            dv.getResources(dv.getRoot());
        } catch (Exception e) {
            log.warn("Some problems during initialization of graphical cache", e);
        }

        ServiceLocator sl = ServiceLocator.getInstance();
        NotificationHandler handler = (NotificationHandler) sl.lookup("ClientNotificationHandler", true);
        // Listens for type 32 notifications; handleNotification casts each one to
        // DBResourceModNotification, so the filter must only pass that kind.
        handler.addNotificationListener(this, new TypeFilter(NotificationType.NT_DB_RES_MOD), null);

        super.startup();
    }

    public void shutdown() {
        super.shutdown();
    }

    /**
     * Returns "GraphicalCache[#mapsXX,#templatesXX,#imagesXX]"
     * @return GraphicalCache[#mapsXX,#templatesXX,#imagesXX]
     */
    public String toString() {
        // The inner maps are created lazily by add(), so a missing one counts as zero entries.
        int numMaps = entryCount(DS_MAP);
        int numTemplates = entryCount(DS_TEMPLATE);
        int numImages = entryCount(DS_IMAGE);
        return "GraphicalCache[#maps" + numMaps + ",#templates" + numTemplates + ",#images" + numImages + "]";
    }

    private int entryCount(String storageId) {
        Map entryMap = (Map) cache.get(storageId);
        return entryMap == null ? 0 : entryMap.size();
    }

    /**
     *  Returns the object represented by the storageId an path.
     * @param storageId of the current object
     * @param path to the object
     * @return Object, the object represented by the storageId an path.
     */
    private Object getFromServer(String storageId, String path) {
        Object value = null;
        try {
            IStorage storage = Storage.getInstance();
            IDataview dataview = storage.getDataview(storageId);
            value = dataview.get(path);
            return value;
        } catch (DatabaseException e) {
            // The DatabaseException is turned into a CommunicationException, so callers see an
            // unchecked failure and the original cause is not attached.
            throw new CommunicationException("Could not communicate with storage system. Datasource=" + storageId + " path=" + path);
        }
    }

    /**
     * Returns the object represented by the storageId an path if it is a cache hit.
     * If not, it will get it drom the server(storage) and add it to the cache.
     * @param storageId of the current object
     * @param path to the object
     * @return Object, the object represented by the storageId an path.
     */
    public Object get(String storageId, String path) {

        Object value = null;

        // The cache is checked under the lock, but the storage fetch happens outside it, so two
        // threads missing on the same path may both fetch and the later add overwrites the earlier
        // value.
        if (enabled) {
            synchronized (cache) {
                Map entryMap = (Map) cache.get(storageId);
                if (entryMap != null) {
                    // Makes room before the new entry goes in; this runs on the lookup, so a miss
                    // evicts even if the storage fetch later fails or returns null.
                    validateCacheSize(storageId, path);
                    value = entryMap.get(path);
                }
            }
            // A cached null cannot be told apart from a miss, but add() never stores null, so null
            // here always means a storage fetch.
            if (value == null) {
                if (log.isDebugEnabled())
                    log.debug("GET from TMNSERVER, storage=" + storageId + " path=" + path);
                value = getFromServer(storageId, path);
                if (enabled) {
                    synchronized (cache) {
                        add(storageId, path, value);
                    }
                }
            } else {
                if (log.isDebugEnabled())
                    log.debug("GET from CACHE, storage=" + storageId + " path=" + path);
            }
        } else {
            value = getFromServer(storageId, path);
        }
        return value;
    }

    /**
     * Removes the oldest item from the cache, if nesecarry
     * @param storageId of the item that is requested
     * @param path to the item that is requested
     */
    private void removeOldest(String storageId, String path) {
        // Evicts the first value in iteration order, which for the LinkedHashMap from add() is the
        // earliest inserted, since re-puts keep the original position.
        Map entryMap = (Map) cache.get(storageId);
        if (entryMap != null) {
            // An existing path replaces in place and needs no eviction; an empty map would make
            // next() throw, but callers only get here when size is at or above the limit.
            if (!entryMap.containsKey(path)) {
                Iterator it = entryMap.values().iterator();
                it.next();
                it.remove();
            }
        }
    }

    /**
     * Removes an item from the cache
     * @param storageId of the item than shall be removed
     * @param path to the item that shall be removed
     */
    public void remove(String storageId, String path) {
        // Unlike get(), this does not take the cache lock, so callers running alongside other
        // threads must synchronize on the cache themselves.
        Map entryMap = (Map) cache.get(storageId);
        if (entryMap != null) {
            Object value = entryMap.get(path);
            if (value != null) {
                entryMap.remove(path);
                if (log.isDebugEnabled())
                    log.debug("Removed: " + storageId + "://" + path + " from the cache");
            } else {
                if (log.isDebugEnabled())
                    log.debug(storageId + "://" + path + " wasn't in the cache...");
            }
        }
    }

    /**
     * Checks if a new item is goint to enter the cache and checks if the cache isn't to big.
     * Removes the oldest if necessary
     * @param storageId of the item that is requested
     * @param path to the item that is requested
     */
    private void validateCacheSize(String storageId, String path) {
        Map entryMap = (Map) cache.get(storageId);
        if (entryMap != null) {
            if (!entryMap.containsKey(path)) {
                // Eviction triggers at size >= limit, so after the new add the map holds at most
                // the limit; for example with maxImages 15, the 16th distinct image evicts the
                // oldest first.
                if ((storageId.equals(DS_MAP) && entryMap.size() >= maxMaps)
                    || (storageId.equals(DS_TEMPLATE) && entryMap.size() >= maxTemplates)
                    || (storageId.equals(DS_IMAGE) && entryMap.size() >= maxImages)) {
                    removeOldest(storageId, path);
                }
            }
        }

    }

    /**
     * Adds an item to the cache.
     * @param storageId of the item
     * @param path to the item
     * @param value the data of the object from the datasource
     */
    private void add(String storageId, String path, Object value) {
        // Null values are never stored, which keeps the "null means miss" rule in get() valid.
        if (value == null) return;
        Map entryMap = (Map) cache.get(storageId);
        if (entryMap == null) {
            // LinkedHashMap keeps insertion order, which removeOldest relies on to find the oldest
            // entry.
            entryMap = new LinkedHashMap();
            cache.put(storageId, entryMap);
        }
        entryMap.put(path, value);
    }

    public void cleanUp() {
        IMLookup.getClientSideNotificationHandler().removeNotificationListener(this);
    }

    public void handleNotification(Notification notif, Object handback) {
        DBResourceModNotification modNot = (DBResourceModNotification) notif;
        switch (modNot.getState()) {
            // States 1 and 2 invalidate the cached entry so the next get() reloads it from
            // storage; other states are ignored.
            case DBResourceModNotification.RESOURCE_MODIFIED:
            case DBResourceModNotification.RESOURCE_DELETED:
                {
                    if (log.isDebugEnabled())
                        log.debug("Graphical Cache update " + modNot.getResourceName());
                    synchronized (cache) {
                        String fullPath = modNot.getResourceName();
                        int idx = fullPath.indexOf("/");
                        if (idx != -1) {
                            // Keeps the text before the slash minus its last character; for
                            // "map:/a/b" idx is 4 and storageId is "map", path is "a/b".
                            String storageId = fullPath.substring(0, idx - 1);
                            // Everything after the first slash is the path key, matching the key
                            // used by get().
                            String path = fullPath.substring(idx + 1, fullPath.length());
                            if (storageId != null && path != null) {
                                Map entryMap = (Map) cache.get(storageId);
                                if (entryMap != null)
                                    entryMap.remove(path);
                            }
                        }
                    }
                    break;
                }
            default :
                {
                    break;
                }
        }
    }

    /**
     * Each element must be a Notification; a wrong type causes a ClassCastException and stops
     * processing of the remaining elements.
     */
    public void handleNotifications(List notifications, Object handback) {
        Iterator it = notifications.iterator();
        while (it.hasNext()) {
            handleNotification((Notification) it.next(), handback);
        }
    }
}
