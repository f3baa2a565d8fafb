/*
 * Negates the inner expression's value. Anything other than Boolean.TRUE, including null or a
 * non-boolean value, gives true.
 */
package no.dravivio.common.expr;

import java.util.Map;

/**
 * True when the inner expression is not true.
 */
public class Not extends Expression {

    private static final long serialVersionUID = 1L;

    private Expression expr;

    public Not(Expression expr) {
        this.expr = expr;
    }

    public Expression getExpression() {
        return expr;
    }

    public Object evaluate(Map vars) {
        return Boolean.valueOf(!Boolean.TRUE.equals(expr.evaluate(vars)));
    }

    public void accept(TraversingVisitor visitor) {
        visitor.visit(this);
    }
}
