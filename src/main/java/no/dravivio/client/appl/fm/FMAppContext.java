package no.dravivio.client.appl.fm;

import no.dravivio.client.gui.ApplicationContext;

/**
 * Application context for the Fault Manager's default client. Contains the
 * actions available for this object type.
 *
 */
public class FMAppContext extends ApplicationContext {

  /**
   * Constructor
   */
  public FMAppContext() {
    // No window class is given; this context only supplies the Op action.
    super("FM", null);
  }

  /**
   * Adds the Op action.
   */
  public void initialize() {
    add(new FMAction());
  }  
}
