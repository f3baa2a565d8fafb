package no.dravivio.client.gui.template;

/**
 * Interface to filter data in the current window.
 */
public interface IFilterOperations {
  /**
   * Open the filter dialog.
   */
  public void filter();
}
