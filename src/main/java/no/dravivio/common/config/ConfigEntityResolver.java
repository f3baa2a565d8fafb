package no.dravivio.common.config;

/**
 * Resolves an entry of a container from the entry as defined and the entries it inherits.
 */
public interface ConfigEntityResolver<T> {

    /**
     * @param key the key of the entry
     * @param ent the entry as defined in the container, null if not defined there
     * @param cont the container asked
     * @return the resolved entry, or null
     */
    public T resolve(Object key, T ent, ConfigContainerImpl<T> cont);

    /** @return a new resolver of the same kind, with nothing cached */
    public ConfigEntityResolver<T> getInstance();

    /** Forgets all resolved entries. */
    public void clear();

    /** Forgets the resolved entry of the key. */
    public void remove(Object key);
}
