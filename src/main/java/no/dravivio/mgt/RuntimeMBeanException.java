package no.dravivio.mgt;

/**
 * Wraps an <code>java.lang.RuntimeException</code>.
 */
public class RuntimeMBeanException extends MGTRuntimeException {

  static final long serialVersionUID = -6492950763510122202L;

    /**
     * Constructs a <code>RuntimeMBeanException</code>.
     * @param targetException Encapsulated <code>java.lang.RuntimeException</code>.
     */
    public RuntimeMBeanException(RuntimeException targetException) {
        // The exception is kept in a field of its own, not passed on as the cause, so getCause
        // does not return it.
        super();
        runtimeException = targetException;
  }


    /**
     * Constructs a <code>RuntimeMBeanException</code>.
     * @param targetException Encapsulated <code>java.lang.RuntimeException</code>.
     * @param msg The detailed message.
     */
    public RuntimeMBeanException(RuntimeException targetException, String msg) {
        // Same as above, with a detail message.
        super (msg);
        runtimeException = targetException;
  }


    /**
     * Returns the encapsulated <code>java.lang.RuntimeException</code>.
     * @return The encapsulated <code>java.lang.RuntimeException</code>.
     */
    public RuntimeException getTargetException() {
        return runtimeException;
  }


    /**
     * @serial Encapsulated RuntimeException
     */
    private RuntimeException runtimeException;

}
