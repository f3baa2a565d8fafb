/*
 * Handles an item tag inside a moc by registering builders for its nested menu, dnd, views and
 * formapps tags, and returns the tag's attributes as its result.
 */
package no.dravivio.client.gui.configuration.builderplugins;

import no.dravivio.common.resource.ResourceBuilder;
import no.dravivio.common.resource.TagData;

/**
 * Builder class to help build items within a MOC.
 */
public class MocItemBuilder extends ResourceBuilder {
  StringBuffer buffer;

  public MocItemBuilder() {
    super("item");
    getMapper().addHandler(new MenuBuilder());
    getMapper().addHandler(new DndBuilder());
    getMapper().addHandler(new ViewsBuilder());
    getMapper().addHandler(new FormAppsBuilder());
    buffer = new StringBuffer();
  }

  public Object build(TagData data) {
    return data.getAttributes();
  }
}
