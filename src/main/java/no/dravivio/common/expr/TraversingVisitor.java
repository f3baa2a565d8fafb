package no.dravivio.common.expr;

/**
 * Visits every node of an expression tree, left operand before right; subclasses override
 * the visit methods of the nodes they handle.
 */
public class TraversingVisitor {

    /**
     * Visits the left operand before the right, which ExpressionWriter relies on for its output
     * order.
     */
    public void visit(Operator elt) {
        elt.getLeft().accept(this);
        elt.getRight().accept(this);
    }

    /**
     * A visitor that overrides only visit(Operator) also handles Equal through this forward.
     */
    public void visit(Equal elt) {
        visit((Operator) elt);
    }

    public void visit(Not elt) {
        elt.getExpression().accept(this);
    }

    public void visit(Variable elt) {
    }

    public void visit(StringVal elt) {
    }

    public void visit(NumberVal elt) {
    }
}
