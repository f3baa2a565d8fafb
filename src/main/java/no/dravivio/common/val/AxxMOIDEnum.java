/*
 * Holds the String index value of an enumeration whose entries come from an AxxMOIDEnumConstraint,
 * either set on the value as its dynamic constraint or looked up by id through
 * AxxValue.getConstraint. The value stays null when it is built from an id that resolves to no
 * constraint.
 */
package no.dravivio.common.val;

import no.dravivio.common.config.ContId;

/**
 * An index string whose label (usually a MOID) comes from an {@link AxxMOIDEnumConstraint}.
 */
public class AxxMOIDEnum extends AbstractEnum {

    private static final long serialVersionUID = 1L;

    private String value;

    public AxxMOIDEnum() {
    }

    public AxxMOIDEnum(String value, AxxMOIDEnumConstraint constraint) {
        this.value = value;
        setDynamicConstraint(constraint);
    }

    /**
     * A value of the constraint, set to the constraint's default.
     */
    public AxxMOIDEnum(String constraintId, ContId containerId) {
        super(constraintId, containerId);
        // The lookup runs after super has stored the id and container, so getConstraint can see
        // them. A constraint id of null yields no constraint, and the value stays null.
        AxxValueConstraint c = getConstraint();
        if (c != null) {
            // The cast relies on the constraint's default being an AxxMOIDEnum, which
            // AxxMOIDEnumConstraint.newValue gives.
            value = ((AxxMOIDEnum) c.getDefaultValue()).value;
        }
    }

    public AxxMOIDEnum(String value, String constraintId) {
        this(value, constraintId, null);
    }

    public AxxMOIDEnum(String value, String constraintId, ContId containerId) {
        super(constraintId, containerId);
        this.value = value;
    }

    public String value() {
        return value;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /**
     * A non-String entry value fails here with ClassCastException.
     */
    protected void setEntryValue(Object value) {
        this.value = (String) value;
    }
}
