/*
 * Fills AbstractEnumConstraint's entry list with Integer values and String labels and reads
 * entries back by int. The valid, warning and problem state is kept per entry. Lookups of values
 * that are not listed give fixed answers: valid, no warning, a null label or problem, and -1 for
 * an unknown label.
 */
package no.dravivio.common.val;

/**
 * Constraint of an {@link AxxEnum}: int values with labels.
 */
public class AxxEnumConstraint extends AbstractEnumConstraint {

    private static final long serialVersionUID = 1L;

    public AxxEnumConstraint() {
        super(null);
    }

    public AxxEnumConstraint(String constraintId) {
        super(constraintId);
    }

    public void addValue(int value, String label, String description) {
        addValue(value, label, description, null);
    }

    public void addValue(int value, String label, String description, String id) {
        // An existing value gets its label, description and id overwritten but keeps its place and
        // its valid, warning and problem state.
        add(Integer.valueOf(value), label, description, id);
    }

    public boolean removeValue(int value) {
        return remove(find(Integer.valueOf(value)));
    }

    public boolean containsValue(int value) {
        return find(Integer.valueOf(value)) != null;
    }

    /**
     * @return the label of the value, or null if there is no such value
     */
    public String getLabel(int value) {
        Entry e = find(Integer.valueOf(value));
        return e == null ? null : (String) e.label;
    }

    /**
     * @return the value with the given label, or -1 if there is none
     */
    public int getValue(String label) {
        Entry e = findLabel(label);
        // -1 can also be a real value, so a -1 result alone does not prove the label is missing.
        return e == null ? -1 : ((Integer) e.value).intValue();
    }

    public boolean isValid(int value) {
        Entry e = find(Integer.valueOf(value));
        // Values not in the list count as valid.
        return e == null || e.valid;
    }

    public void setValid(int value, boolean valid) {
        Entry e = find(Integer.valueOf(value));
        if (e != null) {
            e.valid = valid;
            if (valid) {
                // Making an entry valid clears its warning, while making it invalid leaves the
                // warning flag as it was; the problem text stays in both cases.
                e.warning = false;
            }
        }
    }

    public boolean isWarning(int value) {
        Entry e = find(Integer.valueOf(value));
        return e != null && e.warning;
    }

    /**
     * Marks the value as valid with a warning, described by the message.
     */
    public void setWarning(int value, String message) {
        Entry e = find(Integer.valueOf(value));
        if (e != null) {
            // A warning also makes the entry valid.
            e.valid = true;
            e.warning = true;
            e.problem = message;
        }
    }

    public String getProblemDescription(int value) {
        Entry e = find(Integer.valueOf(value));
        return e == null ? null : e.problem;
    }

    public void setProblemDescription(int value, String description) {
        Entry e = find(Integer.valueOf(value));
        if (e != null) {
            e.problem = description;
        }
    }

    /**
     * @return one value per entry, in order
     */
    public AxxEnum[] getAxxValueSet() {
        AxxEnum[] set = new AxxEnum[entries.size()];
        for (int i = 0; i < set.length; i++) {
            // Each element refers to this same constraint object.
            set[i] = new AxxEnum(((Integer) entries.get(i).value).intValue(), this);
        }
        return set;
    }

    protected AxxValue newValue() {
        Object first = firstValue();
        // An empty constraint gives the value 0, which need not be one of its entries.
        return new AxxEnum(first == null ? 0 : ((Integer) first).intValue(), this);
    }
}
