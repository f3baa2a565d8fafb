package no.dravivio.common.as;

import java.io.Serializable;

/**
 * Identifies a user session; kept among the public credentials of the session's Subject.
 */
public class SessionId implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String id;

    public SessionId(String id) {
        // id must not be null, since equals and hashCode dereference it.
        this.id = id;
    }

    public String getId() {
        return id;
    }

    /**
     * Ids with equal strings are equal, so they can serve as map keys.
     */
    public boolean equals(Object o) {
        return (o instanceof SessionId) && id.equals(((SessionId) o).id);
    }

    public int hashCode() {
        return id.hashCode();
    }

    public String toString() {
        return id;
    }
}
