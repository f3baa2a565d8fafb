/*
 * Builds a menu bar from a menubar tag, using the name attribute (default Menu) for both
 * constructor arguments. It appends each child menu fetched by id from TemplateResource and skips
 * children that resolve to null.
 */
package no.dravivio.client.gui.configuration.builderplugins;

import java.util.Iterator;

import no.dravivio.client.gui.AxxMenu;
import no.dravivio.client.gui.AxxMenuBar;
import no.dravivio.common.resource.ResourceBuilder;
import no.dravivio.common.resource.TagData;
import no.dravivio.common.resource.TemplateResource;

/**
 * Builder class for <menubar> tags.
 */
public class MenuBarBuilder extends ResourceBuilder {
  public MenuBarBuilder() {
    super("menubar");
    getMapper().addHandler(new MenuBuilder());
  }

  public Object build(TagData data) {
    AxxMenuBar menuBar = new AxxMenuBar(data.getAttributes().getString("name", "Menu"), data.getAttributes().getString("name", "Menu"));
    for (Iterator i = data.getChildren().iterator(); i.hasNext();) {
      TagData td = (TagData) i.next();
      // Children are cast to AxxMenu, so only menu tags are expected here.
      AxxMenu menu = (AxxMenu) TemplateResource.getInstance().getResource(td.getId(), false);
      if (menu != null) {
        menuBar.add(menu);
      }
    }
    return menuBar;
  }
}
