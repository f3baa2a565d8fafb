/*
 * Unchecked exception thrown by ICPLink.deactivate when the link has already been consumed.
 */
package no.dravivio.im.vines.shelf.model;

public final class ICPLinkInUseException extends RuntimeException {
  
  private static final long serialVersionUID = 2982834710490166090L;

  public ICPLinkInUseException(String message) {
    super(message);
  }
  
}
