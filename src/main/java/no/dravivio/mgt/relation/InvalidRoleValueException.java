package no.dravivio.mgt.relation;

/**
 * InvalidRoleValueException exception
 */
public class InvalidRoleValueException extends RelationException
{
  /**
   * Fixed so serialized instances stay compatible.
   */
  static final long serialVersionUID=-8446361586616606381L;
  
  /**
   * Constructor with no arguments.
   */
  public InvalidRoleValueException()
  {
    super();
  }
  
  /**
   * Constructor with explanation in plain text.
   * @param msg Explanation.
   */
  public InvalidRoleValueException(String msg)
  {
    super(msg);
  }
}
