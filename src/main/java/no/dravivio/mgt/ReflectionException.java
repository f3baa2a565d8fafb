package no.dravivio.mgt;

/**
 * Wraps an <code>java.lang.Exception</code>.
 */
public class ReflectionException extends MBeanException {

  static final long serialVersionUID = 5031870564494550489L;

    /**
     * Constructs a <code>ReflectionException</code>.
     * @param targetException Encapsulated exception
     */
    public ReflectionException(Exception targetException) {
      // The wrapped exception is handed to MBeanException, which holds it.
      super(targetException);
  }


    /**
     * Constructs a <code>ReflectionException</code>.
     * @param targetException Encapsulated exception
     * @param msg  The detailed message.
     */
    public ReflectionException(Exception targetException, String msg) {
        // Same as above, with a detail message as well.
        super(targetException, msg);
  }

}
