package no.dravivio.client.gui.template;

import no.dravivio.client.gui.ApplicationContext;

/**
 * Interface for operations on objects with content.
 */
public interface IContentOperations extends IContentPanel {

  /**
   * Clear the window.
   */
  public void clear();

  /**
   * Opens an object in this window.
   * @param object The object to show (usually directly form
   * the same model).
   * @param async If the opening is a long lasting process then
   * then this must be done in a separate thread. Otherwise
   * the calling thread should not be used.
   */
  public void open(Object object, boolean async);

  /*
   * Commit data to the server.
   */
  public void commit();

  /**
   * Stop any ongoing process.
   */
  public void stop();

  /**
   * Checks if window data has been modified.
   * @return True if this panel or window is modified.
   */
  public boolean isEdited();

  /**
   * Associate an application context with this page.
   * @param ac The application iontext of this window.
   */
  public void setApplicationContext(ApplicationContext ac);
}
