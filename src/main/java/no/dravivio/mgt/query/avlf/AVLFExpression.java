/*
 * Collects comparison operators in insertion order and joins them all with a single connective,
 * AND or OR, chosen at construction. The add methods append to one shared list. getExpression
 * renders that list as text such as name=x AND size>5. getExpressionSequence exposes the same list
 * to callers such as the expression parser.
 */
package no.dravivio.mgt.query.avlf;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/**
 * The AVLFExpression is a holder of a specific expression and some
 * metadata such as the expression_type (e.g. OR/AND).
 */
public class AVLFExpression implements Serializable
{
  private static final long serialVersionUID = -8264649298123019753L;

  protected static final String UNKNOWN_OPERATOR = "???";
  
  public static final int AND_EXPRESSION = 1;
  public static final int OR_EXPRESSION = 2;
  
  /**
   * The AND default is always overwritten, since the only constructor assigns the type.
   */
  protected int expression_type = AND_EXPRESSION;
  
  /**
   * Operators are kept in the order they are added, and that order sets the order of terms in the
   * rendered text and in parsed trees.
   */
  protected ArrayList<AVLFOperator> expression_sequence = new ArrayList<AVLFOperator>();
  
  public AVLFExpression(int type)
  {
    this.expression_type = type;
  }
  
  public void add(AVLFOperator op)
  {
    expression_sequence.add(op);
  }
  
  public void addEquals(String an, Object value)
  {
    AVLFOperator expr = new AVLFOperator(AVLFOperator.OP_EQ,an,value);
    expression_sequence.add(expr);
  }

  public void addNotEquals(String an, Object value)
  {
    AVLFOperator expr = new AVLFOperator(AVLFOperator.OP_NEQ,an,value);
    expression_sequence.add(expr);
  }

  public void addLessThan(String an, Object value)
  {
    AVLFOperator expr = new AVLFOperator(AVLFOperator.OP_LT,an,value);
    expression_sequence.add(expr);
  }

  public void addLessThanOrEqual(String an, Object value)
  {
    AVLFOperator expr = new AVLFOperator(AVLFOperator.OP_LTE,an,value);
    expression_sequence.add(expr);
  }

  public void addGreaterThan(String an, Object value)
  {
    AVLFOperator expr = new AVLFOperator(AVLFOperator.OP_GT,an,value);
    expression_sequence.add(expr);
  }

  public void addGreaterThanOrEqual(String an, Object value)
  {
    AVLFOperator expr = new AVLFOperator(AVLFOperator.OP_GTE,an,value);
    expression_sequence.add(expr);
  }
  
  /**
   * Returns the live list, not a copy, so changes made through it alter this expression.
   */
  public Collection<AVLFOperator> getExpressionSequence()
  { return expression_sequence; }
  
  public int getExpressionType()
  { return expression_type; }
  
  public String getExpression()
  {
   StringBuilder bf = new StringBuilder();
   Iterator<AVLFOperator> iter = expression_sequence.iterator();
   while (iter.hasNext())
   {
     // The separator goes before every operator except the first: for EQ(name,x) then GT(size,5)
     // under AND, the loop writes name=x, then " AND size>5". A type other than AND or OR adds no
     // separator.
     if(bf.length() > 0)
       switch(expression_type)
       {
         case AND_EXPRESSION:  bf.append(" AND "); break;
         case OR_EXPRESSION:   bf.append(" OR "); break;
       }
     AVLFOperator next = iter.next();
     bf.append(createOperatorStatement(next));
   }
   return bf.toString();
  }
  
  /**
   * Writes identifier, symbol and value with no spaces, using the value's string form; an operator
   * type outside the six constants becomes ???.
   */
  protected String createOperatorStatement(AVLFOperator op)
  {
    StringBuilder bf = new StringBuilder();
    switch(op.getOperatorType())
    {
      case AVLFOperator.OP_EQ:
           bf.append(op.getIdentifier()).append("=").append(op.getValue());
           break;
      
      case AVLFOperator.OP_NEQ:
           bf.append(op.getIdentifier()).append("!=").append(op.getValue());
           break;
      
      case AVLFOperator.OP_LT:
           bf.append(op.getIdentifier()).append("<").append(op.getValue());
           break;
      
      case AVLFOperator.OP_LTE:
           bf.append(op.getIdentifier()).append("<=").append(op.getValue());
           break;
      
      case AVLFOperator.OP_GT:
           bf.append(op.getIdentifier()).append(">").append(op.getValue());
           break;
      
      case AVLFOperator.OP_GTE:
           bf.append(op.getIdentifier()).append(">=").append(op.getValue());
           break;
      default:
           bf.append(UNKNOWN_OPERATOR);
    }
    return bf.toString(); 
  }
}
