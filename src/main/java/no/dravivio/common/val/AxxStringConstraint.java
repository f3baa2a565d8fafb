/*
 * Stores length bounds, an editor mask, accepted and rejected character sets, and a default text
 * for string values. It only holds these and tests no string against them. newValue builds a fresh
 * AxxString of the default text with this constraint set as its dynamic constraint.
 */
package no.dravivio.common.val;

/**
 * Constraint of an {@link AxxString}: length bounds (-1 for none), the character mask of the
 * editor and the characters accepted and not accepted.
 */
public class AxxStringConstraint extends AxxValueConstraint {

    private static final long serialVersionUID = 1L;

    /**
     * The constructor always overwrites these -1 initialisers. ConstraintLoader passes -1 when
     * minchars or maxchars is absent.
     */
    private int minChars = -1;
    private int maxChars = -1;
    private int mask;
    private String acceptedChars;
    private String notAcceptedChars;
    /**
     * A null default passed to the constructor is kept as null. ConstraintLoader substitutes empty
     * text when the default attribute is missing, so the constraints it loads never start their
     * values as null.
     */
    private String defaultValue = "";

    public AxxStringConstraint(String constraintId, int minChars, int maxChars, int mask,
            String acceptedChars, String notAcceptedChars, String defaultValue) {
        super(constraintId);
        this.minChars = minChars;
        this.maxChars = maxChars;
        this.mask = mask;
        this.acceptedChars = acceptedChars;
        this.notAcceptedChars = notAcceptedChars;
        this.defaultValue = defaultValue;
    }

    public int getMinChars() {
        return minChars;
    }

    public int getMaxChars() {
        return maxChars;
    }

    public int getMask() {
        return mask;
    }

    public String getAcceptedChars() {
        return acceptedChars;
    }

    public String getNotAcceptedChars() {
        return notAcceptedChars;
    }

    protected AxxValue newValue() {
        return new AxxString(defaultValue, this);
    }
}
