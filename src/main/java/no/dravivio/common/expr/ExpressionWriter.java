/*
 * Appends to a single buffer while walking the tree, and toString returns what has been appended
 * so far. A writer used for a second expression adds to the first one's text.
 */
package no.dravivio.common.expr;

/**
 * Writes an expression back as text (SQL where-clause syntax: '&lt;&gt;' is written as NOT (a=b)).
 */
public class ExpressionWriter extends TraversingVisitor {

    protected StringBuffer sb = new StringBuffer();

    public void visit(Operator elt) {
        // Only AND and OR get parentheses and spaces, while a comparison is written tight, as a=b.
        boolean logical = elt instanceof And || elt instanceof Or;
        if (logical) {
            sb.append("(");
        }
        elt.getLeft().accept(this);
        sb.append(logical ? " " + elt.getSymbol() + " " : elt.getSymbol());
        elt.getRight().accept(this);
        if (logical) {
            sb.append(")");
        }
    }

    public void visit(Not elt) {
        sb.append("NOT (");
        elt.getExpression().accept(this);
        sb.append(")");
    }

    public void visit(Variable elt) {
        sb.append(elt.getName());
    }

    public void visit(StringVal elt) {
        // Quotes inside the value are doubled, which the tokenizer reads back as one quote.
        sb.append("'").append(((String) elt.evaluate()).replace("'", "''")).append("'");
    }

    public void visit(NumberVal elt) {
        sb.append(elt.evaluate());
    }

    public String toString() {
        return sb.toString();
    }
}
