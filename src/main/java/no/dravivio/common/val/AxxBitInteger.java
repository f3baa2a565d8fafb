/*
 * Stores a long used as a bit set; the constraint, when given, supplies bit labels and which bits
 * exclude or include others, while this class only holds and parses the number.
 */
package no.dravivio.common.val;

import no.dravivio.common.config.ContId;

/**
 * A set of bits, each labelled by an {@link AxxBitIntegerConstraint}.
 */
public class AxxBitInteger extends AxxValue {

    private static final long serialVersionUID = 1L;

    private long value;

    public AxxBitInteger(long value) {
        this.value = value;
    }

    public AxxBitInteger(long value, AxxBitIntegerConstraint constraint) {
        this.value = value;
        setDynamicConstraint(constraint);
    }

    public AxxBitInteger(long value, String constraintId, ContId containerId) {
        super(constraintId, containerId);
        this.value = value;
    }

    public Object getValue() {
        return Long.valueOf(value);
    }

    public void setValue(long value) {
        this.value = value;
    }

    public void setValue(String value) {
        // Surrounding spaces are allowed, and a non-number throws NumberFormatException and leaves
        // the value unchanged.
        this.value = Long.parseLong(value.trim());
    }
}
