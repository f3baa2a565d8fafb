/*
 * Holds a string value whose label comes through AbstractEnum from an AxxStringEnumConstraint.
 * Unlike AxxMOIDEnum, the constructor taking an id and a container leaves the value null instead
 * of copying the constraint's default.
 */
package no.dravivio.common.val;

import no.dravivio.common.config.ContId;

/**
 * A string value with a label from an {@link AxxStringEnumConstraint}.
 */
public class AxxStringEnum extends AbstractEnum {

    private static final long serialVersionUID = 1L;

    private String value;

    public AxxStringEnum() {
    }

    public AxxStringEnum(String constraintId, ContId containerId) {
        super(constraintId, containerId);
    }

    public AxxStringEnum(String value, String constraintId) {
        this(value, constraintId, null);
    }

    public AxxStringEnum(String value, String constraintId, ContId containerId) {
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

    public String getLabel() {
        // String.valueOf turns a missing label into the text "null" instead of returning null.
        return String.valueOf(super.getLabel());
    }

    /**
     * A non-String entry value fails with ClassCastException.
     */
    protected void setEntryValue(Object value) {
        this.value = (String) value;
    }
}
