package no.dravivio.client.gui.template;

import java.awt.Component;

import no.dravivio.client.gui.Toolbar;
import no.dravivio.common.Env;

 /**
  *
  * This interface describes common operations on common views like panels, panes etc.
  *
  */
public interface IPanel {
  /**
   * This has the same purpose as <code>Frame.getJMenuBar()</code>.
   */
  public Toolbar getToolbar();

  /**
   * The component (sorrounded by header and footer panels) for this panel.
   */
  public Component getComponent();
  
	/**
	 * This is called when the context is about to operate.
   * @param source The object context (can be null, in this case the previous
   * source will be saved at later operations to the model).
	 */
	public void pageWillBecomeVisible(Object source);

  /**
   * This is called when the context is about to stop operating.
   */
  public void pageWillBecomeInvisible();

  /**
   * This is called to show new data for the panel.
   * @param source location, search vector etc used to
   * load data for the panel.
   */
  public void load(Object source);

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
}
