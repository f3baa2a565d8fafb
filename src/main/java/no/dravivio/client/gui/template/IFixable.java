package no.dravivio.client.gui.template;

/**
 * Interface to windows and panels that must do discrete tasks
 * after the pack() operation.
 */
public interface IFixable {
  /**
   * This is called when a fix-up operation is needed
   * wrt to UI after the pack() operation.
   */
  public void postFixOperations();
}
