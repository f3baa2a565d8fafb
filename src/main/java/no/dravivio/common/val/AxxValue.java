package no.dravivio.common.val;

import java.io.Serializable;

import no.dravivio.common.Convertable;
import no.dravivio.common.config.ContId;

/**
 * A typed value with its constraint. The constraint is either set on the value (dynamic) or
 * looked up by id in the constraint repository of the value's container (the default repository
 * when no container is set).
 */
public abstract class AxxValue implements Serializable, Cloneable, Comparable, Convertable {

    private static final long serialVersionUID = 1L;

    private String constraintId;
    private ContId containerId;
    private AxxValueConstraint dynamicConstraint;
    private String description;

    protected AxxValue() {
    }

    protected AxxValue(String constraintId, ContId containerId) {
        this.constraintId = constraintId;
        this.containerId = containerId;
    }

    /**
     * @return the plain Java value (Integer, Long, String, ...)
     */
    public abstract Object getValue();

    /**
     * Sets the value from its text form.
     * @throws IllegalArgumentException if the text is no legal value
     */
    public abstract void setValue(String value);

    public String getConstraintId() {
        // The value's own id wins; a value built on a dynamic constraint reports that constraint's
        // id.
        return constraintId != null || dynamicConstraint == null ? constraintId : dynamicConstraint.getConstraintId();
    }

    public ContId getContainerId() {
        return containerId;
    }

    public void setContainerId(ContId containerId) {
        this.containerId = containerId;
    }

    public AxxValueConstraint getDynamicConstraint() {
        return dynamicConstraint;
    }

    public void setDynamicConstraint(AxxValueConstraint constraint) {
        this.dynamicConstraint = constraint;
    }

    /**
     * @return the dynamic constraint, or the one the repository holds for the constraint id (null if none)
     */
    public AxxValueConstraint getConstraint() {
        // A dynamic constraint wins. With neither a dynamic constraint nor an id, there is no
        // repository lookup and the result is null.
        if (dynamicConstraint != null || constraintId == null) {
            return dynamicConstraint;
        }
        ConstraintRepository rep = containerId != null ? ConstraintRepositoryImpl.getInstance(containerId)
                : ConstraintRepositoryImpl.getInstance();
        return rep == null ? null : rep.getConstraint(constraintId);
    }

    public String getDescription() {
        return description;
    }

    protected void setDescription(String description) {
        this.description = description;
    }

    /**
     * @return a copy of this value set to the given value (an AxxValue gives its plain value),
     * or null if it is no legal value
     */
    public Object createValue(Object value) {
        // The copy shares the dynamic constraint, container and description with this value.
        AxxValue v = (AxxValue) clone();
        try {
            // A null argument arrives as the text "null".
            v.setValue(String.valueOf(value instanceof AxxValue ? ((AxxValue) value).getValue() : value));
        } catch (RuntimeException e) {
            return null;
        }
        return v;
    }

    public int compareTo(Object o) {
        Object a = getValue();
        Object b = o instanceof AxxValue ? ((AxxValue) o).getValue() : o;
        // Null sorts first; two nulls are equal.
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        // Plain values of different classes compare as text: Long 10 against Integer 9 compares
        // "10" with "9", putting 10 first.
        return a instanceof Comparable && a.getClass().isInstance(b) ? ((Comparable) a).compareTo(b)
                : a.toString().compareTo(b.toString());
    }

    public boolean equals(Object o) {
        // Classes must match exactly, so an AxxInteger never equals an AxxStepInteger. Constraint
        // and description are not compared.
        if (o == null || o.getClass() != getClass()) {
            return false;
        }
        Object v = getValue();
        Object ov = ((AxxValue) o).getValue();
        return v == null ? ov == null : v.equals(ov);
    }

    public int hashCode() {
        Object v = getValue();
        // Matches equals, which looks only at the plain value.
        return v == null ? 0 : v.hashCode();
    }

    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    public String toString() {
        return String.valueOf(getValue());
    }
}
