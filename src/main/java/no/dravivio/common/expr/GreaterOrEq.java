/*
 * Operator.evaluate hands test the comparison of left with right, and zero or positive means true.
 */
package no.dravivio.common.expr;

/**
 * Comparison: left >= right.
 */
public class GreaterOrEq extends Operator {

    private static final long serialVersionUID = 1L;

    public GreaterOrEq(Expression left, Expression right) {
        super(left, right, ">=");
    }

    protected boolean test(int c) {
        return c >= 0;
    }
}
