/*
 * Final unchecked exception passing only a caller-supplied message to RuntimeException.
 */
package no.dravivio.im.vines.shelf.model;

public final class ModuleTypeNotFoundException extends RuntimeException {
  
  private static final long serialVersionUID = 3965272797417243186L;

  public ModuleTypeNotFoundException(String message) {
    super(message);
  }
  
}
