/*
 * Passes 'dnd' to ResourceBuilder and adds a DndItemBuilder to its mapper; build returns null, so
 * no object is produced.
 */
package no.dravivio.im.util.builders;

import no.dravivio.common.resource.ResourceBuilder;
import no.dravivio.common.resource.TagData;

/**
 * Builds the dnd structure.
 */
public class DndBuilder
    extends ResourceBuilder {
  public DndBuilder() {
    super("dnd");
    getMapper().addHandler(new DndItemBuilder());
  }

  public Object build(TagData data) {
    return null;
  }
}
