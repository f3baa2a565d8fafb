package no.dravivio.client.appl.nl;

import java.util.HashMap;

/**
 * Contract used by FilterToolbar when the list of filters change
 */
public interface INotificationFilterListener {

  /**
   * Replaces the filter map and selects the named entry.
   */
  public void setFilters(HashMap filters, String selected, boolean ignoreSelection);

}
