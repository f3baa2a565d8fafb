package no.dravivio.mgt.relation;

/**
 * RelationNotFound exception.
 */
public class RelationNotFoundException extends RelationException
{
  /**
   * Fixed so serialized instances stay compatible.
   */
  static final long serialVersionUID=-8557820389739482654L;
  
  /**
   * Constructor with no arguments.
   */
  public RelationNotFoundException()
  {
    super();
  }
  
  /**
   * Constructor with explanation in plain text.
   * @param msg Explanation.
   */
  public RelationNotFoundException(String msg)
  {
    super(msg);
  }
}
