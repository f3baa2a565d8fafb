/*
 * Application exception for cross-connect structure errors that can carry the SPDCBKLM termination
 * involved.
 */
package no.dravivio.im.vines.xc;

import no.dravivio.common.msg.ApplicationException;
import no.dravivio.im.common.SPDCBKLM;

public class XCStructureException extends ApplicationException {

  private static final long serialVersionUID = -7425240845413467103L;
  private SPDCBKLM termination = null;

  public XCStructureException(String message) {
    super(message);
  }

  public XCStructureException(String message, Throwable cause) {
    super(message, cause);
  }

  public XCStructureException(SPDCBKLM termination , String message) {
    super(message);
    this.termination = termination;
  }

  /**
   * When a termination is set, its text is appended, for example "msg, termination : " followed by
   * the termination's toString. Otherwise the base message is returned unchanged.
   */
  public String getMessage() {
    return super.getMessage() + (termination != null ? ", termination : " + termination.toString() : "");
  }
  public String toString() {
    return getMessage();
  }
}
