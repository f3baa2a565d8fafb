package no.dravivio.client.gui.template;

import no.dravivio.client.gui.template.cmd.CommitAction;

/**
 * Interface to load and save data from/to the server.
 */
public interface IDbOperations {
  /**
   * Action classes bound to this interface; only commit is wired.
   */
  public static final Class ACTIONS[] = new Class[]{
    CommitAction.class
  };

	/**
   * Clear window data.
   */
  public void clear();

  /**
   * Loads data from the server.
   * @param source location, search vector etc used to
   * query the server.
   */
  public void load(Object source);

  /**
   * Saves window data to the server.
   */
  public void save();

  /**
   * Stop server query procedure.
   */
  public void stop();

  /**.
   * Checks if window data has been modified.
   * @return True if this panel or window is modified.
   */
  public boolean isEdited();
}
