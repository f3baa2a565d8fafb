/*
 * A serializable Principal holding a session name, equal to another only when both are
 * ClientSessionPrincipal with the same name, so it works as a key in principal sets and maps.
 */
package no.dravivio.common.as;

import java.io.Serializable;
import java.security.Principal;

/**
 * Principal naming an existing client session a login joins.
 */
public class ClientSessionPrincipal implements Principal, Serializable {

    private static final long serialVersionUID = 1L;

    private final String name;

    public ClientSessionPrincipal(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public boolean equals(Object o) {
        // The name must not be null, since equals and hashCode both dereference it.
        return (o instanceof ClientSessionPrincipal) && name.equals(((ClientSessionPrincipal) o).name);
    }

    public int hashCode() {
        return name.hashCode();
    }

    public String toString() {
        return "ClientSessionPrincipal: " + name;
    }
}
