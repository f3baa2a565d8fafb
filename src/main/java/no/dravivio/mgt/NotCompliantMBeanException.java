package no.dravivio.mgt;

/**
 * NotCompliantMBeanException is thrown when trying to register an MBean in the
 * MBean server but the MBean Interface is not compliant with the 
 * requires Specification.
 */
public class NotCompliantMBeanException extends OperationException {

  /**
   * Kept fixed so serialized forms stay compatible across builds.
   */
  static final long serialVersionUID = -2107470477711497408L;

    /**
     * Constructs an <CODE>NotCompliantMBeanException</CODE> with no detail message.
     * 
     */
    public NotCompliantMBeanException()  {
  }

    /**
     * Constructs an <CODE>NotCompliantMBeanException</CODE> with the specified detail message. 
     * 
     * @param s the detail message.
     */
    public NotCompliantMBeanException(String s)  {
    super(s);
    }

}
