package no.dravivio.common.expr;

import java.util.Map;

/**
 * A number constant (Long, or Double when written with a decimal point).
 */
public class NumberVal extends Expression {

    private static final long serialVersionUID = 1L;

    /**
     * A Long, or a Double as parsed. Long 2 and Double 2.0 compare as equal.
     */
    private Number value;

    public NumberVal(Number value) {
        this.value = value;
    }

    public Object evaluate(Map vars) {
        return value;
    }

    public void accept(TraversingVisitor visitor) {
        visitor.visit(this);
    }
}
