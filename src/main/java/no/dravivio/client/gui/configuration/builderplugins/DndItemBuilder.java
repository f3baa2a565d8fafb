package no.dravivio.client.gui.configuration.builderplugins;

import no.dravivio.common.resource.ResourceBuilder;
import no.dravivio.common.resource.TagData;

/**
 * Builds DnD information
 */
public class DndItemBuilder extends ResourceBuilder {
   public DndItemBuilder() {
      super("dnditem");
   }

   /**
    * Nothing here, the parent does all the work of constructing the actual dnd
    * block for each item.
    *
    * @param data the data for the DnD
    * @return returns the attributes of the item
    */
   public Object build(TagData data) {
      // The parent DndBuilder reads these attributes and keys them by source.
      return data.getAttributes();
   }
}
