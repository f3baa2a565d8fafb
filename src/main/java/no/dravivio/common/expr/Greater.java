/*
 * Operator.evaluate hands test the comparison of left with right, and a positive result means
 * true.
 */
package no.dravivio.common.expr;

/**
 * Comparison: left > right.
 */
public class Greater extends Operator {

    private static final long serialVersionUID = 1L;

    public Greater(Expression left, Expression right) {
        super(left, right, ">");
    }

    protected boolean test(int c) {
        return c > 0;
    }
}
