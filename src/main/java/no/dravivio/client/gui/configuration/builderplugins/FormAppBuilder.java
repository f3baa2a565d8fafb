/*
 * Builds one CommandAction from an app tag after three gates, each of which returns null to drop
 * the entry: the system list check, the license check on the feature id and the feature presence
 * check. A surviving entry has its name, description and mnemonic translated and its %menuitem.id%
 * placeholder filled. It also gets the application context, threading flag, display condition and
 * feature dependency.
 */
package no.dravivio.client.gui.configuration.builderplugins;

import no.dravivio.client.gui.ApplicationManager;
import no.dravivio.client.gui.action.CommandAction;
import no.dravivio.client.gui.configuration.ConfigUtils;
import no.dravivio.common.Env;
import no.dravivio.common.lang.TranslationManager;
import no.dravivio.common.resource.ResourceBuilder;
import no.dravivio.common.resource.TagData;

/**
 * Builder class that deals with the building of a specific form application.
 */
public class FormAppBuilder extends ResourceBuilder {
  /**
   * Public constructor.
   */
  public FormAppBuilder() {
    super("app");
  }

  /**
   * Method that asks this builder to build this specific element
   *
   * @param data the information to build
   * @return the built element
   */
  public Object build(TagData data) {
    Env atts = data.getAttributes();
    String systemList = atts.getString("system", null);
    if (systemList != null) { // null means include (default)
      if (!ConfigUtils.checkSystem(systemList)) {
        return null;
      }
    }
    String featureID = atts.getString("featureid");
    // Both branches call hasAnyLicense, even when featureid is absent, so the null handling of
    // hasAnyLicense decides whether such tags survive.
    if (featureID != null && featureID.startsWith("!")) {
      if (!ConfigUtils.hasAnyLicense(featureID)) {
        return null;
      }
    } else {
      if (!ConfigUtils.hasAnyLicense(featureID)) {
        return null;
      }
    }
    String featurePresence = atts.getString("featurepresence");
    if ((featurePresence != null) && !ConfigUtils.isFeaturePresent(featurePresence)) {
      return null;
    }
    String condition = atts.getString("condition", null);
    TranslationManager trsmgr = TranslationManager.getInstance();
    String id = atts.getString("id");
    String actionId = atts.getString("actionid");
    String name = trsmgr.getString(atts.getString("name"));
    String icon = atts.getString("icon");
    String desc = trsmgr.getString(atts.getString("description"));
    String action = atts.getString("action");
    String mnemonic = atts.getString("mnemonic");
    // Only a present mnemonic is translated, and only the first character of the result becomes
    // the mnemonic key; zero means none.
    mnemonic = mnemonic != null ? trsmgr.getString(atts.getString("mnemonic")) : mnemonic;
    String shortcut = atts.getString("shortcut");
    boolean threaded = atts.getBoolean("threaded", false);
    if (action != null) {
      // replaceAll reads the pattern as a regular expression and the id as a replacement string,
      // so open(%menuitem.id%) with id orders becomes open(orders).
      action = action.replaceAll("%menuitem.id%", id);
    }
    char ch = 0;
    if (mnemonic != null) {
      ch = mnemonic.charAt(0);
    }

    // When actionid is set, it overrides the tag id as the action's identifier.
    CommandAction a = new CommandAction((actionId != null ? actionId : id), name, icon, desc, shortcut, ch, action);
    a.setContextProvider(ApplicationManager.getInstance().getContext());
    a.setRunThreaded(threaded);
    // Actions that use %ENV.ACTIVE% start disabled. An absent action attribute is skipped here.
    if (action != null && action.indexOf("%ENV.ACTIVE%") != -1) {
      a.setEnabled(false);
    }
    a.setCondition(condition);
    if (featureID != null) {
      a.setFeatureDependency(featureID);
      ConfigUtils.processFeature(a);
    }
    return a;
  }
}
