/*
 * Equality comparison node: test accepts a comparison result only when it is zero, and visitors
 * are dispatched to their Equal overload.
 */
package no.dravivio.common.expr;

/**
 * Comparison: left = right.
 */
public class Equal extends Operator {

    private static final long serialVersionUID = 1L;

    public Equal(Expression left, Expression right) {
        super(left, right, "=");
    }

    protected boolean test(int c) {
        return c == 0;
    }

    public void accept(TraversingVisitor visitor) {
        visitor.visit(this);
    }
}
