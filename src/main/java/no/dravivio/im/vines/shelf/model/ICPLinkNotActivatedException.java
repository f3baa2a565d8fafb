/*
 * Unchecked exception thrown by ICPLink.consume when the link has not been activated first.
 */
package no.dravivio.im.vines.shelf.model;

public final class ICPLinkNotActivatedException extends RuntimeException {
  
  private static final long serialVersionUID = -8773206828646749922L;

  public ICPLinkNotActivatedException(String message) {
    super(message);
  }
  
}
