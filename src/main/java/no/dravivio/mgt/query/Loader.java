package no.dravivio.mgt.query;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import no.dravivio.common.msg.EnvironmentException;
import no.dravivio.mgt.MBeanException;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDList;
import no.dravivio.mgt.ManagedResource;
import no.dravivio.mgt.Mo;
import no.dravivio.mgt.QueryExp;
import no.dravivio.mgt.db.MBeanContainerDB;
import no.dravivio.mgt.relation.Relation;
import no.dravivio.mgt.relation.RelationException;
import no.dravivio.mgt.relation.RelationNotFoundException;
import no.dravivio.mgt.relation.RelationResult;
import no.dravivio.mgt.relation.RelationServiceDB;
import no.dravivio.mgt.relation.Role;

import org.apache.log4j.Category;

/**
 * The Loader is an abstract class for serving as a basis for implementation of
 * the ISynchLoader interface.
 * Note, that there are some functions that should be implemented in slightly
 * different manner depeding if the underlying resource resource is handling
 * relations or not. In any case, implementation of the ISynchLoader.queryMBeans()
 * should take care of this.
 * Certain convenience implementation of methods from ISynchLoader
 * are already available in this class.
 *
 */
public abstract class Loader implements ISynchLoader
{
    static Category cat = Category.getInstance("SynchLoader");
	
	/**
	 * Shared wildcard element used where a class name is null when registering patterns.
	 */
	public static final QueryPathElement ANY = new AnyElement();

    /**
     * A table of the query paths that the loader is e exposing
     * Maps query path (toPath) to query path object
     * @see #getPatterns
     */
    protected Hashtable patterns = new Hashtable();

    /**
     * The managed resource the loader works on
     */
    protected ManagedResource resource;

    protected final String REL_TYPE  = "AXXRelation";
    protected final String PARENT_ROLE = "parent";
    protected final String CHILD_ROLE = "child";

    // Constructors

	public Loader()
	{
	}

    public Loader(ManagedResource res) {
        this.setResource(res);
    }

    /**
     * Set the resource. This method should be called when the implementation is
     * instantiated
     * @param res the resource
     */
    public void setResource(ManagedResource res)
    {
        this.resource = res;
    }

    /**
     * Query the MBeans
     * @param query query which can optimize the query or restrict the result somehow
     * @return the MOIDs which matched the pattern
     */
    public abstract MOIDList queryMBeans(QueryPath query);

    /**
     * The default query algorithm.
     * If the query only contains an MOID pattern, the container DB is queried,
     * else the query is passed on to the relation DB.
     * @param query the query path that is forwarded to the relation DB or
     * defines the pattern that is sent to the container DB
     * @return the MOIDs matching the patterns
     */
    protected MOIDList defaultDBQuery(QueryPath query)
    {
        QueryPathElement[] path = query.getQueryPathElements();
        QueryPathElement first = path[0];
        int qsize = path.length;

        MOIDList result;
        // A single element with no relation type and no source role is a plain class lookup in the
        // container DB; anything else goes to the relation DB.
        if ((qsize == 1) && (first.getRelationType() == null)
                         && (first.getRoleFrom() == null) ) {
            MBeanContainerDB contDB = resource.getContainerDB();
            if (contDB == null) {
                cat.debug("Unable to get containerDB for resource "+resource.getRID());
                // A resource with no container DB yields an empty list rather than an error.
                return new MOIDList();
            }
            MOID moid = first.getElementMOID();
            result = contDB.find(moid,(QueryExp)null);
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
                cat.error("Error when trying to load MOIDs!", rnfEx);
                result = new MOIDList();
            }
        }

        return result;
    }

    /**
     * For an ISynchLoader, the EventServer needs to know exactly which patterns
     * the loader needs.
     * This method returns the keys of {@link #patterns} as a string array for easy access.
     *
     * @return the registered query paths
     */
    public String[] getPatterns()
    {
        // With no patterns registered an empty array is returned, never null.
        String[] paths = new String[0];

        Vector allPaths = new Vector();

        Enumeration e = patterns.keys();
        while (e.hasMoreElements()) {
            allPaths.add((String)e.nextElement());
        }

        if (allPaths.size() > 0) {
            paths = new String[allPaths.size()];
            allPaths.copyInto(paths);
        }

        return paths;
    }

    /**
     * Add the query path to the pattern table
     * @param query the query to register
     */
    protected void registerPattern(QueryPath query)
    {
        // Keyed by toPath, so registering an equal path again replaces the earlier entry.
        patterns.put(query.toPath(), query);
    }

    /**
     * Convenience method for registering pattern against MOIDs with no instance part
     * and an MBeanServer scope of "*"
     * @param className
     */
    protected void registerPattern(String className)
    {
        QueryPathElement elt1 = Loader.ANY;
        if (className != null) {
            // The MOID has only a class name, so the pattern covers every instance of that class.
            elt1 = new QueryPathElement(null, null, null, new MOID(className, null, null), null);
        }
        QueryPath path = new QueryPath(new QueryPathElement[] {elt1});
        registerPattern(path);
    }

    /**
     * Convenience method for registering pattern of two MOIDS with no instance
     * part and a relation type of "*"
     * @param parentClass
     * @param childClass
     */
    protected void registerPattern(String parentClass, String childClass)
    {
        QueryPathElement elt1 = Loader.ANY;
        QueryPathElement elt2 = Loader.ANY;

        if (parentClass != null) {
            elt1 = new QueryPathElement(null, null, null, new MOID(parentClass, null, null), null);
        }
        if (childClass != null) {
            elt2 = new QueryPathElement(null, null, null, new MOID(childClass, null, null), null);
        }
        QueryPath path = new QueryPath(new QueryPathElement[] {elt1, elt2});
        registerPattern(path);
    }

    /**
     * Remove all relations that refers to the supplied MOID
     * @param moid the MBean for which the relations should be removed
     */
    protected void removeRelations(MOID moid)
    {
        RelationServiceDB relDB = resource.getRelationDB();

        Map rels = relDB.findReferencingRelations(moid, null, null);
        Iterator relIter = rels.values().iterator();
        while (relIter.hasNext()) {
            Relation rel = (Relation) relIter.next();
            try {
                // A relation already gone is logged and the rest are still removed.
                relDB.removeRelation(rel.getId());
            } catch (RelationNotFoundException e) {
                cat.warn("Failed removing relation "+rel, e);
            }
        }
    }

    /**
     * Remove the MBeans and their relations from the DB
     * @param toRemove containing the MOIDs of the Mbeans to remove
     */
    protected void remove(Collection toRemove)
    {
        MBeanContainerDB conDB = resource.getContainerDB();

        Iterator iter = toRemove.iterator();
        while (iter.hasNext()) {
            MOID moid = (MOID)iter.next();
            // The MBean is deleted before its relations; both happen for every MOID in the
            // collection.
            conDB.delete(moid);
            removeRelations(moid);
        }
    }

    /**
     * Checks to see if the DB can find an instance of the MOID, and calls
     * createInDB if a match cannot be found
     * @param moid the instance to create in the db
     * @return the MOID of the created instance or <b>null</b> if the instance
     * already exists
     * @throws MBeanException if creating the instance triggers an exception
     * @see #createInDB
     */
    protected MOID createInDBIfNotExists(MOID moid) throws MBeanException
    {
        MOID result = null;
        if (!existsInDB(moid)) {
            result = createInDB(moid);
        }
        return result;
    }

    /**
     * Create the instance in the container DB.
     * @param moid the instance to create
     * @return the MOID of the created instance
     * @throws MBeanException if creating the instance triggers an exception
     */
    protected MOID createInDB(MOID moid) throws MBeanException
    {
        Mo mo = resource.getContainerDB().create(moid);
        return mo.getId();
    }

    /**
     * Deletes the instance from the container DB
     * @param moid the MOID to delete
     */
    protected void deleteFromDB(MOID moid)
    {
        resource.getContainerDB().delete(moid);
    }

    /**
     * Check if an instance can be found from the supplied MOID
     * @param moid the MOID for which to search
     * @return true if the instance was found, false otherwise
     */
    protected boolean existsInDB(MOID moid)
    {
        MOIDList list = resource.getContainerDB().find(moid, (QueryPath)null);
        // Exists means the container DB finds at least one match for the MOID.
        return list.isEmpty() ? false : true;
    }

    /**
     * Creates a relation instance in the container and adds it to the relations
     * managed by the relation service
     * @param parent MOID of the parent MBean
     * @param child MOID of the child MBean
     * @throws MBeanException if the relation service fails
     * @throws RelationException if the relation cannot be added
     */
    protected void addRelation(MOID parent, MOID child)
        throws MBeanException, RelationException
    {
        StringBuffer relIdBuff = new StringBuffer();
        relIdBuff.setLength(0);
        // The relation id joins parent object id, child object id and the parent's resource id
        // with no separator, e.g. "a1"+"b2"+"r" gives "a1b2r"; the same pair always gives the same
        // id.
        relIdBuff.append( parent.getObjectId().getId() );
        relIdBuff.append( child.getObjectId().getId() );
        relIdBuff.append( parent.getResourceId().getId() );

        Role[] roleArray = new Role[2];
        roleArray[0] = new Role(PARENT_ROLE,parent);
        roleArray[1] = new Role(CHILD_ROLE,child);
        resource.getRelationDB().addRelation(
            new Relation(relIdBuff.toString(), REL_TYPE, roleArray));
    }

    /**
     * Get all stored MBeans in the subtree, given by the root MOID parameter
     * @param topMoid the MOID which is to be the root of the search for the
     * subtree
     * @return the children or an empty MOIDList if no children were found
     */
    protected MOIDList getSubtree(MOID topMoid) {
        return this.getSubtree(topMoid, true);
    }

    /**
     * Get all stored MBeans in the subtree, given by the root MOID parameter
     * @param topMoid the MOID which is to be the root of the search for the
     * subtree
     * @param includeRoot boolean indicating if the topMoid should be included
     * in the resulting MOIDList
     * @return the children or an empty MOIDList if no children were found
     */
    protected MOIDList getSubtree(MOID topMoid, boolean includeRoot)
    {
        MOIDList retval = new MOIDList();
        try
        {
            RelationResult[] results =
                resource.getRelationDB().getReferencedMBeans(
                    REL_TYPE, PARENT_ROLE, topMoid, CHILD_ROLE, "*");

            if (results != null && results.length > 0)
            {
                for (int i=0; i<results.length; i++)
                {
                    // Recursion includes each child as its own root, so the result holds every
                    // descendant. A cycle in the parent/child relations would not end.
                    MOIDList grandChilds = getSubtree(results[i].getMOID());
                    retval.add(grandChilds);
                }
            }
        } catch (RelationNotFoundException rnfEx) {
            cat.error("Error when trying to load MOIDs!", rnfEx);
        }

        if (includeRoot) {
            // The root is added after its descendants, so it comes last in the list.
            retval.add(topMoid);
        }

        return retval;
    }

    /**
     * Fetches the direct children of the root MOID, if any exist
     * @param topMoid The root MOID for which we will look for children
     * @return The children or an empty MOIDList if no children
     */
    protected MOIDList getChildren(MOID topMoid)
    {
        MOIDList retval = new MOIDList();
        try
        {
            RelationResult[] results =
                resource.getRelationDB().getReferencedMBeans(
                    REL_TYPE, PARENT_ROLE, topMoid, CHILD_ROLE, "*");

            if (results != null && results.length > 0)
            {
                for (int i=0; i<results.length; i++)
                {
                    retval.add(results[i].getMOID());
                }
            }
        } catch (RelationNotFoundException rnfEx) {
            cat.error("Error when trying to load MOIDs!", rnfEx);
        }

        return retval;
    }

	/**
	 * Check if a passed MBean instance is in the database
	 * @param cn Classname
	 * @param oid Object id
	 * @return <b>true</b> if the instance wes found, <b>false</b> if no such instance
	 * was found in the db.
	 */
	protected boolean foundInstance(String cn, String oid) {
		// create a MOID
		return resource.getContainerDB().find(
				new MOID(cn, oid, resource.getRID()),(QueryExp)null).size() != 0;
	}

    /**
     * Used to rollback changes if the load fails for some reason
     * @param moidlist containing all Mos to delete in the rollback action
     */
    protected void performRollback(ArrayList moidlist) {
    	Iterator iter = moidlist.iterator(); 
    	while (iter.hasNext()) {
    		MOID toDelete = (MOID) iter.next();
    		try {
    			// Each delete is tried on its own; a failure is logged and the remaining MOIDs are
    			// still deleted.
    			resource.getContainerDB().delete(toDelete);
    		} catch (Exception ex) {
    			cat.error(ex.getClass().getName()+"caught when rolling back. MOID="+toDelete.toString(),ex);
    		}
    	}
    	
    }

    /**
     * Clones this instance
     * @return A shallow copy of this with its own pattern table
     */
    public Object clone()
    {
        Loader copy;
        try
        {
            copy = (Loader)super.clone();
        } catch (CloneNotSupportedException e) {
            throw new EnvironmentException("Clone failed");
        }

        // Clone ref.
        copy.patterns = new Hashtable(this.patterns);

        return copy;
    }

}
