package no.dravivio.mgt.security.policy;

import java.security.Permission;
import java.security.PermissionCollection;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import no.dravivio.common.Logger;
import no.dravivio.common.config.ConfigContainer;
import no.dravivio.common.config.ConfigContainerImpl;
import no.dravivio.mgt.security.CollectionDefinition;
import no.dravivio.mgt.security.CollectionPermission;
import no.dravivio.mgt.security.NegatablePermissionCollection;

import org.apache.commons.collections.MultiHashMap;
import org.apache.commons.collections.Transformer;

/**
 * This is a config container involved with the XmlPolicyLoader and the PolicyFactory/Policy.
 * It may load as a manipulatable configuration container or it may dynamically be created
 * as part of a predefined inheritance hierarchy. 
 */
public class PolicyConfigContainer extends ConfigContainerImpl<CollectionDefinition> {

	/**
	 * Shared logger for the class; used only when adding an implication transformer fails.
	 */
	private static Logger                                   log            = Logger.getLogger();

	/**
	 * Map of (roleclass->PermissionCollection_of_policy_entries)
	 */
	private Map<String, PermissionCollection> grants = new HashMap<String, PermissionCollection>();
	/**
	 * The grants cache. Cached grants for all roleclasses as an amalgamation fromthis grants collection
	 * and all included grants collections. Effectively only available after first lookup. Cleared when
	 * updating the collection.
	 */
	private Map<String, PermissionCollection> mergedGrantsCache  = new HashMap<String, PermissionCollection>();

	/** The class-to-class implication transformers.
	 * <br>Type: MultiMap
	 */
	private Map implies        = new MultiHashMap();

	/**
	 * Adds a permission to some role class.
	 * @param roleclass
	 * @param perm
	 */
	public void add(String roleclass, Permission perm) {
		// The first permission for a roleclass creates a NegatablePermissionCollection;
		// setPermissions may install other collection types.
		PermissionCollection col= grants.get(roleclass);
		if (col == null) {
			col= new NegatablePermissionCollection();
			grants.put(roleclass, col);
		}
		// A CollectionPermission must be bound to this container before it can resolve the
		// collections it refers to.
		applyContainer(perm);
		col.add(perm);
		// Any change invalidates every merged roleclass entry, including those built from included
		// containers.
		mergedGrantsCache.clear();
	}

	/**
	 * Removes a permission specification from some role class. The permission is simply removed
	 * from the overlying PermissionCollection.
	 * @param roleclass
	 * @param perm
	 */
	public void remove(String roleclass, Permission perm) {
		// Assumes the stored collection is a NegatablePermissionCollection; one installed through
		// setPermissions with another type fails this cast.
		NegatablePermissionCollection col= (NegatablePermissionCollection) grants.get(roleclass);
		if (col != null)
			col.remove(perm);
		mergedGrantsCache.clear();
	}

	/**
	 * Removes all the roleclass data in one run, effectively removing the entire roleclass
	 * from this policy container. 
	 * @param roleclass The roleclass to clear for our container.
	 */
	public void removeAll(String roleclass) {
		grants.remove(roleclass);
		mergedGrantsCache.clear();
	}

	/**
	 * Retrieve the set of roleclasses defined so far in this policy container.
	 * This collection will not always reflect the full capabilist of these classes
	 * since includes will add yet more permissions. 
	 * @return The set of unique rolecasses defined.
	 */
	public Set<String> getRoleClasses () {
		// A copy is returned, so the caller cannot change the grants through it; roleclasses that
		// come only from included containers are absent.
		return new HashSet<String>(grants.keySet());
	}

	/**
	 * gets all the permissions assigned to a given roleclass.
	 * @param roleclass
	 * @return a PermissionCollection representing all the permissions defined for 
	 * 			the given roleclass. This may be a dynamic thing when the PermissionCollection is nested
	 * 			into a CollectionPermission, i.e. for the sublist permission.
	 */
	public PermissionCollection getPermissions(String roleclass) {
		ensureInitialized();
		// Only a non-null merge result counts as a cache hit, so roleclasses with no permissions
		// are rebuilt on every call.
		PermissionCollection mergedCollection = mergedGrantsCache.get(roleclass);
		if (mergedCollection == null) {
			// Own grants come first, then each included container in order, recursively through
			// its own includes.
			mergedCollection = grants.get(roleclass);
			boolean copied = false;
			
			Iterator<ConfigContainer<CollectionDefinition>> included = getIncluded().iterator();
			while (included.hasNext()) {
				PolicyConfigContainer next = (PolicyConfigContainer) included.next();
				PermissionCollection pc = next.getPermissions(roleclass);
				if (pc != null) {
					if (mergedCollection == null) {
						// The first found collection is reused as is; it is copied before any
						// later merge adds to it.
						mergedCollection = pc;
					}
					else {
						if (!copied) {
							PermissionCollection copy = new NegatablePermissionCollection();
							Enumeration<Permission> own = mergedCollection.elements();
							while (own.hasMoreElements())
								copy.add(own.nextElement());
							mergedCollection = copy;
							copied = true;
						}
						Enumeration<Permission> enumer = pc.elements();
						while (enumer.hasMoreElements()) {
							Permission p = enumer.nextElement();
							// Duplicates are not filtered out; a permission reachable through
							// several includes is added once for each path.
							mergedCollection.add(p);
						}
					}
				}
			}
			
			mergedGrantsCache.put(roleclass, mergedCollection);
		}
		return mergedCollection;
	}

	/**
	 * Adds an implication transformer to this container for a given class.
	 */
	public void addImply(String permClass, String txClassName) {
		try {
			// The class must have a public no-argument constructor; any failure is logged and that
			// implication is skipped.
			Class<Transformer> txClass= (Class<Transformer>) Class.forName(txClassName);
			Transformer tx= txClass.newInstance();
			// Transformers are keyed by permission class name, and several can be registered under
			// the same name.
			implies.put(permClass, tx);
		} catch (Exception e) {
			log.error("Failed adding implication for " + permClass, e);
		}
	}

	/**
	 * Returns the transformers registered for the class of the given permission.
	 * @param p the permission object toget all transformers for.
	 * @return the result is a collection of transformers to apply in order to determine any
	 * 			implications this class implies, or null if none are registered. 
	 */
	public Collection<Transformer> getImplyTransformers(Permission p) {
		String clname= p.getClass().getName();
		// The lookup uses the exact runtime class name, so transformers registered for a
		// superclass are not returned.
		return (Collection<Transformer>) implies.get(clname);
	}

	/**
	 * Sets an entire permission collection. Nested within this collection may be other
	 * collections. This method will initialize these collections to be our policy container.
	 * @param roleclass
	 * @param col
	 */
	public void setPermissions(String roleclass, PermissionCollection col) {
		// Nested CollectionPermissions are bound to this container before the collection becomes
		// visible in the grants.
		Enumeration<Permission> enumer= col.elements();
		while (enumer.hasMoreElements())
			applyContainer(enumer.nextElement());
		grants.put(roleclass, col);
		mergedGrantsCache.clear();
	}

	/* (non-Javadoc)
	 * @see no.dravivio.common.config.ConfigContainerImpl#clear()
	 */
	@Override
    public void clear() {
        // Clearing grants without the cache would leave stale merged collections to be returned
        // later.
        super.clear();
        grants.clear();
        mergedGrantsCache.clear();
    }

    /**
	 * This method will check the permission object to determine what initialization we
	 * need to perform to be able to evaluate the permission.
	 * @param p
	 */
	private void applyContainer(Permission p) {
		if (p instanceof CollectionPermission) {
			((CollectionPermission) p).setPolicyContainer(this);
		}
	}
}
