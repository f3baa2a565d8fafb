/*
 * An ApplicationException that carries a MoOperation together with a message and a cause.
 */
package no.dravivio.im.common;

import no.dravivio.common.msg.ApplicationException;

public class MoOperationRollbackException extends ApplicationException
{
  public static final int ROLLBACK_ERROR = 1234;
  private MoOperation op;
  private static final long serialVersionUID = -4400427619806732144L;
  public MoOperationRollbackException(MoOperation modification, String string, Throwable t)
  {
    // Every instance uses ROLLBACK_ERROR as its code, so handlers can tell it apart by code as
    // well as by type.
    super(ROLLBACK_ERROR,string,t);
    op = modification;
  }

  public MoOperation getMoOperation()
  {
    return op;
  }

}
