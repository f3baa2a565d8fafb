/*
 * Maps loader type names to implementation classes. The classes are found once, when this class
 * loads, by scanning classpath jars that match ".*imcommon.*.jar" for implementers of
 * TransientTableDataLoader and reading each class's static "types" String array. Each lookup
 * creates a fresh instance of the registered class through its no-argument constructor. getLoader
 * then initialises that instance with the type and source, while getColumnType queries it without
 * calling init. The registry becomes unmodifiable at the end of the static block and is shared by
 * all callers.
 */
package no.dravivio.im.mgttable.loader;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import no.dravivio.common.Logger;
import no.dravivio.common.util.ClassUtil;
import no.dravivio.mgt.MOID;

/**
 * Loader fabric.
 */
public final class Loaders {

	/**
	 * Returns a loader for the given type and source. 
	 * 
	 * @param type
	 * @param source
	 * @return The loader.
	 * @throws IllegalArgumentException If no loader was found for the given type.
	 */
    public final static TransientTableDataLoader getLoader(String type, MOID source) {
        // getLoaderInstance throws for an unregistered type and returns null when instantiation
        // fails, and that null case also ends in the IllegalArgumentException below.
        TransientTableDataLoader rc = getLoaderInstance(type);
        if (null != rc) {
            rc.init(type, source);
            return rc;
        }
        throw new IllegalArgumentException("Unknown type: " + type);
    }
    /**
     * Declared before the static block because static initialisers run in textual order, and the
     * block logs through this field.
     */
    private static Logger log = Logger.getLogger();
    /**
     * Maps a type name to its Class, and is replaced by an unmodifiable view when the static block
     * finishes.
     */
    private static Map loaderClasses = new HashMap();
    

    static {
        try {
            List impls = ClassUtil.getImplementorsInClasspath(
                    ".*imcommon.*.jar", TransientTableDataLoader.class.getName());
            // When no implementers are found, the effective classpath is logged one entry per
            // line, and registration then runs over the empty list.
            if (impls.isEmpty()) {
                StringBuffer sb = new StringBuffer();
                List cp = ClassUtil.getEffectiveClasspath();
                Iterator iter = cp.iterator();
                while(iter.hasNext()) {
                    File f = (File) iter.next();
                    sb.append(f.getAbsolutePath());
                    if (iter.hasNext()) {
                        sb.append("\n");
                    }
                }
                
                log.error("No implementers of "+
                        TransientTableDataLoader.class.getName()+" found!\n" +
                        "Effective Classpath:\n" +sb.toString());
            }
            Iterator iter = impls.iterator();
            while (iter.hasNext()) {
                String impl = (String) iter.next();
                Class cls = Class.forName(impl);
                if (!cls.isInterface()) {
	                try {
	                    // The field is read with a null target, so it is taken as static; a class
	                    // without it is logged and left unregistered.
	                    Field type = cls.getDeclaredField("types");
	                    String[] typeVal = (String[]) type.get(null);
	                    for (int i = 0; i < typeVal.length; i++) {
	                        // When two classes claim the same type name, the one iterated later
	                        // replaces the earlier one, with a warning.
	                        if (loaderClasses.containsKey(typeVal[i])) {
	                            log.warn("Overwriting entry for type '" +
	                                    typeVal[i] + " ' " +
	                                    "with class " + cls.getName()+
	                                    "(was "+((Class)loaderClasses.get(typeVal[i])).getName()+")");
	                        }
							if (!cls.isInterface()) {	                            
	                            loaderClasses.put(typeVal[i], cls);
							}
	                    }
	                    
	                } catch (SecurityException e) {
	                    log.error("Unable to read 'types' from "+impl,e);
	                }
	                catch (NoSuchFieldException e) {
	                    log.error("No field 'types' in class "+impl+
	                            ", not usable as data loader.",e);
	                }
	                catch (IllegalArgumentException e) {
	                    log.error("IllegalArgumentException",e);
	                }
	                catch (IllegalAccessException e) {
	                    log.error("IllegalAccessException",e);
	                } 
                }
            }
        }
        catch (ClassNotFoundException e) {
            // Raised by Class.forName, this ends the loop, so implementers listed after the
            // failing name stay unregistered.
            log.warn("No implementers of "+
                    TransientTableDataLoader.class.getName()+" found!",e);
        }
        // Runs after the catch as well, so the map is frozen with whatever was registered before
        // any failure.
        loaderClasses = Collections.unmodifiableMap(loaderClasses);
    }

    
    /**
	 * Returns the type for a column for a given loader.
     * @param loaderType The loader type.
     * @param col The column.
	 * @return The type.
	 * @throws IllegalArgumentException If no loader was found for the given type.
	 */
    public static String getColumnType(String loaderType, String col) {
        String rc = null;
        TransientTableDataLoader ldr = getLoaderInstance(loaderType);
        rc = ldr.getColumnType(loaderType, col);
        return rc;
    }
    
    private static TransientTableDataLoader getLoaderInstance(String loaderType) {
        TransientTableDataLoader rc = null;
        Class clazz = (Class)loaderClasses.get(loaderType);
        if (null != clazz) {
            try {
                // Creates a new instance on each call, so state set by init on one loader is not
                // shared with loaders from other calls.
                rc = (TransientTableDataLoader) clazz.newInstance();
            }
            catch (InstantiationException e) {
                log.error("Failed to instantiate "+clazz.getName(),e);
            }
            catch (IllegalAccessException e) {
                log.error("Failed to instantiate "+clazz.getName(),e);
            }
            
            return rc;
        }
        throw new IllegalArgumentException("Unknown type: " + loaderType);
    }
}
