package no.dravivio.common.config;

import java.io.File;
import java.lang.reflect.Constructor;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import no.dravivio.common.Logger;

/**
 * The containers of one type. A container is created on first request: from its file
 * <code>&lt;root&gt;/&lt;id&gt;.&lt;type&gt;.xml</code>, read at once by a new loader of the
 * type, or empty when asked to create it. Listeners are told when any container of the
 * type is read again.
 */
public class ConfigTypeManagerImpl<C extends ConfigContainer> extends AbstractConfigContainer implements
        ConfigTypeManager<C> {

    private static Logger log = Logger.getLogger();

    private static final String EXT = "xml";

    private final String type;
    private final File rootDir;
    private final Class<? extends XmlConfigLoader> loaderClass;
    private final Class<? extends ConfigContainerImpl> containerClass;

    /**
     * Guarded by this. Kept in creation order, which getContainers returns.
     */
    private final Map<String, C> containers = new LinkedHashMap<String, C>();

    /** A type manager with no files: its containers are created empty. */
    public ConfigTypeManagerImpl(String type) {
        this(type, null, null, ConfigContainerImpl.class);
    }

    /**
     * @param type the type
     * @param rootDir the folder of the files, null for none
     * @param loaderClass the loader of the files, null if the type has no files
     * @param containerClass the class of the containers
     */
    public ConfigTypeManagerImpl(String type, File rootDir, Class<? extends XmlConfigLoader> loaderClass,
            Class<? extends ConfigContainerImpl> containerClass) {
        this.type = type;
        // Without a loader the root is dropped, so the type never finds a file and only creates
        // empty containers.
        this.rootDir = loaderClass == null ? null : rootDir;
        this.loaderClass = loaderClass;
        this.containerClass = containerClass;
    }

    public C getContainer(String id) {
        return getContainer(id, false);
    }

    public C getContainer(String id, boolean create) {
        C cont;
        ConfigSource source = null;
        // Lookup and creation under one lock, so two threads never create two containers of one
        // id.
        synchronized (this) {
            cont = containers.get(id);
            if (cont != null) {
                return cont;
            }
            SourceId sid = new SourceId(id, type, EXT);
            File file = rootDir == null ? null : new File(rootDir, sid.getFileName());
            // A folder or a missing path counts as no file.
            if (file != null && file.isFile()) {
                source = new ConfigSource(sid, file);
            } else if (!create) {
                return null;
            }
            cont = newContainer(sid, source);
            // Registered before it is read, so includes reached during the read find it instead of
            // creating another. The read runs outside this lock, so reading one file does not
            // block requests for other ids.
            containers.put(id, cont);
        }
        // A container created empty has no source and is never read.
        if (source != null) {
            ((ConfigContainerImpl) cont).ensureInitialized();
        }
        return cont;
    }

    public C getContainer(String id, String version, boolean create) {
        C cont = null;
        if (version != null) {
            // E.g. ("base", "2", true) first looks for "base_2" without creating it, then falls
            // back to "base", created if asked.
            cont = getContainer(id + "_" + version, false);
        }
        return cont != null ? cont : getContainer(id, create);
    }

    public Set<C> getContainers() {
        // Requests every file first, so containers with a file that were never asked for are
        // included too.
        for (SourceId sid : getSourceIds()) {
            getContainer(sid.getId(), false);
        }
        synchronized (this) {
            return new LinkedHashSet<C>(containers.values());
        }
    }

    public Set<SourceId> getSourceIds() {
        Set<SourceId> ids = new LinkedHashSet<SourceId>();
        // E.g. type "mbeans": "core.mbeans.xml" gives id "core". A file named only ".mbeans.xml"
        // is skipped by the length check.
        String suffix = "." + type + "." + EXT;
        // list() gives null when the folder is missing or is not a folder, which yields an empty
        // set.
        String[] names = rootDir == null ? null : rootDir.list();
        if (names != null) {
            // Sorted, because list() returns names in no given order.
            Arrays.sort(names);
            for (int i = 0; i < names.length; i++) {
                if (names[i].endsWith(suffix) && names[i].length() > suffix.length()) {
                    ids.add(new SourceId(names[i].substring(0, names[i].length() - suffix.length()), type, EXT));
                }
            }
        }
        return ids;
    }

    /** Creates a container by its (SourceId) constructor, else its no-argument one. */
    private C newContainer(SourceId sid, ConfigSource source) {
        ConfigContainerImpl cont;
        try {
            Constructor<? extends ConfigContainerImpl> ctor;
            try {
                ctor = containerClass.getConstructor(SourceId.class);
                cont = ctor.newInstance(sid);
            } catch (NoSuchMethodException e) {
                cont = containerClass.newInstance();
            }
        } catch (Exception e) {
            throw new IllegalStateException("Unable to create " + type + " container " + sid.getId(), e);
        }
        // Run after construction: manager, id and source are set here whatever the constructor
        // did.
        cont.setup(this, sid, source);
        return (C) cont;
    }

    /** Reads a container from its file with a new loader of the type. */
    void load(ConfigContainerImpl container) {
        try {
            // A new loader for each file, since a loader holds the container it is reading.
            XmlConfigLoader loader = loaderClass.newInstance();
            loader.load(container);
        } catch (Exception e) {
            // Only logged: init still marks the container as read.
            log.error("Failed reading " + container.getSource(), e);
        }
    }

    public String toString() {
        return "ConfigTypeManager " + type;
    }
}
