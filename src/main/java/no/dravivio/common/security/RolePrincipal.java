/*
 * A role principal that wraps a name and is compared by that name.
 */
package no.dravivio.common.security;

import java.io.Serializable;
import java.security.Principal;

/**
 * The role a user acts in.
 */
public class RolePrincipal implements Principal, Serializable {

    private static final long serialVersionUID = -4713627183917440123L;

    private String name;

    public RolePrincipal(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * Equal by name alone, matching hashCode, so two instances of one role count once in a
     * Subject's principal set, and the name must not be null.
     */
    public boolean equals(Object o) {
        return (o instanceof RolePrincipal) && name.equals(((RolePrincipal) o).name);
    }

    public int hashCode() {
        return name.hashCode();
    }

    public String toString() {
        return "RolePrincipal[" + name + "]";
    }
}
