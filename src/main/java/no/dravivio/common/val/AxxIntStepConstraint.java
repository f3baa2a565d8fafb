package no.dravivio.common.val;

/**
 * Constraint of an {@link AxxStepInteger}: a range walked in steps from the least value.
 */
public class AxxIntStepConstraint extends AxxIntConstraint {

    private static final long serialVersionUID = 1L;

    private long stepSize;

    public AxxIntStepConstraint(String constraintId, long minValue, long maxValue, long defaultValue, long stepSize) {
        super(constraintId, minValue, maxValue, defaultValue);
        this.stepSize = stepSize;
    }

    public long getStepSize() {
        return stepSize;
    }

    /**
     * @return whether the number is legal and, when in range, on a step
     */
    public boolean isLegal(long v) {
        // Steps count from the least value: min 3 and step 5 make 8 legal and 10 not. A step of 0
        // or less, or a named value outside the range, skips this check.
        return super.isLegal(v) && (stepSize <= 0 || v < getMinValue() || v > getMaxValue()
                || (v - getMinValue()) % stepSize == 0);
    }

    protected AxxValue newValue() {
        // Reuses the parent's default, rewrapped with this as its constraint.
        AxxStepInteger i = new AxxStepInteger(((AxxInteger) super.newValue()).longValue(), null);
        i.setDynamicConstraint(this);
        return i;
    }
}
