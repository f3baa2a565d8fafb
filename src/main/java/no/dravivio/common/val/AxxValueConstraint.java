package no.dravivio.common.val;

import java.io.Serializable;

/**
 * The constraint of a value type: its legal values and default, identified by a constraint id.
 */
public abstract class AxxValueConstraint implements Serializable, Cloneable {

    private static final long serialVersionUID = 1L;

    private String constraintId;

    protected AxxValueConstraint(String constraintId) {
        this.constraintId = constraintId;
    }

    public String getConstraintId() {
        return constraintId;
    }

    public void setConstraintId(String constraintId) {
        this.constraintId = constraintId;
    }

    /**
     * @return a new value of this constraint
     */
    protected abstract AxxValue newValue();

    /**
     * @return the default value of this constraint
     */
    public AxxValue getDefaultValue() {
        // Each call builds a new value through newValue.
        return newValue();
    }

    /**
     * Creates a value of this constraint from a plain value, its text or another AxxValue
     * (null gives the default value).
     * @throws IllegalArgumentException if it is no legal value
     */
    public AxxValue createValue(Object value) {
        // The default supplies the type and constraint; only the plain value is replaced.
        AxxValue v = getDefaultValue();
        if (value != null) {
            Object raw = value instanceof AxxValue ? ((AxxValue) value).getValue() : value;
            // Byte arrays go through hex text: {0x0A, 0xFF} becomes "0aff", which ByteArray parses
            // without delimiters. A failing setValue propagates.
            v.setValue(raw instanceof byte[] ? toHex((byte[]) raw) : String.valueOf(raw));
        }
        return v;
    }

    /**
     * @return a value of this constraint set from the given value
     */
    public AxxValue createValue(AxxValue value) {
        return createValue((Object) value);
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Two lowercase digits per byte with the sign masked off: (byte) -1 gives "ff".
            sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
        }
        return sb.toString();
    }

    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
