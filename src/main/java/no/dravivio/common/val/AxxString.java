package no.dravivio.common.val;

/**
 * A string value with an optional {@link AxxStringConstraint}.
 */
public class AxxString extends AxxValue {

    private static final long serialVersionUID = 1L;

    private String value;

    public AxxString(String value) {
        this.value = value;
    }

    public AxxString(String value, AxxStringConstraint constraint) {
        this.value = value;
        // The given constraint is used directly, with no repository lookup.
        setDynamicConstraint(constraint);
    }

    public AxxString(String value, String constraintId) {
        super(constraintId, null);
        this.value = value;
    }

    /**
     * Creates a value with a description; strings take no constraint definition, so the
     * constraint argument is to be null.
     */
    public static AxxString create(String value, String constraint, String description) {
        // The constraint argument is ignored.
        AxxString s = new AxxString(value);
        s.setDescription(description);
        return s;
    }

    public String value() {
        return value;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(String value) {
        // No length or character check is made here.
        this.value = value;
    }
}
