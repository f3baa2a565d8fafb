/*
 * Passes 'dnditem' to ResourceBuilder, registers no child handlers, and returns null from build.
 */
package no.dravivio.im.util.builders;

import no.dravivio.common.resource.ResourceBuilder;
import no.dravivio.common.resource.TagData;

public class DndItemBuilder
    extends ResourceBuilder {
  public DndItemBuilder() {
    super("dnditem");
  }

  public Object build(TagData data) {
    return null;
  }
}
