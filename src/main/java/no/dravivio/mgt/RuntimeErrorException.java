package no.dravivio.mgt;

/**
 * Wraps an <code>java.lang.Error</code>.
 */
public class RuntimeErrorException extends MGTRuntimeException {

  static final long serialVersionUID = -3484897810322822776L;


    /**
     * Constructs a <code>RuntimeErrorException</code>.
     * @param targetError Encapsulated <code>java.lang.Error</code>
     */
    public RuntimeErrorException(Error targetError) {
        // The error is kept in a field of its own, not passed on as the cause.
        super ();
        error = targetError;
  }


    /**
     * Constructs a <code>RuntimeErrorException</code>.
     * @param targetError Encapsulated <code>java.lang.Error</code>.
     * @param msg The detailed message.
     */
    public RuntimeErrorException(Error targetError, String msg) {
        // Same as above, with a detail message.
        super (msg);
        error = targetError;
  }


    /**
     * Returns the encapsulated <code>java.lang.Error</code>.
     * @return The encapsulated <code>java.lang.Error</code>.
     */
    public Error getTargetError() {
        return error;
  }


    /**
     * @serial Encapsulated Error
     */
    private Error error;

}
