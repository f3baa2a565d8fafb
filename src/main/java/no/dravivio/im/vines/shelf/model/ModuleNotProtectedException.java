/*
 * Final unchecked exception carrying only a caller-supplied message to RuntimeException.
 */
package no.dravivio.im.vines.shelf.model;

public final class ModuleNotProtectedException extends RuntimeException {
  
  private static final long serialVersionUID = -2433716475164298106L;

  public ModuleNotProtectedException(String message) {
    super(message);
  }
  
}
