package no.dravivio.im.tech.es;

/**
 *
 * This class represents un-signed value of some tranmission related pm counter
 * and can be in state invalid. It therefore also represents attribute
 */
public class PmCounter extends Number implements Comparable {

    private static final long serialVersionUID = 7679275051981908493L;

    /** this property decides if following counter is valid or not */
    private boolean valid;

    /** this is unsigned value of this pm counter as long */
    private long val;

    /**
     * A counter built from a value alone is marked valid.
     */
    public PmCounter(long val) {
        super();
        this.valid = true;
        this.val = val;
    }

    public PmCounter(long val,boolean valid) {
        super();
        this.valid = valid;
        this.val = val;
    }

    /**
     * this property decides if following counter is valid or not
     */
    public boolean isValid() {
        return valid;
    }

    /**
     * @see java.lang.Object#equals(java.lang.Object)
     */
    public boolean equals(Object obj) {
        if (obj instanceof PmCounter)
            return this.val == ((PmCounter) obj).longValue();
        return false;
    }

    /**
     * @see java.lang.Object#hashCode()
     */
    public int hashCode() {
        // Folds the high and low 32 bits together, consistent with the value-only equals.
        return (int) (val ^ (val >>> 32));
    }

    /**
     * @see java.lang.Comparable#compareTo(java.lang.Object)
     */
    public int compareTo(Object o) {
        PmCounter other = (PmCounter) o;
        long otherVal = other.val;
        // Signed comparison of the long, so values past Long.MAX_VALUE sort as negative.
        return (val < otherVal ? -1 : (val == otherVal ? 0 : 1));
    }

    /**
     * @see java.lang.Object#toString()
     */
    public String toString() {
        // Invalid counters print "-" whatever value they hold.
        if (!valid)  return "-";
        return "" + val;
    }


    /**
     * @see java.lang.Number#doubleValue()
     */
    public double doubleValue() {
        return val;
    }

    /**
     * @see java.lang.Number#floatValue()
     */
    public float floatValue() {
        return val;
    }


    /**
     * @see java.lang.Number#intValue()
     */
    public int intValue() {
        // Keeps only the low 32 bits, so large counts wrap and may turn negative.
        return (int)val;
    }

    /**
     * @see java.lang.Number#longValue()
     */
    public long longValue() {
        return val;
    }



}
