/*
 * Turns AVLF expressions into an Expression tree. Each AVLFExpression's operators are first
 * converted one by one into comparisons and folded with that expression's own connective. The
 * resulting subtrees are then folded with the connective given to create(). Both folds build
 * left-leaning trees, so a, b, c under AND become And(And(a, b), c).
 */
package no.dravivio.mgt.query.avlf;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import no.dravivio.common.expr.And;
import no.dravivio.common.expr.Equal;
import no.dravivio.common.expr.Expression;
import no.dravivio.common.expr.Greater;
import no.dravivio.common.expr.GreaterOrEq;
import no.dravivio.common.expr.Less;
import no.dravivio.common.expr.LessOrEq;
import no.dravivio.common.expr.Not;
import no.dravivio.common.expr.Or;
import no.dravivio.common.expr.StringVal;
import no.dravivio.common.expr.Variable;

/**
 * Converts AVLF Expressions to a tree of Expressions.
 *
 */
public class AVLFExpressionParser
{
  /**
   * Returns null for an empty input, for input whose expressions all hold no operators, or when
   * any step throws; the exception is printed, not rethrown.
   */
  public Expression create(int type, Collection<AVLFExpression> expressions)
  {
    try
    {
      Expression[] sub_exprs = createSubExpressions(expressions);
      if (sub_exprs.length == 0) return null;
      // A single subtree is returned as is, so the outer type is not applied.
      if (sub_exprs.length == 1) return sub_exprs[0];

      Object o = sub_exprs[0];
      for (int i = 1; i < sub_exprs.length; i++)
      {
        Expression e2 = sub_exprs[i];
        // With a type other than AND or OR, o is left unchanged and only the first subtree
        // survives.
        switch (type)
        {
          case AVLFExpression.AND_EXPRESSION:
            o = new And((Expression) o, e2);
            break;

          case AVLFExpression.OR_EXPRESSION:
            o = new Or((Expression) o, e2);
            break;
        }
      }
      return (Expression) o;
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
    return null;
  }

  protected Expression[] createSubExpressions(Collection<AVLFExpression> expressions)
  {
    ArrayList<Expression> rcHolder = new ArrayList<Expression> ();
    Iterator<AVLFExpression> iter = expressions.iterator();
    while (iter.hasNext())
    {
      AVLFExpression next = iter.next();
      AVLFOperator[] oper_seq = new AVLFOperator[] {};
      oper_seq = next.getExpressionSequence().toArray(oper_seq);

      // An expression with no operators adds no subtree, so it neither narrows nor widens the
      // result.
      if (oper_seq.length > 0)
      {
        Expression[] expr_seq = new Expression[oper_seq.length];
        for (int i = 0; i < oper_seq.length; i++)
          expr_seq[i] = convertToExpression(oper_seq[i]);

        Object o = expr_seq[0];
        for (int i = 1; i < expr_seq.length; i++)
        {
          Expression e2 = expr_seq[i];
          switch (next.getExpressionType())
          {
            case AVLFExpression.AND_EXPRESSION:
              o = new And((Expression) o, e2);
              break;

            case AVLFExpression.OR_EXPRESSION:
              o = new Or((Expression) o, e2);
              break;
          }
        }
        rcHolder.add((Expression) o);
      }
    }
    Expression[] expr = new Expression[] {};
    expr = rcHolder.toArray(expr);
    return expr;
  }

    /**
     * Puts the attribute name in a Variable and the value's toString() in a StringVal, so a number
     * such as 5 is compared as the string 5. A null value throws here and makes create() return
     * null.
     */
    protected Expression convertToExpression(AVLFOperator op)
    {
      Object o = null;
      switch(op.getOperatorType())
      {
        case AVLFOperator.OP_EQ:
             o = new Equal(new Variable(op.getIdentifier()), new StringVal(op.getValue().toString()));
             break;

        // Not-equal has no class of its own and is built as Not(Equal(...)).
        case AVLFOperator.OP_NEQ:
          {
            Expression rc = new Equal(new Variable(op.getIdentifier()), new StringVal(op.getValue().toString()));
            o = new Not(rc);
            break;
          }
      
        case AVLFOperator.OP_LT:
             o = new Less(new Variable(op.getIdentifier()), new StringVal(op.getValue().toString()));
             break;
      
        case AVLFOperator.OP_LTE:
             o = new LessOrEq(new Variable(op.getIdentifier()), new StringVal(op.getValue().toString()));
             break;

          case AVLFOperator.OP_GT:
             o = new Greater(new Variable(op.getIdentifier()), new StringVal(op.getValue().toString()));
             break;

          case AVLFOperator.OP_GTE:
             o = new GreaterOrEq(new Variable(op.getIdentifier()), new StringVal(op.getValue().toString()));
             break;
      }
      return (Expression)o; 
    }
}
