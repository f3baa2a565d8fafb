package no.dravivio.common.val;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Constraint of an {@link AxxInteger}: a range, a default and named values.
 */
public class AxxIntConstraint extends AxxValueConstraint {

    private static final long serialVersionUID = 1L;

    private long minValue;
    private long maxValue;
    private long defaultValue;
    /**
     * Insertion order is kept, so getNames and toString list names in the order they were added.
     */
    private Map<String, Long> names = new LinkedHashMap<String, Long>();

    public AxxIntConstraint(String constraintId, long minValue, long maxValue, long defaultValue) {
        super(constraintId);
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.defaultValue = defaultValue;
    }

    public long getMinValue() {
        return minValue;
    }

    public long getMaxValue() {
        return maxValue;
    }

    /**
     * Names a value (legal also outside the range).
     */
    public void addName(String name, long value) {
        // Adding a name again replaces its value.
        names.put(name, Long.valueOf(value));
    }

    public Set<String> getNames() {
        return names.keySet();
    }

    /**
     * @return the value of the name, or null if there is no such name
     */
    public Long getNamedValue(String name) {
        return names.get(name);
    }

    public boolean isLegal(long value) {
        // Named values are legal outside the range: with 0..100 and auto=-1, -1 is legal.
        return (value >= minValue && value <= maxValue) || names.containsValue(Long.valueOf(value));
    }

    protected AxxValue newValue() {
        // The default is not checked against the range.
        return new AxxInteger(defaultValue, this);
    }

    public String toString() {
        // E.g. "0..100 {auto=-1}".
        return minValue + ".." + maxValue + (names.isEmpty() ? "" : " " + names);
    }
}
