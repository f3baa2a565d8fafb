/*
 * Looks its name up in the evaluation map.
 */
package no.dravivio.common.expr;

import java.util.Map;

/**
 * A named value, looked up in the variable map.
 */
public class Variable extends Expression {

    private static final long serialVersionUID = 1L;

    private String name;

    public Variable(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Object evaluate(Map vars) {
        // A null map or an unknown name gives null, which makes any comparison using this variable
        // false.
        return vars == null ? null : vars.get(name);
    }

    public void accept(TraversingVisitor visitor) {
        visitor.visit(this);
    }
}
