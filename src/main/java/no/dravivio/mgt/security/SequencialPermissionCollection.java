package no.dravivio.mgt.security;

import java.security.Permission;
import java.security.PermissionCollection;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.collections.iterators.IteratorEnumeration;

/**
 * This class is an equivalence to PermissionCollection but with the ability to
 * be nested within a NegatablePermission.
 */
public class SequencialPermissionCollection extends PermissionCollection {

	static final long    serialVersionUID= -6394993077155878547L;

	/**
	 * The set of permissions in the collection.
	 */
	private List acl = new ArrayList();

	/**
	 * Adds a permission to this permission specification. The Permision needs to
	 * have been checked before calling this method to make sure the caller is
	 * allowed to add this Permission (and also that the Permission is valid!).
	 * 
	 * @param permission
	 *            The Permission object to add.
	 */
	public void add(Permission permission) {
		if (isReadOnly())
			throw new SecurityException("attempt to add a Permission to a readonly PermissionCollection");
		// Permissions are kept in insertion order and duplicates are kept.
		acl.add(permission);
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
	public boolean implies(Permission p) {
		boolean result = false;
		if (acl != null) {
			// Scans in insertion order and stops at the first permission that implies p, so an
			// empty list always yields false.
			for (Iterator iter = acl.iterator(); iter.hasNext();) {
				Permission perm = (Permission) iter.next();
				if (perm.implies(p)) {
					result = true;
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
	public Enumeration elements() {
		// The enumeration walks the live list, so adding while a caller is still enumerating can
		// make the iterator fail.
		return new IteratorEnumeration(acl.iterator());
	}
}
