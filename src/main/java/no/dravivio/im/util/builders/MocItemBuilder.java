/*
 * Passes 'item' to ResourceBuilder with menu, dnd, views and formapps builders in its mapper.
 * build returns the tag's attributes as its result object.
 */
package no.dravivio.im.util.builders;

import no.dravivio.common.resource.ResourceBuilder;
import no.dravivio.common.resource.TagData;

public class MocItemBuilder
    extends ResourceBuilder {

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
