package no.dravivio.bs.gvp;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import no.dravivio.common.StringUtil;
import no.dravivio.common.config.ConfigContainer;
import no.dravivio.common.config.ConfigContainerImpl;
import no.dravivio.common.config.ConfigManager;
import no.dravivio.common.config.ConfigTypeManager;
import no.dravivio.mgt.MOID;

/**
 * Factory for variable resolvers.
 * Default resolvers are registered during class initialization.
 */
public class VariableResolverFactory {

    // Map variablename->resolver
    private static final Map resolverMap = new HashMap();

    // Default resolvers
    static {
        // Built-in resolvers for SLOT, RID, PORT and CLASS. Resolvers added later by loadConfig
        // under the same names replace these, after a duplicate warning.
        addResolver(new Slot());
        addResolver(new Rid());
        addResolver(new Port());
        addResolver(new Classname());
    }

    /**
     * Gets the variableresolver registered for this name.
     * @param variableName The resolver variable name.
     * @return A VariableResolver or null if no resolver is registered for this variable
     * name.
     */
    public static VariableResolver getVariableResolver(String variableName) {
        // Names are case sensitive, so "slot" does not find the SLOT resolver.
        return (VariableResolver)resolverMap.get(variableName);
    }

    /**
     * Register a resolver.
     * @param resolver The resolver to add.
     */
    public static void addResolver(VariableResolver resolver) {
        // A duplicate only logs a warning and does not stop registration. The put below replaces
        // the earlier resolver, so the last one registered wins.
        if(resolverMap.containsKey(resolver.getVariableName())) {
            GVProvider.log.warn("Duplicate resolver for variable : " +
                            resolver.getVariableName());
        }
        resolverMap.put(resolver.getVariableName(),resolver);
    }

    /**
     * Registers the resolvers of all variable resolver configuration containers.
     */
    public static void loadConfig() {
        // Resolvers are registered in the iteration order of the container set. Between containers
        // that define the same name, that order decides which one is kept.
        Set ccSet = getConfigContainers();
        // Iterate resolvers
        Iterator iter = ccSet.iterator();
        while(iter.hasNext()) {
            ConfigContainer cc = (ConfigContainer)iter.next();
            List resolverList = (List)cc.get(VariableResolverLoader.RESOLVER_LIST);
            // Containers whose XML had no varresolver tags have no list and are skipped.
            if(resolverList == null) { continue; }
            Iterator it = resolverList.iterator();
            while(it.hasNext()) {
                VariableResolver resolver = (VariableResolver)it.next();
                addResolver(resolver);
            }
        }
    }

    /**
     * Gets all VariableResolver configuration containers.
     * @return a Set containing ConfigContainer.
     */
    private static Set getConfigContainers() {
        ConfigManager cm = ConfigManager.Default.lookup();
        // Every container of the "varresolver" type is read, and each is expected to be a
        // ConfigContainerImpl.
        ConfigTypeManager typeManager = cm.getTypeManager("varresolver");
        Set s = typeManager.getContainers();
        // Intialize ConfigContainers
        Iterator iter = s.iterator();
        while(iter.hasNext()) {
            ConfigContainerImpl cc = (ConfigContainerImpl)iter.next();
            // Containers are initialized here, before loadConfig reads RESOLVER_LIST from them.
            cc.init();
        }
        return s;
    }

    /**
     * Variableresolver for the CLASS variable.
     */
    private static class Classname implements VariableResolver {

        public String getVariableName() { return "CLASS"; }

        /**
         * The context must be a MOID, otherwise a ClassCastException is thrown.
         */
        public Object resolve(Object o) {
            MOID moid = (MOID)o;
            return moid.getClassname();
        }

    }

    /**
     * Variableresolver for the PORT variable.
     */
    private static class Port implements VariableResolver {

        public String getVariableName() { return "PORT"; }

        public Object resolve(Object context) {
            MOID moid = (MOID)context;
            String oid = moid.getObjectId().getId();
            // Returns null when no ':' position is found, or when no '.' follows it.
            int idx = StringUtil.indexOf(oid, ':', 1);
            if(idx == -1) { return null; }
            int start = oid.indexOf('.', idx);
            if(start == -1) { return null; }
            // The port is the text between the first '.' at or after idx and the next '.', or the
            // end of the id. For example, with idx at the ':' of "a:3.7.2", the port is "7".
            start++;
            int end = oid.indexOf('.', start);
            String port = null;
            if (end == -1) {
                port = oid.substring(start);
            } else {
                port = oid.substring(start,end);
            }
            return port;
        }

    }

    /**
     * Variableresolver for the RID variable.
     */
    private static class Rid implements VariableResolver {

        public String getVariableName() { return "RID"; }

        public Object resolve(Object context) {
            MOID moid = (MOID)context;
            // Returns the id of the resource part of the MOID, with no parsing.
            return moid.getResourceId().getId();
        }

    }

    /**
     * Variableresolver for the SLOT variable.
     */
    private static class Slot implements VariableResolver {
        public String getVariableName() { return "SLOT"; }

        public Object resolve(Object context) {
            MOID moid = (MOID)context;
            String oid = moid.getObjectId().getId();
            // Returns null when no ':' position is found.
            int start = StringUtil.indexOf(oid, ':', 1);
            if(start == -1) { return null; }
            // The slot runs from just past that ':' up to the next '.', or to the end of the id.
            // For example, with start at the ':' of "a:3.7.2", the slot is "3".
            start++;
            int end = oid.indexOf('.', start);
            String slot = null;
            if (end == -1) {
                slot = oid.substring(start);
            } else {
                slot = oid.substring(start,end);
            }
            return slot;
        }
    }

}
