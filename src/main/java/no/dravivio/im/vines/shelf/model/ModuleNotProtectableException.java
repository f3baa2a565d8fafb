/*
 * Final unchecked exception that only hands a caller-supplied message to RuntimeException.
 */
package no.dravivio.im.vines.shelf.model;

public final class ModuleNotProtectableException extends RuntimeException {
  
  private static final long serialVersionUID = 4909553473295619960L;

  public ModuleNotProtectableException(String message) {
    super(message);
  }
  
}
