package no.dravivio.common.val;

/**
 * An integer value stepped within an {@link AxxIntStepConstraint}.
 */
public class AxxStepInteger extends AxxInteger {

    private static final long serialVersionUID = 1L;

    public AxxStepInteger(long value, String constraintId) {
        super(value, constraintId);
    }

    public void setValue(Number value) {
        // Fractions are cut toward zero: 2.7 gives 2, -2.7 gives -2.
        setValue(value.longValue());
    }
}
