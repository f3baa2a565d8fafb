package no.dravivio.common.config;

import java.util.Collection;

/**
 * Configuration entries of one id and type, read from <code>&lt;id&gt;.&lt;type&gt;.xml</code>.
 * Entries not defined in the container are inherited from the containers it includes.
 */
public interface ConfigContainer<T> {

    /** @return the entry of the key, with inheritance resolved, or null */
    public T get(Object key);

    /**
     * The id, type and extension of the container; its file name is built from them.
     */
    public SourceId getId();

    /** @return the entries defined in this container */
    public Collection<T> values();

    /** @return the containers this container includes, in include order */
    public Collection<ConfigContainer<T>> getIncluded();

    /** @return the containers that include this container */
    public Collection<ConfigContainer<T>> getIncluding();
}
