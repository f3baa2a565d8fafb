/*
 * Stores string values with string labels. newValue builds an AxxStringEnum holding the first
 * entry's value and binds this constraint to it as the dynamic constraint.
 */
package no.dravivio.common.val;

/**
 * Constraint of an {@link AxxStringEnum}: string values with labels.
 */
public class AxxStringEnumConstraint extends AbstractEnumConstraint {

    private static final long serialVersionUID = 1L;

    public AxxStringEnumConstraint() {
        super(null);
    }

    public AxxStringEnumConstraint(String constraintId) {
        super(constraintId);
    }

    public void addValue(String value, String label, String description) {
        add(value, label, description, null);
    }

    protected AxxValue newValue() {
        // The (String) cast on null picks the (value, constraintId) constructor; an untyped null
        // would also match the ContId overload and not compile.
        AxxStringEnum e = new AxxStringEnum((String) firstValue(), (String) null);
        e.setDynamicConstraint(this);
        return e;
    }
}
