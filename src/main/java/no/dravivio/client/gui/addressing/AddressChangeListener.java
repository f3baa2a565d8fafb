package no.dravivio.client.gui.addressing;

import java.util.EventListener;

/**
 * Listener for address changes.
 */

public interface AddressChangeListener extends EventListener {
  
  /** Called when an address has changed. */
  public void addressChanged(AddressChangeEvent event);

}
