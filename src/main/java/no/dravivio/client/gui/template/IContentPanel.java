package no.dravivio.client.gui.template;

import no.dravivio.client.gui.IContentObject;
import no.dravivio.client.gui.Toolbar;
import no.dravivio.common.Env;

/**
 * Interface for panels that has persistant content (like
 * a note book tab).
 */
public interface IContentPanel extends IContentObject {

  /**
   * Gets the current configuration of this panel.
   * @return The properties associated with this panel.
   */
  public Env getConfig();

  /**
   * Sets the current configuration for this panel.
   * @param config The properties associate with this panel.
   */
  public void setConfig(Env config);

  /**
   * This has the same purpose as <code>Frame.getJMenuBar()</code>.
   * @return The toolbat associated with this panel.
   */
  public Toolbar getToolbar();

  /**
   * This is called when the window is iconSelected/minimized.
   */
  public void iconSelected();
}
