/*
 * No-op IPanel implementation: getters return null and the callbacks do nothing, so a subclass
 * overrides only the methods it uses.
 */
package no.dravivio.client.gui.template;

import java.awt.Component;

import no.dravivio.client.gui.Toolbar;
import no.dravivio.common.Env;

/**
 * Adapter for general console panels.
 */
public class PanelAdapter implements IPanel {
  public Toolbar getToolbar() {
    return null;
  }

  public Component getComponent() {
    return null;
  }

	public void pageWillBecomeVisible(Object source) {
  }

  public void pageWillBecomeInvisible() {
  }

  public Env getConfig() {
    return null;
  }

  public void setConfig(Env env) {
  }

  public void load(Object source) {
  }
}
