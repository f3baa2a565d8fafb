/*
 * Builds a toggle toolbar button from a togglebutton tag. A CommandAction is made from the tag's
 * attributes, bound to the application context and wrapped in a ToggleToolbarButton, and feature
 * handling is applied when a featureID attribute is present. A tag without a name yields null.
 */
package no.dravivio.client.gui.configuration.builderplugins;

import no.dravivio.client.gui.ApplicationManager;
import no.dravivio.client.gui.action.CommandAction;
import no.dravivio.client.gui.configuration.ConfigUtils;
import no.dravivio.client.gui.toolbar.ToggleToolbarButton;
import no.dravivio.common.Env;
import no.dravivio.common.resource.ResourceBuilder;
import no.dravivio.common.resource.TagData;

/**
 * ResourceBuilder  class for buttons
 */
public class ToggleButtonBuilder extends ResourceBuilder {

  public ToggleButtonBuilder() {
    super("togglebutton");
  }

  /**
   * We create the specified button, sets its action, and its features if needed.
   *
   * @param data the data for the ToggleToolbarButton
   * @return returns the ToggleToolbarButton wrapping the CommandAction
   */
  public Object build(TagData data) {
    Env atts = data.getAttributes();
    String name = atts.getString("name");
    ToggleToolbarButton toolButton = null;
    if (name != null) {
      String actionId = atts.getString("actionid");
      String featureID = atts.getString("featureID");
      // The action id falls back to the tag id when actionid is absent; the shortcut is null and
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
      toolButton = new ToggleToolbarButton(a);
      toolButton.setCommandAction(a);
      if (featureID != null) {
        a.setFeatureDependency(featureID);
        ConfigUtils.processFeature(a);
      }
    }
    return toolButton;
  }
}
