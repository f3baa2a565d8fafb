/*
 * Builds a toolbar button from a button tag. A CommandAction is made from the tag's attributes,
 * bound to the application context and wrapped in a ToolbarButton, and feature handling is applied
 * when a featureID attribute is given. A tag without a name yields null.
 */
package no.dravivio.client.gui.configuration.builderplugins;

import no.dravivio.client.gui.ApplicationManager;
import no.dravivio.client.gui.action.CommandAction;
import no.dravivio.client.gui.configuration.ConfigUtils;
import no.dravivio.client.gui.toolbar.ToolbarButton;
import no.dravivio.common.Env;
import no.dravivio.common.resource.ResourceBuilder;
import no.dravivio.common.resource.TagData;

/**
 * ResourceBuilder  class for buttons
 */
public class ButtonBuilder extends ResourceBuilder {

  public ButtonBuilder() {
    super("button");
  }

  /**
   * We create the specified button, sets its action, and its features if needed.
   *
   * @param data the data for the ToolbarButton
   * @return returns the ToolbarButton wrapping the CommandAction
   */
  public Object build(TagData data) {
    Env atts = data.getAttributes();
    String name = atts.getString("name");
    String actionId = atts.getString("actionid");
    ToolbarButton toolButton = null;
    if (name != null) {
      String featureID = atts.getString("featureID");
      // The action id falls back to the tag id when actionid is absent; no shortcut is given and
      // the mnemonic is a space.
      CommandAction a = new CommandAction(
          (actionId != null ? actionId : data.getId()),
          name,
          atts.getString("icon"),
          atts.getString("description"),
          null,
          ' ',
          atts.getString("action"));
      // The button starts disabled unless enabled is true, and runs its action unthreaded unless
      // threaded is true.
      boolean enabled = atts.getBoolean("enabled", false);
      a.setContextProvider(ApplicationManager.getInstance().getContext());
      a.setEnabled(enabled);
      a.setRunThreaded(atts.getBoolean("threaded", false));
      toolButton = new ToolbarButton(a);
      toolButton.setCommandAction(a);
      if (featureID != null) {
        a.setFeatureDependency(featureID);
        ConfigUtils.processFeature(a);
      }
    }
    return toolButton;
  }
}
