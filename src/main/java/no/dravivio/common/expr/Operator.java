package no.dravivio.common.expr;

import java.util.Date;
import java.util.Map;

import no.dravivio.common.Convertable;

/**
 * A binary operator. The comparison operators compare the values of both sides after bringing
 * them to one type: a {@link Convertable} value converts the other side, booleans accept
 * true/Y/yes/1, dates compare as milliseconds and numbers as numbers (also when written as text).
 */
public abstract class Operator extends Expression {

    private static final long serialVersionUID = 1L;

    private Expression left;
    private Expression right;
    private String symbol;

    protected Operator(Expression left, Expression right, String symbol) {
        this.left = left;
        this.right = right;
        this.symbol = symbol;
    }

    public Expression getLeft() {
        return left;
    }

    public Expression getRight() {
        return right;
    }

    public String getSymbol() {
        return symbol;
    }

    /**
     * Compares both sides; false when either is missing or they cannot be compared.
     */
    public Object evaluate(Map vars) {
        // The comparison subclasses supply test(). And and Or override evaluate, so they never
        // reach here.
        Integer c = compare(left.evaluate(vars), right.evaluate(vars));
        return Boolean.valueOf(c != null && test(c.intValue()));
    }

    /**
     * @return whether the comparison result satisfies this operator
     */
    protected boolean test(int c) {
        // A plain Operator never matches. Each comparison overrides this.
        return false;
    }

    public void accept(TraversingVisitor visitor) {
        visitor.visit(this);
    }

    /**
     * @return the comparison of a and b, or null if either is null or they cannot be compared
     */
    static Integer compare(Object a, Object b) {
        if (a == null || b == null) {
            return null;
        }
        try {
            // Conversion happens only when the classes differ, and the Convertable side converts
            // the other one.
            if (a instanceof Convertable && a.getClass() != b.getClass()) {
                b = ((Convertable) a).createValue(b);
            } else if (b instanceof Convertable && a.getClass() != b.getClass()) {
                a = ((Convertable) b).createValue(a);
            }
        } catch (RuntimeException e) {
            return null;
        }
        if (a == null || b == null) {
            return null;
        }
        if (a.equals(b)) {
            return Integer.valueOf(0);
        }
        // Once either side is a Boolean, both compare as booleans with false before true. TRUE
        // against "Y" gives 0.
        if (a instanceof Boolean || b instanceof Boolean) {
            return Integer.valueOf(Boolean.valueOf(toBoolean(a)).compareTo(Boolean.valueOf(toBoolean(b))));
        }
        Number na = toNumber(a);
        Number nb = toNumber(b);
        // Numeric comparison needs one real Number or Date. Long 10 against "9" gives 10.0 > 9.0.
        // Two strings "10" and "9" fall through to text order, where "10" < "9".
        if (na != null && nb != null && (a instanceof Number || a instanceof Date || b instanceof Number || b instanceof Date)) {
            return Integer.valueOf(Double.compare(na.doubleValue(), nb.doubleValue()));
        }
        if (a instanceof Comparable && a.getClass().isInstance(b)) {
            return Integer.valueOf(((Comparable) a).compareTo(b));
        }
        // The last resort is to compare the string forms of both values.
        return Integer.valueOf(a.toString().compareTo(b.toString()));
    }

    private static boolean toBoolean(Object o) {
        if (o instanceof Boolean) {
            return ((Boolean) o).booleanValue();
        }
        if (o instanceof Number) {
            return ((Number) o).doubleValue() != 0;
        }
        String s = o.toString().trim();
        // Only "1" counts as true among digit strings. "1.0" is false.
        return s.equalsIgnoreCase("true") || s.equalsIgnoreCase("Y") || s.equalsIgnoreCase("yes") || s.equals("1");
    }

    private static Number toNumber(Object o) {
        if (o instanceof Number) {
            return (Number) o;
        }
        // A Date compares as its milliseconds, so it orders against a Long of the same epoch time.
        if (o instanceof Date) {
            return Long.valueOf(((Date) o).getTime());
        }
        try {
            return Double.valueOf(o.toString().trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
