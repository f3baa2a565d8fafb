package no.dravivio.mgt.query.avlf;

import java.io.Serializable;

/**
 * The AVLFOperator class holds a generic Operator in the AVLF model.
 */
public class AVLFOperator implements Serializable
{
  private static final long serialVersionUID = 6910833752594071043L;

  /**
   * OP_EQ = equals (an, val).
   */
  public static final int OP_EQ = 1;

  /**
   * OP_NEQ = not equals (an, val).
   */
  public static final int OP_NEQ = 2;

  /**
   * OP_LT = less than (an, val).
   */
  public static final int OP_LT = 3;

  /**
   * OP_LTE = less than or equals (an, val).
   */
  public static final int OP_LTE = 4;
  /**
   * OP_GT = greater than (an, val).
   */
  public static final int OP_GT = 5;

  /**
   * OP_GTE = greater than or equals (an, val).
   */
  public static final int OP_GTE = 6;

  private int op;
  private String an;
  private Object val;

  /**
   * The default constructor.
   * @param op An integer identifying the operator from the specific class constants.
   * @param an This is specifically the Attribute Name to apply the given operator to.
   * @param val The value this operation will use for comparison with.
   */
  public AVLFOperator(int op, String an, Object val)
  {
    this.op = op;
    this.an = an;
    this.val = val;
  }

  public int hashCode()
  { return op + an.hashCode() + val.hashCode(); }

  /**
   * Get the identifier of this operation.
   * @return The identifier.
   */
  public String getIdentifier()
  {  return an; }

  /**
   * Get the operator type.
   * @return The operator type as an integer as defined in the statics of this class.
   */
  public int getOperatorType()
  {  return op;  }

  /**
   * Get the value of this operator.
   * @return Returns the value represented by this operator.
   */
  public Object getValue()
  {   return val;  }
}
