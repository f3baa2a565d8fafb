package no.dravivio.common.config;

import java.util.Set;

/**
 * The config containers of one type, each read from <code>&lt;id&gt;.&lt;type&gt;.xml</code>
 * in the config root.
 */
public interface ConfigTypeManager<C extends ConfigContainer> {

    /** @return the container of the id, or null if it has no file and was not created */
    public C getContainer(String id);

    /**
     * @param id the container id
     * @param create true to create an empty container if there is none and no file for it
     * @return the container, or null
     */
    public C getContainer(String id, boolean create);

    /**
     * @return the container <code>&lt;id&gt;_&lt;version&gt;</code> if there is one, else as
     *         getContainer(id, create)
     */
    public C getContainer(String id, String version, boolean create);

    /** @return all containers of the type: those with a file and those created */
    public Set<C> getContainers();

    /** @return the ids of the files of the type */
    public Set<SourceId> getSourceIds();
}
