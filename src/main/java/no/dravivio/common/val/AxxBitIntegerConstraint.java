package no.dravivio.common.val;

import java.util.ArrayList;
import java.util.List;

/**
 * Constraint of an {@link AxxBitInteger}: the labelled bits, whether each may be changed, and
 * which bits a set bit excludes (clears) or includes (sets along).
 */
public class AxxBitIntegerConstraint extends AxxValueConstraint {

    private static final long serialVersionUID = 1L;

    private List<String> labels = new ArrayList<String>();
    private List<long[]> bits = new ArrayList<long[]>(); // value, enabled, excludes, includes
    private long defaultValue;

    public AxxBitIntegerConstraint(String constraintId, long defaultValue) {
        super(constraintId);
        this.defaultValue = defaultValue;
    }

    /**
     * Adds a bit (its value, e.g. 4 for bit 2) with the bits it excludes and includes.
     */
    public void addBit(String label, long value, boolean enabled, long excludes, long includes) {
        labels.add(label);
        // enabled is stored as 1 or 0 so that it fits in the long row.
        bits.add(new long[] {value, enabled ? 1 : 0, excludes, includes});
    }

    public String[] getLabels() {
        return labels.toArray(new String[labels.size()]);
    }

    public long[] getLabelValues() {
        long[] values = new long[bits.size()];
        for (int i = 0; i < values.length; i++) {
            values[i] = bits.get(i)[0];
        }
        return values;
    }

    /**
     * @return for each bit whether it may be changed
     */
    public boolean[] getStateValueSet() {
        boolean[] states = new boolean[bits.size()];
        for (int i = 0; i < states.length; i++) {
            states[i] = bits.get(i)[1] != 0;
        }
        return states;
    }

    private long[] bit(long value) {
        for (long[] b : bits) {
            if (b[0] == value) {
                return b;
            }
        }
        // An unlisted bit counts as changeable, with no exclusions or inclusions. Checks on it
        // return false and nothing is affected.
        return new long[] {value, 1, 0, 0};
    }

    /**
     * @return whether setting setBit clears bit
     */
    public boolean isExcludedBy(long bit, long setBit) {
        // bit may hold several bits; the result is true when any of them is excluded.
        return (bit(setBit)[2] & bit) != 0;
    }

    /**
     * @return whether setting setBit sets bit along
     */
    public boolean isIncludedBy(long bit, long setBit) {
        return (bit(setBit)[3] & bit) != 0;
    }

    /**
     * @return the bits the given bit excludes, limited to those set in mask (all when null)
     */
    public long[] getExclusionAffectedBits(long bit, Long mask) {
        // A null mask means all ones. Excludes 0b1010 with mask 0b0010 leaves 0b0010.
        long excluded = bit(bit)[2] & (mask == null ? -1L : mask.longValue());
        List<Long> affected = new ArrayList<Long>();
        for (long[] b : bits) {
            // Only listed bits are returned, in the order they were added. A listed value of
            // several bits counts if any of them overlaps.
            if ((b[0] & excluded) != 0) {
                affected.add(Long.valueOf(b[0]));
            }
        }
        long[] result = new long[affected.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = affected.get(i).longValue();
        }
        return result;
    }

    protected AxxValue newValue() {
        // New values start at the constraint's default.
        return new AxxBitInteger(defaultValue, this);
    }
}
