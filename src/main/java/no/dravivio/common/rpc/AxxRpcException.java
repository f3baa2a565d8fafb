package no.dravivio.common.rpc;

/** Default Dravivio exception.
 */
public class AxxRpcException 
     extends Exception {
  /** Error code
   */
  public int    faultCode;
  /** Error cause explanation
   */
  public String faultCause;


  /** Setting both code and string.
   */
  public AxxRpcException(final int code, 
                           final String cause) {
    // The cause text becomes the exception message, and faultCode carries the numeric code.
    super(cause);
    faultCode = code;
  }
}
