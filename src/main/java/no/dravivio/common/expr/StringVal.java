/*
 * Holds the text of a quoted constant and returns it whatever the variable map. ExpressionWriter
 * quotes it again when writing.
 */
package no.dravivio.common.expr;

import java.util.Map;

/**
 * A quoted string constant.
 */
public class StringVal extends Expression {

    private static final long serialVersionUID = 1L;

    private String value;

    public StringVal(String value) {
        this.value = value;
    }

    public Object evaluate(Map vars) {
        return value;
    }

    public void accept(TraversingVisitor visitor) {
        visitor.visit(this);
    }
}
