package no.dravivio.common.expr;

import java.util.Map;

/**
 * True when both sides are true; the right side is evaluated only when the left is true.
 */
public class And extends Operator {

    private static final long serialVersionUID = 1L;

    public And(Expression left, Expression right) {
        super(left, right, "AND");
    }

    /**
     * Short-circuits: the right side is evaluated only when the left gives Boolean.TRUE. Any other
     * value, such as the string "true" or null, counts as false.
     */
    public Object evaluate(Map vars) {
        return Boolean.valueOf(Boolean.TRUE.equals(getLeft().evaluate(vars))
                && Boolean.TRUE.equals(getRight().evaluate(vars)));
    }
}
