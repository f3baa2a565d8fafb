package no.dravivio.client.gui.configuration.builderplugins;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import no.dravivio.client.gui.action.CommandAction;
import no.dravivio.client.gui.configuration.ConfigUtils;
import no.dravivio.common.Env;
import no.dravivio.common.resource.ResourceBuilder;
import no.dravivio.common.resource.TagData;
import no.dravivio.common.resource.TemplateResource;

/**
 * Builder class that deals with the building of commands for a specific form application selection
 * (form selection).
 */
public class FormAppsBuilder extends ResourceBuilder {
  /**
   * Public constructor.
   */
  public FormAppsBuilder() {
    // Each app child is built by FormAppBuilder and returned as a CommandAction.
    super("formapps");
    getMapper().addHandler(new FormAppBuilder());
  }

  /**
   * Method that asks this builder to build this specific element
   *
   * @param data the information to build
   * @return the built element
   */
  public Object build(TagData data) {
    // Returns null when the system list excludes this system or the feature is not licensed; a
    // null featureid skips the licence check.
    Env atts = data.getAttributes();
    String systemList = atts.getString("system", null);
    if (systemList != null) { // null means include (default)
      if (!ConfigUtils.checkSystem(systemList)) {
        return null;
      }
    }
    String feature = atts.getString("featureid");
    if (feature != null) {
      if (!ConfigUtils.hasLicense(feature)) {
        return null;
      }
    }
    List<CommandAction> views = new ArrayList<CommandAction>();
    if (data.getChildren() != null) {
      for (Iterator<TagData> i = data.getChildren().iterator(); i.hasNext();) {
        TagData tag = i.next();
        // Children are looked up by id through TemplateResource; children dropped by their own
        // filters return null and are skipped.
        CommandAction view = (CommandAction) TemplateResource.getInstance().getResource(tag.getId(), false);
        if (view != null) {
          views.add(view);
        }
      }
    }
    // Always returns an array, empty when there are no children or all were filtered out.
    return views.toArray(new CommandAction[0]);
  }
}
