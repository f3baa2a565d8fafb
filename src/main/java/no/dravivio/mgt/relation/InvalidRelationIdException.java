package no.dravivio.mgt.relation;

/**
 * InvalidRelation exception.
 */
public class InvalidRelationIdException extends RelationException
{
  /**
   * Fixed so serialized instances stay compatible.
   */
  static final long serialVersionUID=-7268547527993750675L;
  
  /**
   * Constructor with no arguments.
   */
  public InvalidRelationIdException()
  {
    super();
  }
  
  /**
   * Constructor with explanation in plain text.
   * @param msg Explanation.
   */
  public InvalidRelationIdException(String msg)
  {
    super(msg);
  }
}
