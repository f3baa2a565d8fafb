package no.dravivio.client.gui.template;

import no.dravivio.client.gui.template.cmd.RefreshAction;
import no.dravivio.client.gui.template.cmd.StopAction;

/**
 * Interface to refresh and stop operations of data on the current page.
 */
public interface IRefreshOperations {
  /**
   * Refresh is paired with stop so a long refresh can be cancelled.
   */
  public static final Class ACTIONS[] = new Class[]{
    RefreshAction.class, StopAction.class
  };

  public void refresh();

	public void stop();
}
