/*
 * Builds an AxxMenuItem from a menuitem tag that passes the system, license and feature presence
 * gates; failing any gate returns null. A merge attribute yields a placeholder item registered in
 * MenuMerger. Otherwise the item wraps an action. That action is either a new CommandAction, when
 * the action text has variables or arguments, or a command looked up by name in CommandManager.
 * The translated name and description are then applied to the action.
 */
package no.dravivio.client.gui.configuration.builderplugins;

import no.dravivio.client.gui.ApplicationManager;
import no.dravivio.client.gui.AxxMenuItem;
import no.dravivio.client.gui.MenuMerger;
import no.dravivio.client.gui.action.AxxAction;
import no.dravivio.client.gui.action.CommandAction;
import no.dravivio.client.gui.action.CommandManager;
import no.dravivio.client.gui.configuration.ConfigUtils;
import no.dravivio.common.Env;
import no.dravivio.common.lang.TranslationManager;
import no.dravivio.common.resource.ResourceBuilder;
import no.dravivio.common.resource.TagData;

/**
 * Builder class That deals with the building of a specific menuitem
 */
public class MenuItemBuilder extends ResourceBuilder {
  /**
   * Public constructor.
   */
  public MenuItemBuilder() {
    super("menuitem");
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
    // Both branches call hasAnyLicense with the raw id, so a negated id starting with ! gets the
    // same call as any other.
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
    String enablecondition = atts.getString("enablecondition", null);
    TranslationManager trsmgr = TranslationManager.getInstance();
    AxxMenuItem mi = null;
    String id = atts.getString("id");
    String actionId = atts.getString("actionid");
    String name = trsmgr.getString(atts.getString("name"));
    String icon = atts.getString("icon");
    String desc = trsmgr.getString(atts.getString("description"));
    String action = atts.getString("action");
    String mnemonic = atts.getString("mnemonic");
    // Only a present mnemonic is translated; its first character becomes the mnemonic key, and
    // zero means none.
    mnemonic = mnemonic != null ? trsmgr.getString(atts.getString("mnemonic")) : mnemonic;
    String shortcut = atts.getString("shortcut");
    boolean threaded = atts.getBoolean("threaded", false);
    if (action != null) {
      // For action open(%menuitem.id%) and id reports, the action becomes open(reports); the id is
      // used as a regular-expression replacement string.
      action = action.replaceAll("%menuitem.id%", id);
    }

    String merge = atts.getString("merge");
    if (merge != null) {
      // The placeholder item is titled with the merge value in parentheses, named MERGE, and
      // stored under that value for later merging.
      mi = new AxxMenuItem("(" + merge + ")");
      mi.setName("MERGE");
      MenuMerger.getInstance().getMergePoints().put(merge, mi);
    } else {
      char ch = 0;
      if (mnemonic != null) {
        ch = mnemonic.charAt(0);
      }

      AxxAction a = null;
      // Actions containing '%' or '(' get a new CommandAction per item; plain names reuse the
      // shared command from CommandManager. A missing action attribute gives no action.
      if (action != null && (action.indexOf('%') != -1 || action.indexOf('(') != -1)) {  // actions with variables or arguments get their own CommandAction
        CommandAction ca = new CommandAction((actionId != null ? actionId : id), name, icon, desc, shortcut, ch, action);
        a = ca;
        ca.setContextProvider(ApplicationManager.getInstance().getContext());
        ca.setRunThreaded(threaded);
        // Actions that reference %ENV.ACTIVE% start disabled.
        if (action.indexOf("%ENV.ACTIVE%") != -1) {
          ca.setEnabled(false);
        }
        ca.setCondition(condition);
        ca.setEnableCondition(enablecondition);
      } else if (action != null) {
        // A plain name such as save is looked up in CommandManager, and the name and description
        // below are then set on whatever object it returns.
        a = (AxxAction) CommandManager.getInstance().getCommand(action);
      }

      if (a != null) {
        if (name != null) {
          a.setName(name);
        }
        if (desc != null) {
          a.setDescription(desc);
        }
        // Add commandaction to menuitem
        mi = new AxxMenuItem(a);
        // Only a CommandAction is also attached as the item's command action; other AxxAction
        // types are only passed to the constructor.
        if (a instanceof CommandAction) {
          mi.setCommandAction((CommandAction) a);
        }
        // Process CommandAction
        if (featureID != null) {
          a.setFeatureDependency(featureID);
          ConfigUtils.processFeature(a);
        }
        if (id != null) {
          mi.setName(id);
        }

      } else {
        // Without an action, no item is created and null is returned after the warning, so
        // MenuBuilder's type checks skip it.
        log.warn("Specified action instance does not exist: " + action);
      }
    }

    return mi;
  }
}
