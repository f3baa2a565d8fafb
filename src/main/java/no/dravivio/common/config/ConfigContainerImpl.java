package no.dravivio.common.config;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Config container kept in memory. A container of a type manager is read from its file
 * by the type's loader the first time it is used, and again on init(). Entries not
 * defined here are looked up in the included containers, or resolved by the entity
 * resolver when one is set.
 */
public class ConfigContainerImpl<T> extends AbstractConfigContainer implements ConfigContainer<T> {

    private SourceId id;
    private ConfigSource source;
    private ConfigTypeManagerImpl manager;

    /**
     * Kept in the order added, so values() and keySet() follow the order of the file. Iterating
     * the map needs a lock on it, as values() takes.
     */
    private final Map<String, T> entries = Collections.synchronizedMap(new LinkedHashMap<String, T>());
    private final List<ConfigContainer<T>> included = new ArrayList<ConfigContainer<T>>();
    private final List<ConfigContainer<T>> including = new ArrayList<ConfigContainer<T>>();
    private ConfigEntityResolver<T> resolver;

    /**
     * Volatile so ensureInitialized can skip the lock once the container has been read.
     */
    private volatile boolean initialized = false;
    /**
     * Read and written only while holding this container's lock.
     */
    private boolean loading = false;

    public ConfigContainerImpl() {
    }

    public ConfigContainerImpl(SourceId id) {
        this.id = id;
    }

    public ConfigContainerImpl(ConfigSource source) {
        this.source = source;
        this.id = source.getId();
    }

    /** Called by the type manager that creates the container. */
    void setup(ConfigTypeManagerImpl manager, SourceId id, ConfigSource source) {
        this.manager = manager;
        this.id = id;
        this.source = source;
    }

    public SourceId getId() {
        return id;
    }

    /** @return the file the container is read from, null if it has none */
    public ConfigSource getSource() {
        return source;
    }

    /** @return the type manager of the container, null if it was created on its own */
    public ConfigTypeManagerImpl getManager() {
        return manager;
    }

    /**
     * Reads the container from its file unless it has been read.
     * @return true if the container has been read, false while it is being read
     */
    public boolean ensureInitialized() {
        // Checked again under the lock, so two threads never read the file twice.
        if (!initialized) {
            synchronized (this) {
                if (!initialized && !loading) {
                    init();
                }
                // False only when the reading thread re-enters during its own read, since the lock
                // is reentrant. Other threads wait on the lock until the read ends.
                return !loading;
            }
        }
        return true;
    }

    /**
     * Reads the container from its file, after clearing it and its includes. Listeners are told when the
     * container had been read before.
     */
    public synchronized void init() {
        if (loading) {
            return;
        }
        // Taken before the read: the first read fires no update event.
        boolean reload = initialized;
        loading = true;
        try {
            if (manager != null && source != null) {
                // Entries and includes are dropped before reading again. Otherwise include tags in
                // the file would add the same parents a second time.
                clear();
                for (ConfigContainer<T> parent : getIncluded()) {
                    synchronized (((ConfigContainerImpl<T>) parent).including) {
                        ((ConfigContainerImpl<T>) parent).including.remove(this);
                    }
                }
                synchronized (included) {
                    included.clear();
                }
                // A failure is logged by the manager and not thrown. The container keeps whatever
                // entries were read before it.
                manager.load(this);
            }
        } finally {
            // In finally, so a file that fails to read counts as read and is not read again on
            // every access.
            initialized = true;
            loading = false;
        }
        // Fired while this container's lock is still held. The container's and the type manager's
        // listeners get the same event.
        if (reload) {
            ConfigUpdateEvent evt = new ConfigUpdateEvent(this);
            fireConfigUpdated(evt);
            if (manager != null) {
                manager.fireConfigUpdated(evt);
            }
        }
    }

    /** Removes all entries. */
    public void clear() {
        entries.clear();
        if (resolver != null) {
            // Cached resolutions are dropped with the entries they were made from.
            resolver.clear();
        }
    }

    public void add(String key, T value) {
        entries.put(key, value);
    }

    public T remove(String key) {
        if (resolver != null) {
            resolver.remove(key);
        }
        return entries.remove(key);
    }

    public boolean containsKey(String key) {
        // Only entries defined here count, not inherited ones.
        ensureInitialized();
        return entries.containsKey(key);
    }

    /**
     * @return the entry of the key, resolved by the entity resolver if set, else the entry
     *         defined here or in the first included container that has it
     */
    public T get(Object key) {
        ensureInitialized();
        if (resolver != null) {
            // With a resolver the included containers are not searched here. The resolver gets the
            // defined entry (or null) and does the inheriting.
            return resolver.resolve(key, entries.get(key), this);
        }
        T ent = entries.get(key);
        if (ent == null) {
            // Searched in include order, and the first match wins. Each included container
            // searches its own includes before the next one is tried.
            for (ConfigContainer<T> cont : getIncluded()) {
                ent = cont.get(key);
                if (ent != null) {
                    break;
                }
            }
        }
        return ent;
    }

    /**
     * @return the entry defined here for the key, resolved by the given resolver; with a
     *         null resolver the entry as defined
     */
    public T get(Object key, ConfigEntityResolver<T> res) {
        ensureInitialized();
        T ent = entries.get(key);
        return res == null ? ent : res.resolve(key, ent, this);
    }

    public Set<String> keySet() {
        ensureInitialized();
        // The map's own synchronized view: later changes show through it, and iterating it needs a
        // lock on the map.
        return entries.keySet();
    }

    /** @return a list of the entries defined here, which the caller may change (the entries stay) */
    public Collection<T> values() {
        ensureInitialized();
        // Copied under the map's lock, which iterating a synchronized map requires.
        synchronized (entries) {
            return new ArrayList<T>(entries.values());
        }
    }

    /** @return iterator of the entries defined here */
    public Iterator<T> iterator() {
        return values().iterator();
    }

    public ConfigEntityResolver<T> getEntityResolver() {
        return resolver;
    }

    public void setEntityResolver(ConfigEntityResolver<T> resolver) {
        this.resolver = resolver;
    }

    /**
     * Includes a container: its entries are inherited by this one. A container included
     * without a resolver gets a new one of this container's kind.
     */
    public void addParent(ConfigContainerImpl<T> parent) {
        synchronized (included) {
            included.add(parent);
        }
        synchronized (parent.including) {
            parent.including.add(this);
        }
        // The parent gets a new resolver of its own, so cached resolutions are not shared. A
        // parent that already has one keeps it.
        if (resolver != null && parent.getEntityResolver() == null) {
            parent.setEntityResolver(resolver.getInstance());
        }
    }

    public Collection<ConfigContainer<T>> getIncluded() {
        synchronized (included) {
            return new ArrayList<ConfigContainer<T>>(included);
        }
    }

    public Collection<ConfigContainer<T>> getIncluding() {
        synchronized (including) {
            return new ArrayList<ConfigContainer<T>>(including);
        }
    }

    public String toString() {
        // A container without an id shows as "null".
        return String.valueOf(id);
    }
}
