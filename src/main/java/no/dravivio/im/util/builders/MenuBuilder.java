/*
 * Passes 'menu' to ResourceBuilder. Its mapper holds MenuItemBuilder, SeparatorBuilder and this
 * same instance, so nested menus reuse it. build returns null.
 */
package no.dravivio.im.util.builders;

import no.dravivio.common.resource.ResourceBuilder;
import no.dravivio.common.resource.TagData;

class MenuBuilder
    extends ResourceBuilder {

  public MenuBuilder() {
    super("menu");
    getMapper().addHandler(new MenuItemBuilder());
    getMapper().addHandler(new SeparatorBuilder());
    getMapper().addHandler(this);
  }

  public Object build(TagData data) {
    return null;
  }
}
