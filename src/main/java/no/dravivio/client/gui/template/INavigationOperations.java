package no.dravivio.client.gui.template;

/**
 * Back, forward and home navigation between addressed pages.
 */
public interface INavigationOperations {
  /**
   * Go back to the last addressed page.
   */
  public void back();

  /**
   * Go forward to next page.
   */
  public void forward();

  /**
   * Go to home page.
   */
  public void home();
}
