package no.dravivio.client.gui.template;

import java.awt.Component;

import javax.swing.ImageIcon;

import no.dravivio.client.gui.ApplicationContext;

/**
 * This is to define a common interface for panels with a context.
 */
public interface IContextPanel {
  /**
   * This is the abbreviated title for this panel.
   */
  public String getShortTitle();

  /**
   * This is the full descriptive title for this panel.
   */
  public String getTitle();

  /**
   * This is the small icon for this panel (used for notebook tab).
   */
  public ImageIcon getSmallIcon();

  /**
   * This is the large icon for this panel (used for notebook tab).
   */
  public ImageIcon getBigIcon();

  /**
   * This is the description for this panel (used for notebook tab).
   */
  public String getDescription();

  /**
   * The component (sorrounded by header and footer panels) for this panel.
   */
  public Component getComponent();
  
  /**
   * This is called when the context is about to operate.
   */
  public void pageWillBecomeVisible();

  /**
   * This is called when the context is about to stop operating.
   */
  public void pageWillBecomeInvisible();

  /**
   * Sets the application context for this page.
   * @param ac The ApplicationContext for this window.
   */
  public void setApplicationContext(ApplicationContext ac);
}
