package no.dravivio.mgt;

/**
 * A TableRef can be used to reference other manageable objects.
 */

public class TableRef extends AttRef {

    static final long serialVersionUID = 7714092533206636037L;

    public TableRef() {
         super();
    }

    public TableRef(MOID moid) {
         super (moid);
    }

   /**
     * Compares two objects for equality. The method returns true if the
     * object submitted is a TableRef referencing the same MOID as the
     * instance.
     *
     * @param obj  object to compare to
     * @return     true if object is a TableRef with the same MOID.
     */
    public boolean equals(Object obj) {
        boolean res = false;
        if (obj instanceof TableRef) {
            MOID a = getMoid();
            // The cast is safe because the instanceof check above ensures a TableRef. Two refs
            // with null MOIDs are equal.
            MOID b =((AttRef)obj).getMoid();
            if (a != null)
                res = a.equals(b);
            else
                if (a == null && b == null)
                    res = true;
        }
        return res;
    }

    /**
    * Creates a TableRef for the given MOID value, or returns null if the
    * value is not a MOID.
    */
    public Object createValue(Object value) {
        TableRef ref = null;
        // A null value gives a TableRef with no MOID; any other non-MOID value gives null.
        if (value == null || value instanceof MOID) {
            ref = new TableRef((MOID)value);
        }
     return ref;
    }
}
