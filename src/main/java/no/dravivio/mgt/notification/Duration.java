/*
 * Wraps a count of milliseconds as a Number. It tests equal to, and compares against, any Number
 * by its long value, and createValue rebuilds a Duration from any Number.
 */
package no.dravivio.mgt.notification;

import no.dravivio.common.Convertable;

/**
 * <p>Use to represent a time span in milliseconds.</p>
 */
public class Duration extends Number implements Convertable, Comparable {

	static final long serialVersionUID = -6992249052345368224L;

    private long duration;


    /**
     * Constructs a duration instance.
     *
     * @param duration time span specified in long millisecond value
     */
    public Duration (long duration) {
        this.duration = duration;
    }

    public double doubleValue () {
        // The long is widened to double, so counts above 2^53 ms can lose their lowest digits.
        return new Long(this.duration).doubleValue();
    }

    public float floatValue () {
        return new Long(this.duration).floatValue();
    }

    public int intValue () {
        // Narrowing keeps only the low 32 bits, so 5,000,000,000 ms gives 705,032,704.
        return new Long(this.duration).intValue();
    }

    public long longValue () {
        return this.duration;
    }

    public String toString () {
        return this.duration + " ms";
    }

    /**
     * Equal to any Number holding the same long value.
     */
    public boolean equals (Object obj) {
        if (obj instanceof Number) {
            // longValue truncates, so a Double of 5.9 equals a Duration of 5.
            long anotherVal = ((Number)obj).longValue();
            return (this.duration == anotherVal);
        } else {
            return false;
        }
    }

    public int hashCode () {
        // This folds the high half into the low half, the same result Long.hashCode gives for the
        // value.
        return (int)(this.duration ^ (this.duration >>> 32));
    }

    public Object createValue (Object value) {
        if (value instanceof Number) {
            long val = ((Number)value).longValue();
            return new Duration (val);
        } else {
            return null;
        }
    }

    public int compareTo(Object o) {
      // A non-Number argument throws ClassCastException. Explicit comparisons are used instead of
      // subtraction, so values at opposite ends of the long range cannot overflow the sign.
      long val = ((Number)o).longValue();
      if (this.duration > val) return 1;
      else if (this.duration < val) return -1;
      else return 0;
    }

}
