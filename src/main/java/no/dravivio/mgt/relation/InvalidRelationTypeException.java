package no.dravivio.mgt.relation;

/**
 * InvalidRelation exception.
 */
public class InvalidRelationTypeException extends RelationException
{
  /**
   * Fixed so serialized instances stay compatible.
   */
  static final long serialVersionUID=5138466590870585688L;
  
  /**
   * Constructor with no arguments.
   */
  public InvalidRelationTypeException()
  {
    super();
  }
  
  /**
   * Constructor with explanation in plain text.
   * @param msg Explanation.
   */
  public InvalidRelationTypeException(String msg)
  {
    super(msg);
  }
}
