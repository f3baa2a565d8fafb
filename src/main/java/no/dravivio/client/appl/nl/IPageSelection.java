package no.dravivio.client.appl.nl;

/**
 * This interface defines methods for pages (to be use in a notebook),
 *  that needs to handle a selection change in the notebook
 */
public interface IPageSelection {

  /**
   * Called with the selected page's class name.
   */
  public void setSelectedPage(String pageClassName);

}
