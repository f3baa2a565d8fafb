package no.dravivio.common.val;

import java.io.Serializable;

/**
 * The constraint of a value type: its legal values and default, identified by a constraint id.
 */
public abstract class AxxValueConstraint implements Serializable, Cloneable {

    private static final long serialVersionUID = 1L;

    private String constraintId;

    protected AxxValueConstraint(String constraintId) {
        this.constraintId = constraintId;
    }

    public String getConstraintId() {
        return constraintId;
    }

    public void setConstraintId(String constraintId) {
        this.constraintId = constraintId;
    }

    /**
     * @return a new value of this constraint
     */
    protected abstract AxxValue newValue();

    /**
     * @return the default value of this constraint
     */
    public AxxValue getDefaultValue() {
        return newValue();
    }

    /**
     * Creates a value of this constraint from a plain value, its text or another AxxValue
     * (null gives the default value).
     * @throws IllegalArgumentException if it is no legal value
     */
    public AxxValue createValue(Object value) {
        AxxValue v = getDefaultValue();
        if (value != null) {
            v.setValue(String.valueOf(value instanceof AxxValue ? ((AxxValue) value).getValue() : value));
        }
        return v;
    }

    /**
     * @return a value of this constraint set from the given value
     */
    public AxxValue createValue(AxxValue value) {
        return createValue((Object) value);
    }

    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
