package no.dravivio.mgt;

/**
 * This exception is thrown when a transaction related operation has failed. 
 */
public class TransactionException extends OperationException {

  static final long serialVersionUID = -7283629100385050082L;


  /**
   * Builds a new TransactionException without a specific detail message.
   */
  public TransactionException ( ) {
    super();
  }

  /**
   * Builds a new TransactionException with the specified detail message.
   */
  public TransactionException (String detailMsg) {
    super(detailMsg);
  }
  
  
  public TransactionException(String detailMsg, Throwable ex) {
      // The cause is set separately with initCause, which may be called only once per exception.
      super(detailMsg);
      initCause(ex);
  }

}
