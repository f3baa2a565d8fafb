/*
 * Passes 'menuitem' to ResourceBuilder, registers no child handlers, and returns null from build.
 */
package no.dravivio.im.util.builders;

import no.dravivio.common.resource.ResourceBuilder;
import no.dravivio.common.resource.TagData;

public class MenuItemBuilder
    extends ResourceBuilder {
  public MenuItemBuilder() {
    super("menuitem");
  }

  public Object build(TagData data) {
    return null;
  }
}
