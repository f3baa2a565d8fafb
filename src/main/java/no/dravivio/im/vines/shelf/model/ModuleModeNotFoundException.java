/*
 * Final unchecked exception that only passes a caller-supplied message to RuntimeException.
 */
package no.dravivio.im.vines.shelf.model;

public final class ModuleModeNotFoundException extends RuntimeException {
  
  private static final long serialVersionUID = -3636192652715056245L;

  public ModuleModeNotFoundException( String message ) {
    super(message);
  }
  
}
