package no.dravivio.common.val;

import no.dravivio.common.config.ContId;

/**
 * A value of an enumeration; its label, description and id come from the matching entry of
 * the constraint.
 */
public abstract class AbstractEnum extends AxxValue {

    private static final long serialVersionUID = 1L;

    protected AbstractEnum() {
    }

    protected AbstractEnum(String constraintId, ContId containerId) {
        super(constraintId, containerId);
    }

    protected AbstractEnumConstraint.Entry entry() {
        AxxValueConstraint c = getConstraint();
        // Without an enumeration constraint there is no entry, so the label falls back to the
        // value and the id to null.
        return c instanceof AbstractEnumConstraint ? ((AbstractEnumConstraint) c).find(getValue()) : null;
    }

    /**
     * @return the label of the value, or the value itself when the constraint has no such entry
     */
    public Object getLabel() {
        AbstractEnumConstraint.Entry e = entry();
        return e != null ? e.label : getValue();
    }

    public String getDescription() {
        AbstractEnumConstraint.Entry e = entry();
        // An entry without a description falls back to the value's general description.
        return e != null && e.description != null ? e.description : super.getDescription();
    }

    /**
     * @return the id of the value's entry (null if none)
     */
    public String getId() {
        AbstractEnumConstraint.Entry e = entry();
        return e != null ? e.id : null;
    }

    /**
     * Selects the value whose label equals the given label (or its text).
     * @return whether such a value exists
     */
    public boolean selectLabel(Object label) {
        AxxValueConstraint c = getConstraint();
        // Matching by the label or by its text lets a string pick a label that is not a string.
        AbstractEnumConstraint.Entry e = c instanceof AbstractEnumConstraint ? ((AbstractEnumConstraint) c).findLabel(label) : null;
        if (e != null) {
            // The value changes only on a match; an unknown label leaves it as it was.
            setEntryValue(e.value);
        }
        return e != null;
    }

    protected abstract void setEntryValue(Object value);

    public String toString() {
        // Shows the label, or the value when the constraint has no entry for it.
        return String.valueOf(getLabel());
    }
}
