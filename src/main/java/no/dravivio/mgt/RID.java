package no.dravivio.mgt;

import java.io.Serializable;

/**
 * The class RID contains the resource identification for a ManagedResource,
 * which will be identical for the manageable object too.
 *
 */
public class RID implements Comparable, Serializable {

    static final long serialVersionUID = 2429761137383300441L;

    private String id;

    public RID(String id) {
        this.id = id;
    }

    public int compareTo(Object o) {
        if (o == null)
            return 1;
        // A non-RID argument makes the cast throw ClassCastException.
        return compareTo((RID) o);
    }

    public int compareTo(RID rid) {
        if (rid == null)
            return 1;

        // Compare name
        if (id == null && rid.id == null)
            return 0;
        if (id == null)
            return -1;
        if (rid.id == null)
            return 1;
        return id.compareTo(rid.id);
    }


    public boolean equals(Object obj) {
        boolean result = false;
        if (obj == null)
            return result;
        try {
            // A non-RID object fails the cast and is reported as not equal.
            RID toCompare = (RID) obj;

            // A null id is never equal to anything
            if (id == null)
                result = false;
            else
                result = id.equals(toCompare.id);

        } catch (ClassCastException ex) {
            result = false;
        }

        return result;
    }

    /**
     * Throws NullPointerException when the id is null.
     */
    public int hashCode() {
        return id.hashCode();
    }

    public String getId() {
        return id;
    }
    public String toString() {
        return id;
    }
}
