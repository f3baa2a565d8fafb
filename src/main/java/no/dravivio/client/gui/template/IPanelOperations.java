package no.dravivio.client.gui.template;

import no.dravivio.client.gui.template.cmd.CommitAction;
import no.dravivio.client.gui.template.cmd.StopAction;

/**
 * Panel operations for the current panel object.
 */
public interface IPanelOperations extends IPanel {
  /**
   * Commit and stop actions bound to the current panel.
   */
  public static final Class ACTIONS[] = new Class[]{
    CommitAction.class, StopAction.class
  };

  public void clear();

  public void commit();

  public void stop();

  /**.
   * Checks if window data has been modified.
   * @return True if this panel or window is modified.
   */
  public boolean isEdited();
}
