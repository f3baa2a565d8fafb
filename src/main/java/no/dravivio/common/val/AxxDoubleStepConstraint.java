package no.dravivio.common.val;

/**
 * Constraint of an {@link AxxStepDouble}: a range walked in steps from the least value.
 */
public class AxxDoubleStepConstraint extends AxxValueConstraint {

    private static final long serialVersionUID = 1L;

    private double minValue;
    private double maxValue;
    private double defaultValue;
    private double stepSize;

    public AxxDoubleStepConstraint(String constraintId, double minValue, double maxValue, double defaultValue, double stepSize) {
        super(constraintId);
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.defaultValue = defaultValue;
        this.stepSize = stepSize;
    }

    public double getMinValue() {
        return minValue;
    }

    public double getMaxValue() {
        return maxValue;
    }

    public double getStepSize() {
        return stepSize;
    }

    /**
     * @return whether the number is in range and on a step (to a millionth of a step)
     */
    public boolean isLegal(Object value) {
        // A value that is not a Number throws ClassCastException.
        double v = ((Number) value).doubleValue();
        if (v < minValue || v > maxValue) {
            return false;
        }
        // A step size of zero or less makes every number in range legal.
        double steps = stepSize > 0 ? (v - minValue) / stepSize : 0;
        // The tolerance absorbs floating-point error. With min 0, step 0.1 and value 0.3, steps is
        // 2.9999999999999996, which still counts as on a step.
        return Math.abs(steps - Math.rint(steps)) < 1e-6;
    }

    protected AxxValue newValue() {
        // Made with no constraint id, then given this constraint directly.
        AxxStepDouble d = new AxxStepDouble(defaultValue, null);
        d.setDynamicConstraint(this);
        return d;
    }
}
