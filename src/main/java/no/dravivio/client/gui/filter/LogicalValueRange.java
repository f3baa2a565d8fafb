package no.dravivio.client.gui.filter;

/**
 * A filter value covering a range of numbers, written "low-high"; either end may be left out for
 * an open range.
 */
public class LogicalValueRange {

    private String low;
    private String high;

    /**
     * @param data the range as "low-high", e.g. "3-7", "-5--1" or "10-"
     */
    public LogicalValueRange(String data) {
        data = data.trim();
        // The search starts at 1 so a leading minus belongs to the low end: "-5--1" splits at
        // index 2 into "-5" and "-1".
        int idx = data.indexOf('-', 1);
        if (idx < 0) {
            // No dash after the first character gives a single number as both ends, e.g. "-4" is
            // -4 to -4.
            low = data;
            high = data;
        } else {
            low = data.substring(0, idx).trim();
            high = data.substring(idx + 1).trim();
        }
    }

    /**
     * @param key the filtered field
     * @param op "!=" for values outside the range, else values inside it
     * @return the filter expression of the range on the field
     */
    public String createExpression(String key, String op) {
        String expr;
        if (low.length() > 0 && high.length() > 0) {
            // Both ends are inclusive: "3-7" on x gives "(x >= 3 AND x <= 7)".
            expr = "(" + key + " >= " + low + " AND " + key + " <= " + high + ")";
        } else if (low.length() > 0) {
            expr = "(" + key + " >= " + low + ")";
        } else {
            expr = "(" + key + " <= " + high + ")";
        }
        // NOT wraps the whole bracketed range, so "!=" picks values below low or above high.
        return "!=".equals(op) ? "NOT " + expr : expr;
    }

    public String toString() {
        return low + "-" + high;
    }
}
