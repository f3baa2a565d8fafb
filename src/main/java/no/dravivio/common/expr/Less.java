/*
 * Operator.evaluate hands test the comparison of left with right, and a negative result means
 * true.
 */
package no.dravivio.common.expr;

/**
 * Comparison: left < right.
 */
public class Less extends Operator {

    private static final long serialVersionUID = 1L;

    public Less(Expression left, Expression right) {
        super(left, right, "<");
    }

    protected boolean test(int c) {
        return c < 0;
    }
}
