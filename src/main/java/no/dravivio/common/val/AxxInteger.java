package no.dravivio.common.val;

/**
 * An integer value with an optional {@link AxxIntConstraint}.
 */
public class AxxInteger extends AxxValue {

    private static final long serialVersionUID = 1L;

    private long value;

    public AxxInteger(long value) {
        this.value = value;
    }

    public AxxInteger(long value, AxxIntConstraint constraint) {
        this.value = value;
        setDynamicConstraint(constraint);
    }

    public AxxInteger(long value, String constraintId) {
        super(constraintId, null);
        this.value = value;
    }

    /**
     * Creates a value with a description; integers take no constraint definition, so the
     * constraint argument is to be null.
     */
    public static AxxInteger create(long value, String constraint, String description) {
        // The constraint argument is ignored.
        AxxInteger i = new AxxInteger(value);
        i.setDescription(description);
        return i;
    }

    public int value() {
        // Keeps only the low 32 bits: 4294967297 gives 1. Use longValue for the full range.
        return (int) value;
    }

    public long longValue() {
        return value;
    }

    public Object getValue() {
        return Long.valueOf(value);
    }

    public void setValue(long value) {
        this.value = value;
    }

    /**
     * Sets the value from a name of the constraint or a number.
     */
    public void setValue(String value) {
        AxxValueConstraint c = getConstraint();
        // A name of the constraint wins over reading the text as a number. No range check is made
        // here.
        Long named = c instanceof AxxIntConstraint ? ((AxxIntConstraint) c).getNamedValue(value) : null;
        this.value = named != null ? named.longValue() : Long.parseLong(value.trim());
    }
}
