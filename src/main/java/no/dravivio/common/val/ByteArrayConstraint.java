package no.dravivio.common.val;

/**
 * Constraint of a {@link ByteArray}: its least and greatest number of bytes.
 */
public class ByteArrayConstraint extends AxxValueConstraint {

    private static final long serialVersionUID = 1L;

    private int minBytes;
    private int maxBytes;

    public ByteArrayConstraint() {
        super(null);
    }

    public ByteArrayConstraint(String constraintId) {
        super(constraintId);
    }

    public int getMinBytes() {
        return minBytes;
    }

    public void setMinBytes(Integer minBytes) {
        // A null argument throws NullPointerException on unboxing.
        this.minBytes = minBytes.intValue();
    }

    public int getMaxBytes() {
        return maxBytes;
    }

    public void setMaxBytes(Integer maxBytes) {
        this.maxBytes = maxBytes.intValue();
    }

    /**
     * The default value is the least number of zero bytes.
     */
    protected AxxValue newValue() {
        // A min of 6 gives six zero bytes; a negative min throws NegativeArraySizeException.
        ByteArray b = new ByteArray(new byte[minBytes]);
        b.setDynamicConstraint(this);
        return b;
    }

    public String toString() {
        // E.g. "6..6 bytes".
        return minBytes + ".." + maxBytes + " bytes";
    }
}
