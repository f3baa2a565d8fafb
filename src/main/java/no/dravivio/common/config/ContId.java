package no.dravivio.common.config;

import java.io.Serializable;

/**
 * Id of a config container, as kept in values that refer to one (e.g. the constraint
 * repository of an enumeration).
 */
public class ContId implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String id;

    public ContId(String id) {
        this.id = id;
    }

    public ContId(ContId other) {
        // Same id as other; equal to it.
        this.id = other.id;
    }

    public String getId() {
        return id;
    }

    public boolean equals(Object o) {
        // Equal by id alone. The id must not be null, or equals and hashCode throw.
        return (o instanceof ContId) && id.equals(((ContId) o).id);
    }

    public int hashCode() {
        return id.hashCode();
    }

    public String toString() {
        return id;
    }
}
