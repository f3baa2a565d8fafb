/*
 * Builds an AxxMenu from a menu tag, with builders registered for menu items, for separators and,
 * through this instance, for nested menus. A tag that fails the system check yields null. A merge
 * attribute yields a placeholder menu recorded as a merge point in MenuMerger. Otherwise the menu
 * gets its translated text, mnemonic and feature handling, and its children are added in document
 * order.
 */
package no.dravivio.client.gui.configuration.builderplugins;

import java.util.Iterator;

import javax.swing.JSeparator;

import no.dravivio.client.gui.AxxMenu;
import no.dravivio.client.gui.AxxMenuItem;
import no.dravivio.client.gui.MenuMerger;
import no.dravivio.client.gui.configuration.ConfigUtils;
import no.dravivio.common.Env;
import no.dravivio.common.lang.TranslationManager;
import no.dravivio.common.resource.ResourceBuilder;
import no.dravivio.common.resource.TagData;
import no.dravivio.common.resource.TemplateResource;

/**
 * Builder class for menus
 */
public class MenuBuilder extends ResourceBuilder {
  public MenuBuilder() {
    super("menu");
    getMapper().addHandler(new MenuItemBuilder());
    getMapper().addHandler(new SeparatorBuilder());
    // Registering itself lets menu tags nest to any depth, each built by this same builder.
    getMapper().addHandler(this);
  }

  /**
   * Sets up the menu and its menuitems. The menu items are added to the menu
   *
   * @param data the data for the menu
   * @return a JMenu object, populated with menuitems
   */
  public Object build(TagData data) {
    AxxMenu menu = new AxxMenu();
    Env atts = data.getAttributes();
    String systemList = atts.getString("system", null);
    if (systemList != null) { // null means include (default)
      if (!ConfigUtils.checkSystem(systemList)) {
        return null;
      }
    }
    String condition = atts.getString("condition", null);
    // The condition is set on the first menu object; when merge is present that object is
    // replaced, so the placeholder carries no condition.
    menu.setCondition(condition);
    String merge = atts.getString("merge");
    if (merge != null) {
      // For merge value edit, the placeholder is titled (edit), named MERGE and stored under the
      // key edit.
      menu = new AxxMenu("(" + merge + ")");
      menu.setName("MERGE");
      MenuMerger.getInstance().getMergePoints().put(merge, menu);
    } else {
      TranslationManager trsmgr = TranslationManager.getInstance();
      String name = trsmgr.getString(atts.getString("name"));
      String mnemonic = trsmgr.getString(atts.getString("mnemonic"));
      String featureID = atts.getString("featureid");
      if (mnemonic != null) {
        menu.setMnemonic(mnemonic.charAt(0));
      }
      if (name != null) {
        menu.setText(name);
        menu.setName(name);
      }
      if (featureID != null) {
        ConfigUtils.processFeature(menu, featureID);
      }
      if (data.getChildren() != null) {
        for (Iterator i = data.getChildren().iterator(); i.hasNext();) {
          TagData td = (TagData) i.next();
          // Children are matched by type: menu items and nested menus are added as built, a
          // separator child adds a fresh menu separator, and null or other results are ignored.
          Object builtChild = TemplateResource.getInstance().getResource(td.getId(), false);
          if (builtChild instanceof AxxMenuItem) {
            menu.add((AxxMenuItem) builtChild);
          } else if (builtChild instanceof JSeparator) {
            menu.addSeparator();
          } else if (builtChild instanceof AxxMenu) {
            menu.add((AxxMenu) builtChild);
          }
        }
      }
    }

    return menu;
  }
}
