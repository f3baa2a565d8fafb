package no.dravivio.mgt.security;

import java.security.Permission;
import java.security.PermissionCollection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;

import org.apache.commons.collections.iterators.EnumerationIterator;
import org.apache.commons.collections.iterators.IteratorChain;
import org.apache.commons.collections.iterators.IteratorEnumeration;

/**
 * This is a PermissionCollection that implements negatable permissions. These are permissions
 * whose target names start with a '!'. A negated permission denies what it implies,
 * regardless of the positive permissions.
 */
public class NegatablePermissionCollection extends PermissionCollection {
    static final long serialVersionUID = -3543791302664117323L;

    private SimplePermissionCollection negative = new SimplePermissionCollection();
    private SimplePermissionCollection positive = new SimplePermissionCollection();

    /**
     * Add a permission to the correct collection.
     */
    public void add(Permission permission) {
        if (isReadOnly())
            throw new SecurityException("attempt to add a Permission to a readonly PermissionCollection");
        boolean negated = isNegated(permission);
        SimplePermissionCollection target = negated ? negative : positive;
        target.add(permission);
    }

    public void remove(Permission permission) {
        boolean negated = isNegated(permission);
        SimplePermissionCollection target = negated ? negative : positive;
        target.remove(permission);
    }

    /**
     * If a permission of the negatives implies the given permission, the result is false. Else, if
     * a positive implies the given permission, then the result is true. Otherwise false is returned.
     */
    public boolean implies(Permission permission) {
        boolean denied = negative.implies(permission);
        boolean result;
        if (denied) {
            result = false;
        } else {
            result = positive.implies(permission);
        }
        return result;
    }

    /**
     * Returns an enumeration of all the Permission objects in the container of the negative permissions
     * followed by all positive ones.
     */
    public Enumeration elements() {
        Enumeration nenum = negative.elements();
        Enumeration penum = positive.elements();
        boolean n_has = nenum.hasMoreElements();
        boolean p_has = penum.hasMoreElements();
        final Enumeration enumer;
        if (! n_has && ! p_has) {
            enumer = Collections.enumeration(Collections.EMPTY_LIST);
        } else {
            // combine the two enumerations
            Iterator niter = new EnumerationIterator(nenum);
            Iterator piter = new EnumerationIterator(penum);
            IteratorChain chained = new IteratorChain();
            if (n_has) {
                chained.addIterator(niter);
            }
            if (p_has) {
                chained.addIterator(piter);
            }
            enumer = new IteratorEnumeration(chained);
        }
        return enumer;
    }

    private boolean isNegated(Permission permission) {
        boolean negated = false;
        if (permission instanceof NegatablePermission) {
            negated = ((NegatablePermission) permission).isNegated();
        }
        return negated;
    }
}
