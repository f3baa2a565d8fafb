/*
 * Application context for explorer windows: after the inherited initialization it registers the
 * back, forward and toggle-content actions that ExplorerWindow.initUI looks up by class.
 */
package no.dravivio.client.gui.template;

import no.dravivio.client.gui.template.cmd.BackAction;
import no.dravivio.client.gui.template.cmd.ForwardAction;
import no.dravivio.client.gui.template.cmd.ToggleContentAction;

public class ExplorerWindowApplicationContext extends CommonWindowApplicationContext {
  public ExplorerWindowApplicationContext(String shareName, Class windowClass) {
    super(shareName, windowClass);
  }

  public void initialize() {
    super.initialize();
    add(new BackAction());
    add(new ForwardAction());
    add(new ToggleContentAction());
  }
}
