package no.dravivio.mgt.query;

import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

import no.dravivio.common.Logger;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDList;
import no.dravivio.mgt.ManagedResource;
import no.dravivio.mgt.QueryExp;
import no.dravivio.mgt.db.MBeanContainerDB;
import no.dravivio.mgt.relation.RelationNotFoundException;
import no.dravivio.mgt.relation.RelationResult;

/**
 * The LoaderManager is used to register Loader based on classnames. 
 * All loaders registered with a specific query path in the {@link #loaders}
 * map will be used in preference to a registered DB loader.
 */
public class LoaderManager {

    private static Logger log = Logger.getLogger();


    /**
     * Reference to all loaders. Maps query paths to the loaders handling them.
     */
    private Map loaders = new HashMap();

    /**
     * Reference to the resource starting the LoaderManager
     * Used to refer to correct DB's when setting up DB queries
     */
    private ManagedResource resource;

    /**
     * Reference to the default Loader implementation used to query the
     * container DB in situations where no loaders are registered
     */
    private DefaultLoader defaultLoader;

    /**
     * Standard constructor
     */
    public LoaderManager() {
    }

    /**
     * Constructor which is given an ManagedResource implementation
     * to use in the DB calls
     * @param resource
     */
    public LoaderManager(ManagedResource resource) {
        this.resource = resource;
    }

    /**
     * Constructor with an initial loaders map to init with and a resource implementation
     * @param loaders a Map containing the name-value pairs from the properties file
     * @param res the managed resource
     */
    public LoaderManager(Map loaders, ManagedResource res) {
        this(res);
        addAllLoaders(loaders);
    }

    /**
     * Instantiate the loaders given in the map
     * @param loaders map of loaders 
     */
    public void initLoaderManager(Map loaders) {
        addAllLoaders(loaders);
    }
    
    /**
     * Query MOIDs. If loaders are registered for the query path, they are used.
     * Otherwise, if the query is only for MO's of a specific class without relations,
     * the default loader or the container DB will be queried. If the query is anything else,
     * the relation DB will be queried.
     *
     * @param query Path of objects to query
     * @return Query matches as list of MOIDs
     */
    public MOIDList queryMBeans(QueryPath query)
    {
        MOIDList result;
        Loader[] loaders = findLoader(query);
        // Registered loaders take precedence; results of all loaders for the path are merged.
        if( loaders != null ) {
            result = new MOIDList();
            for (int i = 0; i < loaders.length; i++) {
                Loader loader = loaders[i];
                result.addAll(loader.queryMBeans(query));
            }
        } else {
            QueryPathElement[] path = query.getQueryPathElements();
            QueryPathElement first = path[0];
            int qsize = path.length;

            // Same split as Loader.defaultDBQuery: a plain one-class lookup uses the default
            // loader if set, else the container DB; everything else goes to the relation DB.
            if ((qsize == 1) && (first.getRelationType() == null)
                            && (first.getRoleFrom() == null) ) {
                if( defaultLoader != null ) {
                    result = defaultLoader.queryMBeans(query);
                } else {
                    MBeanContainerDB contDB = resource.getContainerDB();
                    if (contDB == null) {
                        log.debug("Unable to get containerDB for resource "+resource.getRID());
                        // No container DB yields an empty list, not an error.
                        return new MOIDList();
                    }
                    MOID moid = first.getElementMOID();
                    result = contDB.find(
                        moid,
                        (QueryExp)null);
                }
            } else {
                try
                {
                    MOIDList list = new MOIDList();
                    RelationResult[] results =
                        resource.getRelationDB().queryMBeans(query);
    
                    if (results != null && results.length > 0) {
                        for (int i=0; i<results.length; i++) {
                            list.add(results[i].getMOID());
                        }
                    }
                    result = list;
                } catch (RelationNotFoundException rnfEx) {
                    log.error("Error when trying to load MOIDs!", rnfEx);
                    result = new MOIDList();
                }
            }
        }

        // Return
        return result;
    }
    
    /**
     * Search loaders by the query path.
     * Uses the map {@link #loaders} to locate the loaders registered for the path
     * of the query, if its first element has a classname.
     *
     * @param query Query path
     * @return The loaders that can handle the query path, or null
     */
    private Loader[] findLoader(QueryPath query)
    {
        Loader[] result = null;
        QueryPathElement first = query.getQueryPathElements()[0];
        MOID moid = first.getElementMOID();
        // Only queries whose first element names a class can match a loader; others fall through
        // to the DB paths.
        if ((moid != null) && (moid.getClassname() != null))
        {
            // The lookup is by the exact toPath string, so a query matches only a pattern that
            // renders identically.
            result = (Loader[]) loaders.get(query.toPath());
        }
        return result;
    }

    /**
     * Add a new loader and to the collection of {@link #loaders}
     * @param queryPath A string defining the query to synch loaders upon
     * @param loader The ISynchLoader responsible for handling the type indicated
     *               by the query path.
     */
    private void addNewLoader(String queryPath, ISynchLoader loader)
    {
        Loader[] loaderArray = (Loader[]) loaders.get(queryPath);
        if (loaderArray != null) {
            log.debug("Registering loader " + loader.getClass().getName()
                + " for query '" + queryPath + "' (overwriting loader : "
                + loaderArray[0].getClass().getName() + ")");
        }
        // Each path keeps only the last loader registered; an earlier one is replaced, not added
        // to.
        loaderArray = new Loader[] {(Loader)loader};
        loaders.put(queryPath, loaderArray);
    }

    /**
     * Adds a loader implemented with the Loader abstract class and registers
     * the patterns it supports.
     * The loader.setResource method will be called in this method.
     * 
     * @param loader
     */
    public void addLoader(Loader loader)
    {
        // The resource is set before patterns are read, overriding any resource the loader already
        // had.
        loader.setResource(this.resource);
        String[] patterns = loader.getPatterns();
        for (int i=0; i < patterns.length; i++) {
            String pattern = patterns[i];
                addNewLoader(pattern, loader);
        }
    }

    /**
     * Since DB loading relies on the resource DB, this instance method
     * needs to be called from the resource to activate the loader, or
     * a loader needs to be added with the addLoader method
     * @param loader
     */
    public void setDefaultLoader(DefaultLoader loader)
    {
        this.defaultLoader = loader;
    }
    
    /**
     * Get the Loader registered for the this classname
     * @param classname
     * @return the loader
     */
    public Loader[] getLoaderFor(String classname) {
        // Looks up by the given string as a path key, so a bare class name matches only a
        // single-element pattern for that class.
        return (Loader[])loaders.get(classname);
    }

    /**
     * Initialize the loaders listed under the key "loaders" in the properties,
     * given as whitespace separated loader classnames.
     * Will always call setResource.
     *
     * @param loaders name-value pairs from the configuration file
     */
    private void addAllLoaders(Map loaders) {
        ISynchLoader[] loader = new ISynchLoader[0];

        // Vars
        Class clazz;
        ISynchLoader ldr;
        String loaderClass;

        // Read properties
        String loaderNames = (String)loaders.get("loaders");
        StringTokenizer st = new StringTokenizer(loaderNames == null ? "" : loaderNames);
        int tokens = st.countTokens();

        Vector l = new Vector();
        for (int i=0; i<tokens; i++) {
            loaderClass = null;
            try {
                loaderClass = st.nextToken();
                // Each class needs a public no-argument constructor and must implement
                // ISynchLoader; any failure is logged and that loader skipped.
                clazz = Class.forName(loaderClass);
                ldr = (ISynchLoader)clazz.newInstance();
                ldr.setResource(resource);
                l.addElement(ldr);
            } catch (Exception e) {
                log.error("Error initializing loader " + loaderClass, e);
            }
        }
        if (l.size() > 0)
        {
            loader = new ISynchLoader[l.size()];
            l.copyInto(loader);
        }

        String[] patterns;
        for( int i=0; i<loader.length; ++i ) {
            patterns = loader[i].getPatterns();
            for (int q=0; q<patterns.length; ++q) {
                // Every pattern is registered; the cast in addNewLoader requires each loader to
                // extend Loader.
                addNewLoader(patterns[q], loader[i]);
            }
        }
    }

}
