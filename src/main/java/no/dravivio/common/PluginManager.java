package no.dravivio.common;

import java.io.File;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

import no.dravivio.common.util.ClassUtil;

/**
 * Finds plugins: the concrete classes of a package that implement or extend a base
 * class, each created once with its no-argument constructor.
 */
public class PluginManager {

    private static final Logger log = Logger.getLogger(PluginManager.class);

    private static PluginManager instance = new PluginManager();

    private Map<String, PluginContainer> containers = new HashMap<String, PluginContainer>();

    public static PluginManager getInstance() {
        return instance;
    }

    /**
     * @param name name of the container; a container is made once per name
     * @param baseClass name of the class or interface the plugins implement
     * @param owner name of a class whose class loader loads the plugins, null for this one's
     * @param pkg package of the plugins; "*.x.y" means every package ending in ".x.y"
     */
    public synchronized PluginContainer getPluginContainer(String name, String baseClass, String owner, String pkg) {
        // Cached by name alone; later calls with another base class or package get the first
        // container.
        PluginContainer pc = containers.get(name);
        if (pc != null) {
            return pc;
        }
        pc = new PluginContainer();
        // Stored before scanning, so a failed scan still leaves an empty, cached container.
        containers.put(name, pc);
        try {
            ClassLoader loader = owner == null ? PluginManager.class.getClassLoader()
                    : Class.forName(owner).getClassLoader();
            // Initialize true runs the base class's static initialisers here.
            Class base = Class.forName(baseClass, true, loader);
            // E.g. "*.x.y" gives suffix ".x.y": package "a.x.y" matches, package "x.y" does not.
            String suffix = pkg.startsWith("*") ? pkg.substring(1) : null;
            for (File entry : ClassUtil.getEffectiveClasspath()) {
                for (String cn : ClassUtil.getClassNames(entry)) {
                    // A class in the default package gets the empty package name.
                    String p = cn.lastIndexOf('.') < 0 ? "" : cn.substring(0, cn.lastIndexOf('.'));
                    if (suffix != null ? p.endsWith(suffix) : p.equals(pkg)) {
                        add(pc, cn, base, loader);
                    }
                }
            }
        } catch (ClassNotFoundException e) {
            // Only the owner and base lookups throw this, both before scanning, so the container
            // stays empty.
            log.error("Unable to load plugins " + name, e);
        }
        return pc;
    }

    private void add(PluginContainer pc, String cn, Class base, ClassLoader loader) {
        try {
            // Every class of the package is loaded and initialised, plugin or not.
            Class c = Class.forName(cn, true, loader);
            // Only public, concrete classes assignable to base become plugins; base itself counts
            // if concrete.
            if (base.isAssignableFrom(c) && !c.isInterface() && !Modifier.isAbstract(c.getModifiers())
                    && Modifier.isPublic(c.getModifiers())) {
                pc.add(c.getConstructor().newInstance());
            }
        } catch (NoSuchMethodException e) {
            // A missing no-argument constructor is only logged at debug; other failures warn and
            // skip the class.
            log.debug("No plugin, lacks a constructor without arguments: " + cn);
        } catch (Exception e) {
            log.warn("Unable to create plugin " + cn, e);
        }
    }
}
