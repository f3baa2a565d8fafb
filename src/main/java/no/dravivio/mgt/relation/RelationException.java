package no.dravivio.mgt.relation;

import no.dravivio.mgt.MGTException;

/**
 * General relation exception.
 */
public class RelationException extends MGTException
{
  /**
   * Fixed so serialized instances stay compatible.
   */
  static final long serialVersionUID=-3559268389089133080L;
  
  /**
   * Constructor with no arguments.
   */
  public RelationException()
  {
    super();
  }
  
  /**
   * Constructor with explanation in plain text.
   * @param msg Explanation.
   */
  public RelationException(String msg)
  {
    super(msg);
  }
}
