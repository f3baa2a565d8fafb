package no.dravivio.common.expr;

import java.util.Map;

/**
 * True when either side is true; the right side is evaluated only when the left is not true.
 */
public class Or extends Operator {

    private static final long serialVersionUID = 1L;

    public Or(Expression left, Expression right) {
        super(left, right, "OR");
    }

    public Object evaluate(Map vars) {
        // Short-circuits: the right side is evaluated only when the left does not give
        // Boolean.TRUE.
        return Boolean.valueOf(Boolean.TRUE.equals(getLeft().evaluate(vars))
                || Boolean.TRUE.equals(getRight().evaluate(vars)));
    }
}
