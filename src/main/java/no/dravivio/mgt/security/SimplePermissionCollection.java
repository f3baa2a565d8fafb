package no.dravivio.mgt.security;

import java.security.Permission;
import java.security.PermissionCollection;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;

import org.apache.commons.collections.MultiHashMap;
import org.apache.commons.collections.MultiMap;
import org.apache.commons.collections.iterators.IteratorEnumeration;

/**
 * This class is similar to PermissionCollection, except that it should only
 * be used for a single-principal PermissionCollection since it does not
 * ask the Principals in the current thread for permission check, merely
 * checking the internal structures of the permissionCollection.
 * The permissions are distributed over multiple buckets based on their class.
 */
public class SimplePermissionCollection extends PermissionCollection {

	static final long serialVersionUID= -1725853990722291010L;

	/**
	 * The set of permissions in the collection, stored in buckets based on
	 * their class.
	 */
	private MultiMap perms= new MultiHashMap();

	/**
	 * Adds a permission to this permission specification. The Permision needs to
	 * have been checked before calling this method to make sure the caller is
	 * allowed to add this Permission (and also that the Permission is valid!).
	 * 
	 * @param permission
	 *            The Permission object to add.
	 */
	public synchronized void add(Permission permission) {
		if (isReadOnly())
			throw new SecurityException("attempt to add a Permission to a readonly PermissionCollection");
		// Permissions are bucketed by their exact runtime class, so a subclass instance lands in
		// its own bucket and is not found by a lookup for its superclass.
		perms.put(permission.getClass(), permission);
	}

	/**
	 * Removes the specified permission.
	 * @param permission	the permission to remove from this list. If none exists, no operation
	 * 			will take place.
	 */
	public synchronized void remove(Permission permission) {
		// Only the matching entry in the permission's own class bucket is removed; a permission
		// that was never added leaves the map unchanged.
		perms.remove(permission.getClass(), permission);
	}

	/**
	 * Returns true if this Permissions object &quot;implies&quot; the specified
	 * permission. I.e. if one of the permissions contained in this collection
	 * implies the permission specified.
	 * 
	 * @param p
	 *            the Permission object to compare with.
	 * @return true if this Permissions object &quot;implies&quot; the
	 *         permission specified, or false if this object is empty or does
	 *         not imply the permission specified.
	 */
	public synchronized boolean implies(Permission p) {
		/*
		 * Implementation notes:
		 * Just like the PermissionCollection, we must examine multiple permission
		 * buckets. A check is made for all permissions of the same permission as the
		 * one passed as an argument. In addition a check against all
		 * CollectionPermission buckets are made to see if checking the content
		 * permissions in CollectionPermissions will make any difference.
		 */
		boolean result= false;
		// The bucket for the exact class of p is checked first; a missing bucket gives null, which
		// the helper treats as no match.
		Collection c= (Collection) perms.get(p.getClass());
		result= implies(c, p);
		if (!result) {
			// CollectionPermissions may imply permissions of any class through their nested
			// content, so their bucket is always consulted when the direct bucket fails.
			Collection funcs= (Collection) perms.get(CollectionPermission.class);
			result= implies(funcs, p);
		}
		return result;
	}

	/**
	 * Returns true if one of the permissions in perms implies the permission toCheck passed as an
	 * argument.
	 */
	private synchronized boolean implies(Collection perms, Permission toCheck) {
		boolean result= false;
		if (perms != null) {
			// Stops at the first permission that implies toCheck; a null or empty collection
			// yields false.
			for (Iterator iter= perms.iterator(); iter.hasNext();) {
				Permission p= (Permission) iter.next();
				if (p.implies(toCheck)) {
					result= true;
					break;
				}
			}
		}
		return result;
	}

	/**
	 * Returns an enumeration of all the Permission objects in the container.
	 * 
	 * @return an enumeration of all the Permission objects.
	 */
	public synchronized Enumeration elements() {
		// Enumerates the values of every bucket together, so the order follows the hash map's
		// buckets and not the order in which permissions were added.
		return new IteratorEnumeration(perms.values().iterator());
	}
}
