/*
 * Holds a double tied to its constraint only by id, resolved through the repository of AxxValue.
 * Neither setter checks range or step. setValue(String) trims first, so " 0.5 " gives 0.5, and
 * text that is not a number throws NumberFormatException.
 */
package no.dravivio.common.val;

/**
 * A decimal value stepped within an {@link AxxDoubleStepConstraint}.
 */
public class AxxStepDouble extends AxxValue {

    private static final long serialVersionUID = 1L;

    private double value;

    public AxxStepDouble(double value, String constraintId) {
        super(constraintId, null);
        this.value = value;
    }

    public double value() {
        return value;
    }

    public Object getValue() {
        return Double.valueOf(value);
    }

    public void setValue(Number value) {
        this.value = value.doubleValue();
    }

    public void setValue(String value) {
        this.value = Double.parseDouble(value.trim());
    }
}
