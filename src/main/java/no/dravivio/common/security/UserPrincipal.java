/*
 * A user principal with a name and an optional PermissionCollection for the session, whose
 * identity rests on the name alone.
 */
package no.dravivio.common.security;

import java.io.Serializable;
import java.security.PermissionCollection;
import java.security.Principal;

/**
 * A user, optionally with permissions that limit his session.
 */
public class UserPrincipal implements Principal, Serializable {

    private static final long serialVersionUID = 8061744512063826452L;

    private String name;
    private PermissionCollection permissions;

    public UserPrincipal(String name) {
        this(name, null);
    }

    /**
     * The collection is stored as given, not copied, so later changes to it show through
     * getPermissionCollection.
     */
    public UserPrincipal(String name, PermissionCollection permissions) {
        this.name = name;
        this.permissions = permissions;
    }

    public String getName() {
        return name;
    }

    /** The session's own permissions; null when none were given. */
    public PermissionCollection getPermissionCollection() {
        return permissions;
    }

    /**
     * Permissions play no part here, so two principals with the same user name are equal and hash
     * alike whatever their collections, and the name must not be null.
     */
    public boolean equals(Object o) {
        return (o instanceof UserPrincipal) && name.equals(((UserPrincipal) o).name);
    }

    public int hashCode() {
        return name.hashCode();
    }

    public String toString() {
        return "UserPrincipal[" + name + "]";
    }
}
